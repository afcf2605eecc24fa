/*
 * Binds dispatch entries from a Gson JsonArray to list rows, each with an icon, title, star
 * rarity, a horizontal strip of reward icons with counts, and a join button. getView reuses a
 * per-row cache of inflated reward views and refills the strip from it on every bind. The button's
 * text, colours and click listener are chosen from dispatchStatus, and for running dispatches from
 * the seconds remaining. The two listener fields are set by the owner, and the button's tag
 * carries the row position so a shared listener can tell which row was tapped.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.util.AppViewUtils;

import com.cydatra.jwz.R;

import java.util.ArrayList;

public class DispatchListAdapter extends BaseAdapter
{
    public Context context;
    public JsonArray dispatchList;
    /**
     * Attached only to buttons whose dispatch has finished and can be claimed; it is read when a
     * row is bound, so it must be set before the list draws.
     */
    public View.OnClickListener claimClickListener;
    /**
     * Attached to buttons of dispatches with status 0; like claimClickListener it is captured at
     * bind time, so later changes reach only rows bound after them.
     */
    public View.OnClickListener dispatchClickListener;

    public DispatchListAdapter(Context context, JsonArray dispatchList)
    {
        this.context = context;
        this.dispatchList = dispatchList;
    }

    @Override
    public boolean isEnabled(int position) {
        // This delegates to BaseAdapter, which treats every row as enabled.
        return super.isEnabled(position);
    }

    @Override
    public int getCount()
    {
        return this.dispatchList.size();
    }

    @Override
    public JsonObject getItem(int position)
    {
        // getAsJsonObject throws IllegalStateException if an element is not a JSON object.
        return this.dispatchList.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        DispatchViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        // We only inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            holder = new DispatchViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_dispatchcover, parent, false);
            holder.iconView = convertView.findViewById(R.id.dispatchCoverIcon);
            holder.titleView = convertView.findViewById(R.id.dispatchTitle);
            holder.levelView = convertView.findViewById(R.id.dispatchCoverLevel);
            holder.rewardLayout = convertView.findViewById(R.id.dispatchRewardQueueLayout);
            holder.joinButton = convertView.findViewById(R.id.dispatchJoinButton);
            // The reward views are created once per row and kept in the holder, so recycled rows
            // reuse them rather than inflating new ones each time.
            holder.rewardViews = new ArrayList<>();
            convertView.setTag(holder);
        } else {
            holder = (DispatchViewHolder)convertView.getTag();
        }

        // Every field read here goes through getItem, so a missing key gives a null element and
        // the get call throws NullPointerException.
        String iconUrl = this.getItem(position).get("dispatchIconUrl").getAsString();
        AppViewUtils.loadImage(holder.iconView, iconUrl);
        holder.titleView.setText(this.getItem(position).get("dispatchTitle").getAsString());

        // For a rarity of 4 this shows "4 星".
        holder.levelView.setText(this.getItem(position).get("dispatchRarity").getAsString() +" 星");

        //将奖励材料滚动队列进行填充
        ArrayList<View> rewardViews = holder.rewardViews;
        for (int i = Math.max(rewardViews.size()-1, 0); i < this.getItem(position).get("dispatchReward").getAsJsonArray().size(); i++) {
            View reward = LayoutInflater.from(this.context).inflate(R.layout.item_prop_with_count_small, null);
            // The cast means this adapter must be built with an Activity context; any other
            // context throws ClassCastException here.
            AppViewUtils.setSquareSizePercent((Activity)this.context, reward, 9);
            rewardViews.add(reward);
        }

        LinearLayout layout = holder.rewardLayout;
        // The cached reward views stay attached to this layout between binds, and a view can have
        // only one parent, so the strip is emptied before they are added again.
        layout.removeAllViews();
        // Only the first N cached views are shown, where N is the reward count of this item, so
        // extra views from an earlier, longer item stay detached.
        for (int i = 0; i < this.getItem(position).get("dispatchReward").getAsJsonArray().size() && i < rewardViews.size(); i++) {

            View rewardView = rewardViews.get(i);
            ImageView rewardIcon = rewardView.findViewById(R.id.itemPropIcon);
            TextView rewardCount = rewardView.findViewById(R.id.itemPropCount);

            JsonObject reward = this.getItem(position).get("dispatchReward").getAsJsonArray().get(i).getAsJsonObject();
            AppViewUtils.loadImage(rewardIcon , reward.get("icon").getAsString());
            rewardCount.setText(reward.get("count").getAsString());

            layout.addView(rewardView);
        }


        //设置派遣按钮状态
        holder.joinButton.setTag(R.id.view_tag_dispatch_join_button, position);

        int dispatchDuration = this.getItem(position).get("dispatchDuration").getAsInt();
        //派遣状态
        int dispatchStatus = this.getItem(position).get("dispatchStatus").getAsInt();
        int dispatchDispTime = this.getItem(position).get("dispatchDispTime").getAsInt();
        switch (dispatchStatus) {
            case 0: {
                holder.joinButton.setText("派遣");
                holder.joinButton.setTextColor(this.context.getResources().getColor(R.color.ys_yellow_900));
                holder.joinButton.setBackgroundResource(R.drawable.button_selector_normal_white);
                holder.joinButton.setOnClickListener(dispatchClickListener);
                break;
            }
            case 1: {
                // The value is the seconds remaining. With a duration of 3600 started 3500 s ago
                // it is 100, which shows "进行中"; after 3560 s it is 40, which shows "即将完成"; after
                // 3700 s it is -100, which shows "可领取".
                int timeLeft = dispatchDuration - ((int)(System.currentTimeMillis() / 1000) - dispatchDispTime);
                if(timeLeft > 60) {
                    holder.joinButton.setText("进行中");
                    holder.joinButton.setTextColor(this.context.getResources().getColor(R.color.ys_green_wx_300));
                    holder.joinButton.setBackgroundResource(R.drawable.button_selector_normal_white);

                } else if(timeLeft <= 0) {

                    //派遣已完成，等待领取
                    holder.joinButton.setText("可领取");
                    holder.joinButton.setTextColor(this.context.getResources().getColor(R.color.white));
                    holder.joinButton.setBackgroundResource(R.drawable.button_selector_normal_yellow);
                    // The break here returns before the setOnClickListener(null) below, so only
                    // the claimable case keeps a listener.
                    holder.joinButton.setOnClickListener(claimClickListener);
                    break;
                } else {
                    holder.joinButton.setText("即将完成");
                    holder.joinButton.setTextColor(this.context.getResources().getColor(R.color.ys_green_wx_300));
                    holder.joinButton.setBackgroundResource(R.drawable.button_selector_normal_white);
                }
                // The in-progress and nearly-finished states take no click, which also clears any
                // listener left on a recycled button.
                holder.joinButton.setOnClickListener(null);
                break;
            }
            case 2: {
                holder.joinButton.setText("已结束");
                holder.joinButton.setTextColor(this.context.getResources().getColor(R.color.ys_grey_300));
                // A resource ID of 0 removes the button background.
                holder.joinButton.setBackgroundResource(0);
                holder.joinButton.setOnClickListener(null);
                break;
            }
            // Every status other than 0, 1 and 2 is drawn as locked, with no listener.
            default: {
                holder.joinButton.setText("未解锁");
                holder.joinButton.setTextColor(this.context.getResources().getColor(R.color.ys_grey_300));
                holder.joinButton.setBackgroundResource(0);
                holder.joinButton.setOnClickListener(null);
                break;
            }
        }

        return convertView;
    }

    /**
     * The holder is created once per inflated row; rewardViews grows as rows with more rewards are
     * bound.
     */
    public class DispatchViewHolder
    {
        public ImageView iconView;
        public TextView titleView;
        public TextView levelView;
        public LinearLayout rewardLayout;
        public ArrayList<View> rewardViews;
        public TextView joinButton;
    }
}
