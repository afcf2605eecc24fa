/*
 * Drives the dispatch card-selection popup. The constructor inflates the layout, wires the close
 * button and wraps everything in a full-screen PopupWindow; maxSlots, missionData, the slot views
 * and the grid adapter are public and are not filled in here, so they must be set before any card
 * is added. A tap on a grid card or the auto-select button calls addCardToSlot, which takes one
 * copy from that card's count and records the choice in tags on the first free slot view, and
 * CardRemoveListener reverses this. selectedCount tracks filled slots; DispatchSubmitListener
 * submits only when it equals maxSlots, and SubmitDispatchTask then sends the choice and refreshes
 * DispatchActivity on success.
 */
package app.ui.popup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DispatchListAdapter;
import app.exam.model.ExamInfo;
import app.helper.LoginManager;
import app.helper.Networking;
import app.util.AppViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.cydatra.jwz.DispatchActivity;
import com.cydatra.jwz.R;

import java.util.ArrayList;

public class DispatchPopup {
    // 弹窗界面容器
    public View contentView;
    // 弹窗元素
    public PopupWindow popupWindow;
    // 上下文信息
    public Context context;
    // 关闭按钮
    public ImageView closeButton;
    // 已选择区域
    public LinearLayout selectedLayout;
    // 卡片网格
    public GridView cardGrid;
    // 有效卡片为空提示
    public TextView validCardNullHint;
    // 自动选择
    public TextView autoSelectButton;
    // 提交
    public TextView submitButton;
    // 卡片选择插槽
    public ArrayList<View> slotViews;
    // 最大槽位数量 (可选择的卡片数)
    public int maxSlots;
    // 已选择卡片数
    public int selectedCount = 0;
    // 派遣信息
    public JsonObject missionData;

