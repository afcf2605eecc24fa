/*
 * Main list screen. onCreate binds four feature buttons and the avatar to click listeners that
 * each receive this activity, and prepares a loading dialog, an exit dialog and a Handler driven
 * by MainHandlerCallback. Every onResume starts a new thread running CollectionListFetcher with
 * the stored token. The fields are public so those listeners and callbacks can reach the views,
 * dialogs and popup through the activity. CollectionAdapter renders a JsonArray of collections
 * into rows. The back key first closes the user panel popup if it is open, and otherwise asks
 * before finishing.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppViewUtils;
import app.handlers.CollectionListFetcher;
import app.handlers.ExamChapterListener;
import app.main.handlers.MainHandlerCallback;
import app.handlers.MainPopupClickListener;
import app.handlers.MainToDispatchClickListener;
import app.handlers.MainToExploreClickListener;
import app.handlers.MissionListener;
import app.helper.LoginManager;
import app.ui.popup.UserPanel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.cydatra.jwz.jwjview.JWJCircleImageView;

public class MainListActivity extends Activity
{
	public ListView collectionList;
	public ImageView exploreButton, dispatchButton, examButton, missionButton;
	public JWJCircleImageView avatarIcon;
	public ProgressDialog loadingDialog;
	public Handler handler;

	public UserPanel popupController;

	public AlertDialog.Builder exitDialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainlist);
		//初始化元素准备
		collectionList = (ListView)findViewById(R.id.collectionListView);

		exploreButton = (ImageView)findViewById(R.id.buttonIconExplore);
		exploreButton.setOnClickListener(new MainToExploreClickListener(this));

		examButton = (ImageView)findViewById(R.id.buttonIconExam);
		examButton.setOnClickListener(new ExamChapterListener(this));

		dispatchButton = (ImageView)findViewById(R.id.buttonIconDispatch);
		dispatchButton.setOnClickListener(new MainToDispatchClickListener(this));

		missionButton = (ImageView)findViewById(R.id.buttonIconMission);
		missionButton.setOnClickListener(new MissionListener(this));

		avatarIcon = (JWJCircleImageView)findViewById(R.id.userPanelAvatarIcon);
		// The panel is created once here; onKeyDown relies on popupController being set before any
		// key arrives.
		popupController = new UserPanel(this);
		avatarIcon.setOnClickListener(new MainPopupClickListener(this));

		buildExitDialog();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("提示");
		loadingDialog.setMessage("正在加载中，请稍后......");

		// Created on the main thread, so messages sent to it from any thread run
		// MainHandlerCallback on the main thread.
		handler = new Handler(new MainHandlerCallback(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//监听返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (popupController.popupWindow.isShowing()) {
				PopupWindow popupWindow = popupController.popupWindow;
				if (popupWindow != null && popupWindow.isShowing()) {
					// The background dim is undone before dismissing, as the panel's close
					// button does.
					popupController.setBackgroundAlpha(false);
					popupController.popupWindow.dismiss();
				}
				// Returning without calling super.onKeyDown means the default back handling never
				// starts, so the activity is not finished by the key itself.
				return false;
			}
			// The builder is rebuilt only if it was never built; each show() on a builder creates
			// and shows a new dialog.
			if (exitDialogBuilder == null) buildExitDialog();
			exitDialogBuilder.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The token is read again on every resume, so each fetch uses the login state current at
		// that moment.
		String token = LoginManager.getInstance(this).getEncodedToken("");

		// One new thread per resume; coming back to this screen repeatedly starts one fetch each
		// time, and nothing here waits for or cancels earlier ones.
		Thread t = new Thread(new CollectionListFetcher(this, token));
		t.start();
	}

	/**
	 * Builds but does not show the confirmation. The positive slot does nothing beyond the
	 * dialog's own dismissal on click, while the negative slot finishes this activity.
	 */
	public final void buildExitDialog()
	{
		//创建退出对话框
		exitDialogBuilder = new AlertDialog.Builder(this);  
        exitDialogBuilder.setTitle("提示");  
        exitDialogBuilder.setMessage("要退出吗？");  
        exitDialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int which)
			{  
            }
        });  
        exitDialogBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface p1, int p2)
			{
				MainListActivity.this.finish();
			}
		});
	}

	/**
	 * Every element of the array must be a JSON object, and item ids are just positions.
	 */
	public class CollectionAdapter extends BaseAdapter
	{
		public JsonArray collections;
		public Context context;

		public CollectionAdapter(JsonArray collections, Context context)
		{
			this.collections = collections;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return collections.size();
		}

		@Override
		public Object getItem(int i)
		{
			return collections.get(i);
		}

		@Override
		public long getItemId(int p1)
		{
			return p1;
		}



		@Override
		public View getView(int pos, View view, ViewGroup parent)
		{
			// getAsJsonObject sits outside the try, so a non-object element throws from getView
			// itself.
			JsonObject collectionListItemObj = collections.get(pos).getAsJsonObject();
			CollectionViewHolder holder = null;

			// View holder pattern: the lookups run once per inflated row, and recycled rows take
			// their holder back from the view's tag.
			if (view == null)
			{
				holder = new CollectionViewHolder();
				view = LayoutInflater.from(this.context).inflate(R.layout.listview_mainlist, parent, false);

				holder.nameView = (TextView)view.findViewById(R.id.collectionSet);
				holder.countView = (TextView)view.findViewById(R.id.collectionCount);
				holder.descView = (TextView)view.findViewById(R.id.collectionDesc);
				holder.posterView = (AppCompatImageView)view.findViewById(R.id.collectionPoster);
				holder.fullTagView = (AppCompatImageView)view.findViewById(R.id.fullCollectionTag);
				AppCompatImageView detail = (AppCompatImageView)view.findViewById(R.id.collectionDetail);

				view.setTag(holder);
			} else {
				holder = (CollectionViewHolder)view.getTag();
			}
			// A missing key (get returns null) or a bad count lands in the catch, which shows a
			// toast and leaves the row with whatever the recycled view showed before.
			try {
				String name = collectionListItemObj.get("collectionName").getAsString();
				String count = collectionListItemObj.get("collectionProcess").getAsString();
				String desc = collectionListItemObj.get("collectionDesc").getAsString();
				String posterURL = collectionListItemObj.get("collectionPosterUrl").getAsString();

				holder.nameView.setText(name);
				holder.countView.setText(count);
				holder.descView.setText(desc);
				Log.i("jwjca", "adapter get view");
				AppViewUtils.loadImage(holder.posterView, posterURL);

				// The progress string is read as done/total. "5/5" splits into two equal integers
				// and shows the full tag. "3/5", "5" or "1/2/3" hide it. A non-numeric part throws
				// NumberFormatException into the catch.
				String[] cArr = count.split("/");
				if (cArr.length == 2 && Integer.valueOf(cArr[0]).equals(Integer.valueOf(cArr[1]))) {
					holder.fullTagView.setVisibility(View.VISIBLE);
				} else holder.fullTagView.setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this.context, ("[ECL68421]数据异常，请退出重试～"), Toast.LENGTH_SHORT).show();
			}

			return view;
		}
		public class CollectionViewHolder
		{
			public TextView nameView, countView, descView;
			public AppCompatImageView posterView, fullTagView;
		}
	}

	static final public int NONE = 0x00;
}
