/*
 * Mission list screen. onCreate starts MissionListTask, which fetches the list with a signed GET
 * off the main thread and, when the code is zero, binds data.missionsList to the ListView through
 * MissionAdapter. Each row shows a title with a coloured progress string, a description, a strip
 * of reward icons and a status button whose look and clickability follow missionAvailable and
 * missionRewardAble. RewardTask claims one mission, shows a popup of the rewards received and
 * swaps the refreshed list into the same adapter. Both tasks share loadingDialog and turn a parse
 * failure or a non-zero code into null, shown as a toast.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppViewUtils;
import app.handlers.MissionRewardClickListener;
import app.handlers.PopupDismissClickListener;
import app.helper.Networking;
import app.ui.popup.PropGetPopup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MissionActivity extends Activity
{
	/**
	 * missions is a plain public field so RewardTask can swap in a refreshed array and then call
	 * notifyDataSetChanged.
	 */
	public class MissionAdapter extends BaseAdapter
	{

		public JsonArray missions;
		public Context context;
		/**
		 * Gives code that receives this adapter, such as MissionRewardClickListener, a way back to
		 * the activity.
		 */
		public MissionActivity missionActivity = MissionActivity.this;

		public MissionAdapter(JsonArray missions, Context context)
		{
			this.missions = missions;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return missions.size();
		}

		@Override
		public Object getItem(int p1)
		{
			return missions.get(p1);
		}

		@Override
		public long getItemId(int p1)
		{
			return p1;
		}


		@Override
		public View getView(int pos, View view, ViewGroup parent)
		{
			JsonObject missionItem = missions.get(pos).getAsJsonObject();
			MissionViewHolder h = null;

			// Each holder keeps its own rewardViews cache, so inflated reward views survive
			// rebinding of a recycled row.
			if (view == null) {
				h = new MissionViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.listview_mission, parent, false);

				h.titleText = view.findViewById(R.id.missionTitle);
				h.descText = view.findViewById(R.id.missionDesc);
				h.rewardQueueLayout = view.findViewById(R.id.missionRewardQueueLayout);
				h.rewardViews = new ArrayList<>();
				h.buttonView = view.findViewById(R.id.missionButton);

				view.setTag(h);
			} else {
				h = (MissionViewHolder)view.getTag();
			}

			// Any absent key or wrong JSON type throws into the catch, which leaves the row partly
			// bound and shows a toast.
			try {
				String missionID, title, desc, countStr;
				JsonArray rewardArray;
				int isAvailable, rewardAble;
				missionID = missionItem.get("missionID").getAsString();
				missionItem.get("missionLoopType").getAsString();
				title = missionItem.get("missionTitle").getAsString();
				countStr = missionItem.get("missionCountStr").getAsString();
				desc = missionItem.get("missionDesc").getAsString();
				rewardArray = missionItem.get("missionRewardArray").getAsJsonArray();
				isAvailable = missionItem.get("missionAvailable").getAsInt();
				rewardAble = missionItem.get("missionRewardAble").getAsInt();
				missionItem.get("missionLoopNext").getAsString();

				h.descText.setText(desc);
				renderRewards(h, rewardArray);
				Spanned sp;
				// For an available mission, rewardAble 1 gets a yellow button with a claim
				// listener, 2 gets a green label with no background, and any other value gets a
				// grey button. An unavailable mission gets a plain title and "--".
				if (isAvailable == 1)
				{
					switch (rewardAble)
					{
						default:
							// Title and count are joined as HTML so only the count is tinted; any
							// HTML in the title is interpreted rather than shown as text.
							sp = Html.fromHtml(title+"<font color='#AAAAAA'>"+countStr+"</font>");
							h.titleText.setText(sp);
							h.buttonView.setText("未完成");
							h.buttonView.setTextColor(getResources().getColor(R.color.white));
							h.buttonView.setBackgroundResource(R.drawable.selector_btn_bg_normal_grey);
							//set text color white, grey background
							break;
						// Only this case sets a click listener. It returns early, so the
						// listener reset and setFocusable(false) below are skipped for it.
						case 1:
							sp = Html.fromHtml(title+"<font color='#52E398'>"+countStr+"</font>");
							h.titleText.setText(sp);
							h.buttonView.setText("领取");
							h.buttonView.setTextColor(getResources().getColor(R.color.white));
							h.buttonView.setBackgroundResource(R.drawable.button_selector_normal_yellow);
							//set text color white, change stroke yellow
							h.buttonView.setClickable(true);
							// The listener gets this adapter and the mission id of this row.
							h.buttonView.setOnClickListener(new MissionRewardClickListener(this, missionID));
							return view;
						case 2:
							sp = Html.fromHtml(title+"<font color='#52E398'>"+countStr+"</font>");
							h.titleText.setText(sp);
							h.buttonView.setText("已领取");
							h.buttonView.setTextColor(getResources().getColor(R.color.ys_green_wx_300));
							// NONE is 0, and setBackgroundResource(0) removes the background.
							h.buttonView.setBackgroundResource(NONE);
							//set text color green, remove stroke
							break;
					}
				} else {
					h.titleText.setText(title);
					h.buttonView.setText("--");
					h.buttonView.setTextColor(getResources().getColor(R.color.ys_grey_300));
					h.buttonView.setBackgroundResource(NONE);
				}
				// A recycled button loses the claim listener of the row it showed before.
				h.buttonView.setOnClickListener(null);
				h.buttonView.setClickable(false);
				h.buttonView.setFocusable(false);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this.context, ("[ECL68421]数据异常，请退出重试～"), Toast.LENGTH_SHORT).show();
			}
			
			
			return view;
		}

		/**
		 * Tops up the holder's cache of reward views, then re-adds one view per reward with its
		 * icon and count. Views are reused by index, so the cache must hold at least r.size()
		 * entries.
		 */
		public void renderRewards(MissionViewHolder h, JsonArray r)
		{
			// Cached views are re-added below, so they must be detached first; adding a view that
			// still has a parent throws IllegalStateException.
			h.rewardQueueLayout.removeAllViews();
			// Starting at max(size-1, 0) always leaves at least r.size() cached views. For
			// example, a cache of 2 with 4 rewards runs i = 1..3, which adds 3 views and gives 5.
			for (int i = Math.max(h.rewardViews.size()-1, 0); i < r.size(); i++) {
				View propLayout = LayoutInflater.from(context).inflate(R.layout.item_prop_with_count_small, null);
				// The cast needs the adapter's context to be an Activity; MissionListTask passes
				// MissionActivity.
				AppViewUtils.setSquareSizePercent((Activity)context, propLayout, 9);
				h.rewardViews.add(propLayout);
			}
			for (int i = 0; i < r.size(); i++) {
				String propIconUrl = r.get(i).getAsJsonObject().get("icon").getAsString();
				String propCount = r.get(i).getAsJsonObject().get("count").getAsString();
				View reuseProp = h.rewardViews.get(i);
				ImageView propIcon = reuseProp.findViewById(R.id.itemPropIcon);
				TextView propCountView = reuseProp.findViewById(R.id.itemPropCount);
				AppViewUtils.loadImage(propIcon, propIconUrl);
				propCountView.setText(propCount);
				h.rewardQueueLayout.addView(reuseProp);
			}
			
		}

		public class MissionViewHolder
		{
			public TextView titleText, descText, buttonView;
			public LinearLayout rewardQueueLayout;
			public ArrayList<View> rewardViews;
		}
	}

	public ListView missionList;
	public MissionAdapter missionAdapter;
	public ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission);

		missionList = findViewById(R.id.missionListView);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("提示");
		loadingDialog.setMessage("正在加载中，请稍后......");

		// A String[] argument becomes the varargs array itself, so the String[] cast in
		// doInBackground succeeds. This task never shows the loading dialog.
		new MissionListTask().execute(new String[0]);
	}

	/**
	 * Raw AsyncTask, so parameters and results travel as Object and are cast on each side.
	 */
	public class MissionListTask extends AsyncTask
	{

		@Override
		public void onPreExecute()
		{
			Log.i("jwjp", "return json pre execute");
		}

		@Override
		public Object doInBackground(Object[] p)
		{
			String[] parr = (String[]) p;
			String result = Networking.signedGet(MissionActivity.this, "/mission/getMissionList.php");
			Log.i("jwjp", result);
			JsonObject root = null;
			try {
				// A malformed body is caught here and leaves root null.
				root = new Gson().fromJson(result, JsonObject.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			if (root != null) {
				// Only code 0 counts as success, and the whole root object goes on to
				// onPostExecute.
				if (root.get("code").getAsInt() == 0) {
					return root;
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Object o)
		{
			JsonObject j = (JsonObject) o;

			Log.i("jwjp", "return json post execute");
			// The dialog may have been shown by RewardTask, so it is dismissed only if it is
			// showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (j == null) Toast.makeText(MissionActivity.this, "[ECD4522]数据异常，请重试～", Toast.LENGTH_SHORT).show();
			else {

				// Expects data.missionsList to be an array; this step has no catch around it.
				JsonArray list = j.get("data").getAsJsonObject().get("missionsList").getAsJsonArray();
				//create adapter
				missionAdapter = new MissionAdapter(list, MissionActivity.this);
				missionList.setAdapter(missionAdapter);
			}
		}

	}

	/**
	 * Claims the reward for one mission. Nothing in this file starts it; it needs a String[] whose
	 * first entry is the parameter string sent with the request.
	 */
	public class RewardTask extends AsyncTask{

		@Override
		public void onPreExecute()
		{
			// Creates the dialog if the field is still null, then keeps it on screen while the
			// request runs.
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(MissionActivity.this);
				loadingDialog.setTitle("提示");
				loadingDialog.setMessage("正在加载中，请稍后......");
			}
			loadingDialog.show();
		}

		@Override
		public Object doInBackground(Object[] p)
		{
			// The caller must pass a real String[], for example execute(new String[]{id}). A plain
			// execute(id) on this raw type builds an Object[], and this cast would throw.
			String[] parr = (String[]) p;
			String result = Networking.signedGetWithParams(MissionActivity.this, "/mission/getMissionReward.php", parr[0]);
			Log.i("jwjp", result);
			JsonObject root = null;
			try {
				root = new Gson().fromJson(result, JsonObject.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (root != null) {
				if (root.get("code").getAsInt() == 0) {
					return root;
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Object o)
		{
			JsonObject j = (JsonObject) o;

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (j == null) Toast.makeText(MissionActivity.this, "[ECD4522]数据异常，请重试～", Toast.LENGTH_SHORT).show();
			else {
				JsonArray rewards = j.get("data").getAsJsonObject().get("rewardsGet").getAsJsonArray();
				JsonArray list = j.get("data").getAsJsonObject().get("refreshMissionList").getAsJsonArray();
				
				// The popup appears only when the response lists rewards, and its confirm button
				// is wired to PopupDismissClickListener for that popup.
				if (rewards.size() > 0) {
					//create dialog
					PropGetPopup pup = new PropGetPopup(MissionActivity.this);
					pup.showProps(rewards);
					PopupDismissClickListener cl = new PopupDismissClickListener(pup);
					pup.confirmButton.setOnClickListener(cl);
					pup.showWithLayout(R.layout.activity_collection);
				}
				// An empty refresh list keeps the current rows. missionAdapter must already have
				// been set by MissionListTask.
				if (list.size() > 0) {
					missionAdapter.missions = list;
					missionAdapter.notifyDataSetChanged();
				}


				
			}
		}
	}

	public static final int NONE = 0x000;
}
