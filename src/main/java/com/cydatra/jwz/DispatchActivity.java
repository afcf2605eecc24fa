/*
 * Shows a list of dispatch missions fetched from the server, plus a cover panel that describes one
 * mission at a time. onStart starts DispatchListTask and resets the cover to usage instructions.
 * When the list arrives, its adapter and click handlers are wired up, each receiving this
 * activity. Three AsyncTask inner classes share one pattern: a signed GET in the background, Gson
 * parsing into a JsonObject, then on the UI thread they dismiss the shared progressDialog and
 * branch on the response code. Code 0 applies the data, 22 logs out and redirects, and any other
 * code toasts the server message. JoinDataTask builds the card-selection popup kept in joinPopup,
 * and RewardClaimTask reads listView, which only a successful DispatchListTask sets.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.util.AppViewUtils;
import app.handlers.DispatchItemClickListener;
import app.handlers.DispatchOpenClickListener;
import app.handlers.DispatchJoinClickListener;
import app.handlers.DispatchRequestClickListener;
import app.adapter.DispatchListAdapter;
import app.helper.LoginManager;
import app.helper.Networking;
import app.ui.popup.AutoSelectListener;
import app.ui.popup.DispatchPopup;
import app.ui.popup.DispatchSubmitListener;
import app.ui.popup.ExploreClickListener;
import app.ui.popup.GridItemClickListener;
import app.ui.popup.PropGetPopup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class DispatchActivity extends Activity {

    public DispatchPopup joinPopup;//参加派遣的弹窗

    public TextView titleView;
    public TextView descView;
    public TextView controlView;
    public TextView hintView;
    public ImageView animView;
    public ListView listView;
    public ConstraintLayout coverDetailLayout;
    public LinearLayout cardQueueLayout;
    /**
     * Cache of inflated slot views reused by refreshCardQueue. It only grows, so a later call with
     * fewer slots keeps the extra views here but detached from cardQueueLayout.
     */
    public ArrayList<View> cardViews;
    /**
     * Shared by all three tasks, which dismiss it when they finish. onCreate creates it, and a
     * task's onPreExecute creates it again only if it is null.
     */
    public ProgressDialog progressDialog;
    public DispatchListAdapter listAdapter;

    /**
     * Shows allLength card slots in cardQueueLayout and fills each with an avatar when avatarArray
     * is given. A non-null avatarArray replaces allLength with its own size: a required count of 3
     * with 2 avatars gives 2 slots.
     */
    public final void refreshCardQueue(int allLength, JsonArray avatarArray) {
        int curLength = cardViews.size();
        if (avatarArray != null) allLength = avatarArray.size();
        //补充排卡条
        for (int i = curLength; i < allLength; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_card_with_add,null);
            AppViewUtils.setSquareSizePercent(this,view,14);
            this.cardViews.add(view);
        }
        // Every slot is detached before the loop re-adds it. Adding a view that still has a parent
        // throws IllegalStateException, and without this step the slots would pile up across
        // calls.
        this.cardQueueLayout.removeAllViews();
        for (int i = 0; i < allLength; i++) {
            View view = this.cardViews.get(i);
            ImageView icon = view.findViewById(R.id.itemCardIcon);
            // Views are reused, so the previous mission's avatar must be cleared even when no URL
            // follows.
            icon.setImageResource(0);//清空
            // The size check guards the null case. With a non-null array it always holds, because
            // allLength equals its size.
            if (avatarArray != null && i < avatarArray.size()) {
                String url = avatarArray.get(i).getAsJsonObject().get("cardAvatarUrl").getAsString();
                AppViewUtils.loadImage(icon,url);
            }
            this.cardQueueLayout.addView(view);
        }
    }

    /**
     * Fills the cover panel from one mission's JSON, or shows usage instructions when given null.
     * Status 0 is open, 1 running, 2 finished, and any other value locked. Each branch sets the
     * slot row, the control text and colour, the hint visibility, and whether tapping the slot row
     * does anything.
     */
    public final void bindDispatchInfo(JsonObject dispatchInfo) {
        // dispatchInfo 为空时显示操作说明
        if (dispatchInfo == null) {
            // Clears any listener left on the slot row by an earlier status-0 binding.
            this.cardQueueLayout.setOnClickListener(null);
            this.coverDetailLayout.setVisibility(View.VISIBLE);
            this.controlView.setText("操作说明");
            this.controlView.setTextColor(this.getResources().getColor(R.color.ys_grey_500));
            this.titleView.setText("如何参加并获得奖励");
            this.descView.setText("《说明书》支线\n\n◆ 派遣：为每个派遣选择卡片，时间完成后可领取奖励。\n◆ 刷新：每天0、8、12、20点，都会各补充2条派遣，当天的未参与的派遣会在隔天0点清空。\n◆ 限制：特定的派遣故事，会要求拥有特定卡片才可以参加。\n◆ 操作：点击下面的列表可以查看详细信息。");
            this.hintView.setVisibility(View.GONE);
            this.cardQueueLayout.setVisibility(View.GONE);
        }
        else {
            // Every mission object must carry dispatchRequire.cardNeedCount, dispatchDispCard,
            // title, desc and status whatever its status, because these reads happen before the
            // switch.
            int requiredDispCount = dispatchInfo.get("dispatchRequire").getAsJsonObject().get("cardNeedCount").getAsInt();
            JsonArray avatarArray = dispatchInfo.get("dispatchDispCard").getAsJsonArray();
            String title = dispatchInfo.get("dispatchTitle").getAsString();
            String desc = dispatchInfo.get("dispatchDesc").getAsString();
            int status = dispatchInfo.get("dispatchStatus").getAsInt();
            this.titleView.setText(title);
            this.descView.setText(desc);
            switch (status) {
                case 0:
                    // Open mission: empty slots for the required count, and tapping the row hands
                    // this mission ID to DispatchOpenClickListener.
                    this.refreshCardQueue(requiredDispCount,null);
                    this.controlView.setText("可派遣");
                    this.controlView.setTextColor(this.getResources().getColor(R.color.ys_yellow_500));
                    this.hintView.setVisibility(View.GONE);
                    String mid = dispatchInfo.get("dispatchMissionID").getAsString();
                    this.cardQueueLayout.setOnClickListener(new DispatchOpenClickListener(this,mid));
                    this.cardQueueLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Running mission: the slots show the dispatched card avatars, and their
                    // number follows the avatar list.
                    this.refreshCardQueue(requiredDispCount,avatarArray);
                    int startTime = dispatchInfo.get("dispatchDispTime").getAsInt();
                    int duration = dispatchInfo.get("dispatchDuration").getAsInt();
                    // Server times are epoch seconds, so the current milliseconds are divided by
                    // 1000 before comparing.
                    int curTime = (int) (System.currentTimeMillis() / 1000);
                    // Remaining seconds. For example, start 1000, duration 7200 and now 2800 give
                    // 7200 - 1800 = 5400.
                    int rest = duration - (curTime - startTime);
                    if (rest > 60) { // 显示剩余多少时间，最小为min
                        // 获取Date类型的时间
                        DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                        // The remaining milliseconds are formatted as a clock time from the epoch,
                        // so the UTC zone keeps the local offset out. 5400 s becomes 01:30.
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        String restTime = sdf.format(rest * 1000);
                        this.controlView.setText("剩余 " + restTime);
                    }
                    else {
                        // From 1 to 60 seconds left shows a near-done label. Zero or less shows
                        // the finished label even though status is still 1.
                        if (rest > 0) this.controlView.setText("即将完成");
                        else this.controlView.setText("已完成");
                    }
                    this.controlView.setTextColor(this.getResources().getColor(R.color.ys_green_wx_300));
                    this.hintView.setVisibility(View.GONE);
                    this.cardQueueLayout.setOnClickListener(null);
                    this.cardQueueLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Finished mission: the same avatar row as a running mission, but with a fixed
                    // finished label and no click action.
                    this.refreshCardQueue(requiredDispCount,avatarArray);
                    this.controlView.setText("已完成");
                    this.controlView.setTextColor(this.getResources().getColor(R.color.ys_green_wx_300));
                    this.hintView.setVisibility(View.GONE);
                    this.cardQueueLayout.setOnClickListener(null);
                    this.cardQueueLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Locked mission: slots are still built but the row is hidden, and
                    // dispatchSourceHint is shown as the unlock hint.
                    this.refreshCardQueue(requiredDispCount,null);
                    this.controlView.setText("未解锁");
                    this.controlView.setTextColor(this.getResources().getColor(R.color.ys_grey_500));
                    String unlockReq = dispatchInfo.get("dispatchSourceHint").getAsString();
                    this.hintView.setText("提示：" + unlockReq);
                    this.hintView.setVisibility(View.VISIBLE);
                    this.cardQueueLayout.setOnClickListener(null);
                    this.cardQueueLayout.setVisibility(View.GONE);
                    break;
            }
            // The cover is made visible for every status.
            this.coverDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the whole dispatch list. onStart starts it with an empty parameter array.
     */
    public class DispatchListTask extends AsyncTask {

        @Override
        public void onPreExecute() {

        }
        @Override
        public Object doInBackground(Object[] params) {
            String[] sent = (String[]) params;
            // Runs on the background thread. The response is logged and parsed, and any parse
            // exception becomes a null result.
            String response = Networking.signedGet(DispatchActivity.this, "/dispatch/getDispatchList.php");

            Log.i("jwjp", response);
            Gson gson = new Gson();
            JsonObject resp;
            try {
                resp = gson.fromJson(response, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }
            return resp;
        }

        @Override
        public void onPostExecute(Object result) {
            JsonObject resp = (JsonObject) result;
            // The dialog is dismissed only when it is actually showing.
            if(DispatchActivity.this.progressDialog != null && DispatchActivity.this.progressDialog.isShowing()) {
                DispatchActivity.this.progressDialog.dismiss();
            }

            // A null result shows the toast here, then reading code below throws into the catch,
            // so the method returns without other changes.
            if(resp == null) {
                Toast.makeText(DispatchActivity.this, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }

            int code;
            try {
                // A missing or non-numeric code also ends the method without a message.
                code = resp.get("code").getAsInt();
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            };
            switch(code) {
                case 0:
                    JsonArray dispatchList = resp.get("data").getAsJsonObject().get("dispatchListData").getAsJsonArray();
                    // listView is assigned only here, on a successful load; RewardClaimTask reads
                    // it later.
                    DispatchActivity.this.listView = findViewById(R.id.dispatchListView);
                    // A new adapter is built on each load. It gets join and claim listeners that
                    // receive this activity, and row taps go to DispatchItemClickListener.
                    DispatchActivity.this.listAdapter = new DispatchListAdapter(DispatchActivity.this,dispatchList);
                    DispatchActivity.this.listAdapter.dispatchClickListener = new DispatchJoinClickListener(DispatchActivity.this);
                    DispatchActivity.this.listAdapter.claimClickListener = new DispatchRequestClickListener(DispatchActivity.this);
                    DispatchActivity.this.listView.setAdapter(DispatchActivity.this.listAdapter);
                    DispatchActivity.this.listView.setOnItemClickListener(new DispatchItemClickListener(DispatchActivity.this));
                    break;
                default:
                    switch(code) {
                        case 22:
                            // Code 22 ends the session and redirects through LoginManager.
                            LoginManager.logoutAndRedirect(DispatchActivity.this, DispatchActivity.this);
                            break;
                        default:
                            // Other codes toast the code plus the server msg, or just the code
                            // when msg is absent.
                            JsonElement errmsg = resp.get("msg");
                            String msg;
                            if(errmsg == null) {
                                msg = "";
                            } else {
                                msg = errmsg.getAsString();
                            }
                            Toast.makeText(DispatchActivity.this, "[数据异常" + code + "]" + msg, Toast.LENGTH_SHORT).show();
                    }
            }

        }
    }

    /**
     * Fetches the join data for one mission and opens the card-selection popup. startJoinRequest
     * starts it with a single query-string parameter.
     */
    public class JoinDataTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            // Creates the shared dialog again if it is null; this method does not show it.
            if(DispatchActivity.this.progressDialog == null) {
                DispatchActivity.this.initProgressDialog();
            }
        }
        @Override
        public Object doInBackground(Object[] params) {
            String[] sent = (String[]) params;
            // sent[0] is the dispatchMissionID=... pair built by startJoinRequest.
            String response = Networking.signedGetWithParams(DispatchActivity.this, "/dispatch/getDispatchJoinData.php", sent[0]);

            Log.i("jwjp", response);
            Gson gson = new Gson();
            JsonObject resp;
            try {
                resp = gson.fromJson(response, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }
            return resp;
        }

        @Override
        public void onPostExecute(Object result) {
            JsonObject resp = (JsonObject) result;
            if(DispatchActivity.this.progressDialog != null && DispatchActivity.this.progressDialog.isShowing()) {
                DispatchActivity.this.progressDialog.dismiss();
            }

            if(resp == null) {
                Toast.makeText(DispatchActivity.this, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }

            int code;
            try {
                code = resp.get("code").getAsInt();
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            };
            switch(code) {
                case 0:
                    JsonObject missionInfo = resp.get("data").getAsJsonObject();
                    // Each success replaces joinPopup with a new popup, which onKeyDown then
                    // checks.
                    DispatchActivity.this.joinPopup = new DispatchPopup(DispatchActivity.this);
                    DispatchActivity.this.joinPopup.missionData = missionInfo;
                    DispatchActivity.this.joinPopup.maxSlots = missionInfo.get("userDispRequire").getAsJsonObject().get("cardNeedCount").getAsInt();
                    // Adds one empty slot view per required card, sized at 16 percent. Each view
                    // goes into the popup's selectedLayout and is also kept in slotViews.
                    for (int i = 0; i < DispatchActivity.this.joinPopup.maxSlots; i++) {
                        View view = LayoutInflater.from(DispatchActivity.this.joinPopup.context).inflate(R.layout.item_card_with_add,null);
                        AppViewUtils.setSquareSizePercent((Activity) DispatchActivity.this.joinPopup.context,view,16);
                        DispatchActivity.this.joinPopup.selectedLayout.addView(view);//按照最大需求添加卡槽
                        DispatchActivity.this.joinPopup.slotViews.add(view);
                    };
                    // The user's cards feed the grid through the popup's inner adapter. An empty
                    // list shows validCardNullHint, whose tap goes to ExploreClickListener.
                    JsonArray userCardList = DispatchActivity.this.joinPopup.missionData.get("userCardList").getAsJsonArray();
                    DispatchPopup.CardGridAdapter gridAdapter = DispatchActivity.this.joinPopup.new CardGridAdapter(DispatchActivity.this.joinPopup.context,userCardList);
                    DispatchActivity.this.joinPopup.cardGrid.setAdapter(gridAdapter);
                    if (gridAdapter.getCount() == 0) {
                        DispatchActivity.this.joinPopup.validCardNullHint.setVisibility(View.VISIBLE);
                        DispatchActivity.this.joinPopup.validCardNullHint.setOnClickListener(new ExploreClickListener(DispatchActivity.this.joinPopup));
                    }
                    // Grid taps, auto-select and submit are each handled by a listener that holds
                    // this popup.
                    DispatchActivity.this.joinPopup.cardGrid.setOnItemClickListener(new GridItemClickListener(DispatchActivity.this.joinPopup));
                    DispatchActivity.this.joinPopup.autoSelectButton.setOnClickListener(new AutoSelectListener(DispatchActivity.this.joinPopup));
                    DispatchActivity.this.joinPopup.submitButton.setOnClickListener(new DispatchSubmitListener(DispatchActivity.this.joinPopup));
                    // The popup is shown only when its window exists: the background is dimmed and
                    // the window is centered, using a freshly inflated activity_dispatch view as
                    // the parent.
                    if (DispatchActivity.this.joinPopup.popupWindow != null) {
                        DispatchActivity.this.joinPopup.setBackgroundDim(true);
                        DispatchActivity.this.joinPopup.popupWindow.showAtLocation(LayoutInflater.from(DispatchActivity.this.joinPopup.context).inflate(R.layout.activity_dispatch, null), Gravity.CENTER, 0, 0);
                    }
                    // Logs event 602 through AppViewUtils once the popup is set up.
                    AppViewUtils.logDispatchEvent(DispatchActivity.this,602);
                    break;
                default:
                    switch(code) {
                        case 22:
                            LoginManager.logoutAndRedirect(DispatchActivity.this, DispatchActivity.this);
                            break;
                        default:
                            JsonElement errmsg = resp.get("msg");
                            String msg;
                            if(errmsg == null) {
                                msg = "";
                            } else {
                                msg = errmsg.getAsString();
                            }
                            Toast.makeText(DispatchActivity.this, "[数据异常" + code + "]" + msg, Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }

    /**
     * Claims a mission's reward, shows the items, and refreshes the list in place with the updated
     * list the server returns.
     */
    public class RewardClaimTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            if(DispatchActivity.this.progressDialog == null) {
                DispatchActivity.this.initProgressDialog();
            }
        }
        @Override
        public Object doInBackground(Object[] params) {
            String[] sent = (String[]) params;
            // sent[0] is passed as the request's query parameters.
            String response = Networking.signedGetWithParams(DispatchActivity.this, "/dispatch/getDispatchReward.php",sent[0]);

            Log.i("jwjp", response);
            Gson gson = new Gson();
            JsonObject resp;
            try {
                resp = gson.fromJson(response, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }
            return resp;
        }

        @Override
        public void onPostExecute(Object result) {
            JsonObject resp = (JsonObject) result;
            if(DispatchActivity.this.progressDialog != null && DispatchActivity.this.progressDialog.isShowing()) {
                DispatchActivity.this.progressDialog.dismiss();
            }

            if(resp == null) {
                Toast.makeText(DispatchActivity.this, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }

            int code;
            try {
                code = resp.get("code").getAsInt();
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            };
            switch(code) {
                case 0:
                    // The rewards appear in a PropGetPopup laid over activity_dispatch.
                    JsonArray rewardList = resp.get("data").getAsJsonObject().get("dispatchRewardGet").getAsJsonArray();
                    PropGetPopup rewardPopup = new PropGetPopup(DispatchActivity.this);
                    rewardPopup.showProps(rewardList);
                    rewardPopup.showWithLayout(R.layout.activity_dispatch);
                    // The new list replaces the data inside the existing adapter instead of a new
                    // adapter being built. This needs listView to already hold a
                    // DispatchListAdapter from a successful DispatchListTask.
                    JsonArray refreshList = resp.get("data").getAsJsonObject().get("refreshDispatchListData").getAsJsonArray();
                    DispatchListAdapter dispatchListAdapter = (DispatchListAdapter)DispatchActivity.this.listView.getAdapter();
                    dispatchListAdapter.dispatchList = refreshList;
                    dispatchListAdapter.notifyDataSetChanged();
                    break;
                default:
                    switch(code) {
                        case 22:
                            LoginManager.logoutAndRedirect(DispatchActivity.this, DispatchActivity.this);
                            break;
                        default:
                            JsonElement errmsg = resp.get("msg");
                            String msg;
                            if(errmsg == null) {
                                msg = "";
                            } else {
                                msg = errmsg.getAsString();
                            }
                            Toast.makeText(DispatchActivity.this, "[数据异常" + code + "]" + msg, Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }

    /**
     * Binds the cover views and creates cardViews and the dialog before onStart calls
     * bindDispatchInfo, which uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dispatch);
        this.coverDetailLayout = findViewById(R.id.dispatchCoverDetailLayout);
        this.cardQueueLayout = findViewById(R.id.dispatchCoverCardQueueLayout);
        this.cardViews = new ArrayList<>();
        this.titleView = findViewById(R.id.dispatchContentTitle);
        this.descView = findViewById(R.id.dispatchContentDesc);
        this.controlView = findViewById(R.id.dispatchCoverControl);
        this.hintView = findViewById(R.id.dispatchCoverHint);
        this.animView = findViewById(R.id.dispatchCoverAnim);
        this.initProgressDialog();
    };

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the list in the background. The synchronous bindDispatchInfo(null)
        // below runs before that task finishes, so the cover resets to the instructions on each
        // start.
        new DispatchActivity.DispatchListTask().execute(new String[0]);
        this.bindDispatchInfo(null);
        // Glide loads the animated drawable into the cover's animation view.
        Glide.with(this).load(R.drawable.dispatch_element_animate).into(this.animView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the shared dialog and replaces any earlier instance; it is not shown here.
     */
    public void initProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在加载中，请稍后......");
    }

    // 返回键：派遣弹窗显示时先关闭弹窗
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps this back press from reaching the activity,
        // so the first press only closes the popup. joinPopup.popupWindow must be non-null once
        // joinPopup is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.joinPopup != null && this.joinPopup.popupWindow.isShowing()) {
                this.joinPopup.dismissPopup();
                return false;
            }
            else {
                return super.onKeyDown(keyCode, event);
            }
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the mission parameter as a query-string pair (ID 42 gives dispatchMissionID=42) and
     * runs JoinDataTask with it.
     */
    public final void startJoinRequest(String dispatchMissionID) {
        JoinDataTask task = new DispatchActivity.JoinDataTask();
        String[] params = new String[]{"dispatchMissionID=" + dispatchMissionID};
        task.execute(params);
    }

}