    /**
     * 创建卡组选择弹窗
     * @param context 上下文信息
     */
    public DispatchPopup(Context context) {
        super();
        this.context = context;
        this.contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_dispatch_join_card_queue_select, null, false);
        this.closeButton = contentView.findViewById(R.id.dispatchJoinPanelLayoutCloseButton);
        // The close listener only calls dismissPopup, so closing also restores full background
        // alpha.
        this.closeButton.setOnClickListener(new ClosePopupListener(this));
        this.selectedLayout = contentView.findViewById(R.id.dispatchJoinPanelCardSelectedLayout);
        this.cardGrid = contentView.findViewById(R.id.dispatchJoinPanelCardChooseGridView);
        this.validCardNullHint = contentView.findViewById(R.id.dispatchJoinValidCardNullHint);
        this.autoSelectButton = contentView.findViewById(R.id.dispatchSelectAuto);
        this.submitButton = contentView.findViewById(R.id.dispatchSelectSubmit);
        // Starts empty, but addCardToSlot reads indexes 0 to maxSlots-1, so at least maxSlots slot
        // views must be added before any card is chosen.
        this.slotViews = new ArrayList<>();
        // The window covers the whole screen and also takes outside touches.
        this.popupWindow = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
    }

    /**
     * 向指定槽位填入卡片
     * @param itemIndex 选择卡片的位置 (在 Grid 中的位置)
     */
    public void addCardToSlot(int itemIndex) {
        // The adapter must be a CardGridAdapter over JSON card objects; cardCount may be held as a
        // number or a numeric string, and getAsInt reads both.
        JsonObject card =  ((JsonObject)(this.cardGrid.getAdapter().getItem(itemIndex)));
        int countInGrid = card.get("cardCount").getAsInt();
        // 检查卡片数量
        if (countInGrid <= 0) return;

        // 寻找可用插槽
        int slotIndex = -1;
        View slotView = null;
        // Slots are scanned in order and the first one with a null card-bean tag is taken, so with
        // slots 0 and 2 filled and maxSlots 3, slot 1 is chosen; if all are full the method
        // changes nothing.
        for (int i = 0; i < this.maxSlots; i++) {
            View slot = this.slotViews.get(i);
            Object tag = slot.getTag(R.id.view_tag_dispatch_selected_card_bean);
            if (tag == null) {
                slotIndex = i;
                slotView = slot;
                break;
            }
        }

        // 如果有空插槽
        if (slotIndex >= 0 && slotView != null) {
            // 创建卡片数据
            ExamInfo cardBean = new ExamInfo(card,
                    card.get("cardID").getAsString(),
                    card.get("collectionID").getAsString(),
                    card.get("cardName").getAsString(),
                    "",
                    "",
                    card.get("cardAvatarUrl").getAsString(),
                    "",
                    card.get("cardLevel").getAsString(),
                    card.get("cardCount").getAsInt()
            );
            // 显示卡片
            ImageView imageView = slotView.findViewById(R.id.itemCardIcon);
            // The slot icon is loaded from the bean's examName field.
            AppViewUtils.loadImage(imageView, cardBean.examName);
            // 设置 TAG
            slotView.setTag(R.id.view_tag_dispatch_selected_grid_view_position, itemIndex);
            slotView.setTag(R.id.view_tag_dispatch_selected_queue_position, slotIndex);
            slotView.setTag(R.id.view_tag_dispatch_selected_card_bean, cardBean);
            // 设置点击事件
            slotView.setOnClickListener(new CardRemoveListener(this));

            // 扣减卡片数量并刷新适配器
            CardGridAdapter adapter = (CardGridAdapter) this.cardGrid.getAdapter();
            // The count is read again and floored at zero; the guard above already ensures it is
            // at least 1, so 2 becomes 1 and the grid shows 1.
            int currentCardCount = adapter.getItem(itemIndex).get("cardCount").getAsInt();
            int newCount = Math.max(currentCardCount - 1, 0);
            // 替换并更新
            JsonObject item = adapter.getItem(itemIndex);
            // Storing a string keeps the value readable by getAsInt, and because this is the same
            // JsonObject that backs the grid, notifyDataSetChanged redraws both the count and the
            // zero cover.
            item.addProperty("cardCount", "" + newCount);
            adapter.notifyDataSetChanged();

            // Rises only on a real fill, so it matches the number of slots holding a bean as long
            // as removals go through CardRemoveListener.
            this.selectedCount++;
        }
    }

    /**
     * 设置背景变暗
     * @param dim 是否变暗
     */
    public final void setBackgroundDim(final boolean dim) {
        // The context must be an Activity; the host window fades to 0.3 alpha while the popup
        // shows and returns to 1 when it closes.
        WindowManager.LayoutParams layoutParams = ((Activity)this.context).getWindow().getAttributes();
        layoutParams.alpha = dim ? 0.3f : 1f;
        ((Activity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)this.context).getWindow().setAttributes(layoutParams);
    }

    /**
     * 关闭弹窗
     */
    public void dismissPopup() {
        // Undimming and dismissing happen only while the window is showing, so a second call does
        // nothing.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.setBackgroundDim(false);
            this.popupWindow.dismiss();
        }
    }

    /**
     * CardGridAdapter
     * 弹窗中的 gridView 的适配器
     */
    public class CardGridAdapter extends BaseAdapter {

        public Context context;
        /**
         * getItem hands out these live objects, so edits made through it change what getView draws
         * next.
         */
        public JsonArray cards;

        public CardGridAdapter(Context inputContext, JsonArray inputCardInfo) {
            super();
            this.cards = inputCardInfo;
            this.context = inputContext;
        }

        @Override
        public int getCount() {
            return this.cards.size();
        }

        @Override
        public JsonObject getItem(int position) {
            // Throws if the element at that position is not a JSON object.
            return this.cards.get(position).getAsJsonObject();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, then AppViewUtils sizes it square from the
            // Activity context with the arguments 5 and 15.
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.item_card_with_count, parent, false);

            // 尺寸设置
            AppViewUtils.setSquareSizeWithRatio((Activity) this.context, view, 5, 15);
            // 初始化组件
            ImageView cardImageView = view.findViewById(R.id.itemCardIcon);
            TextView countTextView = view.findViewById(R.id.itemCardCount);
            ImageView coverImageView = view.findViewById(R.id.itemCardCountZeroCover);
            // 填充数据
            AppViewUtils.loadImage(cardImageView, getItem(position).get("cardAvatarUrl").getAsString());
            // 数量处理
            int cardCount = getItem(position).get("cardCount").getAsInt();
            countTextView.setText(String.valueOf(cardCount));
            // 空数量遮罩
            if (cardCount > 0) {
                // The cover shows only when the count is zero or below, for example after the last
                // copy has been put into a slot.
                coverImageView.setVisibility(View.INVISIBLE);
            } else {
                coverImageView.setVisibility(View.VISIBLE);
            }

            return view;

        }
    }

    /**
     * Sends the chosen cards for a mission and applies the reply on the UI thread. The context
     * must be a DispatchActivity, and execute takes one query string built by
     * DispatchSubmitListener.
     */
    public class SubmitDispatchTask extends AsyncTask<String, Integer, JsonObject> {
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            DispatchActivity activity = (DispatchActivity) context;
            // Reuses the activity's dialog and creates it through initProgressDialog only when
            // none exists yet.
            if ((this.progressDialog = activity.progressDialog) == null) {
                activity.initProgressDialog();
                this.progressDialog = activity.progressDialog;
            }

            progressDialog.show();
        }

        @Override
        public JsonObject doInBackground(String[] inputParams) {
            // Runs off the main thread; the signed request goes to the dispatch submit path with
            // the query string as its parameters.
            String response = Networking.signedGetWithParams(context, "/dispatch/getDispatchJoinSubmit.php", inputParams[0]);
            // 记录日志
            Log.i("jwjp", response);
            JsonObject result;
            try {
                // Text that is not a valid JSON object makes fromJson throw, and the result
                // becomes null.
                result = new Gson().fromJson(response, JsonObject.class);
            } catch (Exception exception) {
                exception.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        public void onPostExecute(JsonObject resultJson) {
            // 进度条消失
            ProgressDialog oldProgressDialog = this.progressDialog;
            // The dialog is hidden before any result handling, so every outcome ends with it
            // dismissed.
            if (oldProgressDialog != null && oldProgressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // A null result shows this toast; the get call below then throws, and the catch
            // returns without further handling.
            if (resultJson == null) {
                // 空数据提醒
                Toast.makeText(context, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }

            int code;
            try {
                // A missing or non-numeric code field also ends handling here.
                code = resultJson.get("code").getAsInt();
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }

            switch(code) {
                // Code 0 means success, and the reply's data object must then carry the new
                // mission data and the refreshed dispatch list.
                case 0:
                    // 结果提示
                    Toast.makeText(context, "派遣成功", Toast.LENGTH_SHORT).show();
                    // 获取活动
                    DispatchActivity activity = (DispatchActivity) context;
                    // 获取重刷的数据
                    JsonObject data = resultJson.get("data").getAsJsonObject();
                    JsonObject newMissionData = data.get("submitDispatchMissionData").getAsJsonObject();
                    JsonArray newDispatchList = data.get("refreshDispatchListData").getAsJsonArray();
                    // 重绑定数据
                    activity.bindDispatchInfo(newMissionData);
                    // 绑定新列表
                    DispatchListAdapter adapter = (DispatchListAdapter)activity.listView.getAdapter();
                    // The list adapter's backing array is replaced with the refreshed one and the
                    // list is redrawn.
                    adapter.dispatchList = newDispatchList;
                    adapter.notifyDataSetChanged();
                    Log.i("jwjp", "handle submit call");

                    // 关闭弹窗
                    dismissPopup();

                    break;
                // Code 22 logs the user out and redirects through LoginManager.
                case 22:
                    // 提示并重定向
                    LoginManager.logoutAndRedirect(context, (Activity) context);
                    break;
                default:
                    // Any other code shows the server's msg, or nothing after the code when msg is
                    // absent; for example, code 5 with msg "x" shows [数据异常5]x.
                    JsonElement msgJson = resultJson.get("msg");
                    String msg = msgJson == null ? "" : msgJson.getAsString();

                    Toast.makeText(context, "[数据异常" + code + "]" + msg, Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    }

}
