/*
 * Shows a popup listing the items the user received. The constructor inflates the layout and wires
 * the confirm button, but the PopupWindow is created only in showProps, and only for a non-empty
 * array. showWithLayout then dims the background and centres the window, and does nothing if
 * showProps has not created it. PropGridAdapter fills each grid cell from an item's name, count
 * and icon, and falls back to defaults when those fields cannot be read.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppViewUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.cydatra.jwz.R;

/**
 * 获得的道具弹窗
 */
public class PropGetPopup {
    //pop框显示的内容VIEW
    public View contentView;
    // 弹窗对象
    public PopupWindow popupWindow;

    public Context context;
    public GridView    propGrid;
    public TextView    confirmButton;
    public JsonArray props;

    /**
     * 创建一个获得的道具弹窗
     *
     * @param context 上下文内容
     */
    public PropGetPopup(Context context) {
        super();
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_prop_get, null, false);
        this.propGrid = contentView.findViewById(R.id.propGetGridView);
        this.confirmButton = contentView.findViewById(R.id.propGetConfirm);
        // No window exists yet, so until showProps runs, dismissPopup finds it null and does
        // nothing.
        this.confirmButton.setOnClickListener(new PropConfirmListener(this));
    }

    public final void setBackgroundDim(final boolean dim) {
        WindowManager.LayoutParams layoutParams = ((Activity)this.context).getWindow().getAttributes();
        // Dims to 0.2 alpha, darker than the 0.3 used by the other popups in this package.
        layoutParams.alpha = dim ? 0.2f : 1f;
        ((Activity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)this.context).getWindow().setAttributes(layoutParams);
    }

    /**
     * 关闭弹窗
     */
    public void dismissPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.setBackgroundDim(false);
            this.popupWindow.dismiss();
        }
    }

    /**
     * 显示道具
     *
     * @param props 道具内容
     */
    public void showProps(JsonArray props) {
        // The same array is kept on the popup and handed to the adapter.
        this.props = props;
        int propCount = props.size();
        // An empty array leaves popupWindow unset, so a later showWithLayout returns without
        // showing anything.
        if (propCount > 0) {
            // Columns are capped at four: 2 items give 2 columns and 6 items give 4 columns over
            // two rows; the same number goes to setWidthPercent together with 20 and 10.
            propCount = Math.min(propCount, 4);
            AppViewUtils.setWidthPercent((Activity) context, this.propGrid, propCount, 20, 10);
            this.propGrid.setNumColumns(propCount);
            PropGridAdapter propGridAdapter = new PropGridAdapter(this.props, this.context);
            this.propGrid.setAdapter(propGridAdapter);
            // 创建弹窗
            this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setTouchable(true);
        }
    }

    /**
     * 显示弹窗，需先通过 showProps 创建 popupWindow
     *
     * @param layoutId 用于定位弹窗的布局id
     */
    public void showWithLayout(int layoutId) {
        if (this.popupWindow == null) return;
        this.setBackgroundDim(true);
        // A new view is inflated from layoutId only to serve as the parent argument for
        // showAtLocation.
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        this.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * PropGridAdapter
     * 道具弹窗的 gridView 适配器
     */
    public class PropGridAdapter extends BaseAdapter {

        public Context context;
        public JsonArray items;

        public PropGridAdapter(JsonArray inputItems, Context inputContext) {
            super();
            this.items = inputItems;
            this.context = inputContext;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast throws if an element is not a JSON object.
            JsonObject item = (JsonObject) this.items.get(position);
            PropViewHolder holder;
            // A recycled cell keeps its holder in the view tag, so findViewById runs only once per
            // inflated cell.
            if (convertView == null) {
                holder = new PropViewHolder();
                convertView = LayoutInflater.from(this.context)
                        .inflate(R.layout.gridview_prop_get, parent, false);
                holder.iconView = (ImageView)convertView.findViewById(R.id.propIcon);
                holder.countView = (TextView)convertView.findViewById(R.id.propCount);
                holder.nameView = (TextView)convertView.findViewById(R.id.propName);
                convertView.setTag(holder);
            } else {
                holder = (PropViewHolder)convertView.getTag();
            }


            String propName = "物品";
            String propCount = "0";
            String propImageUrl = "";
            // 获取道具数量和名称
            try {
                propName = item.get("itemName").getAsString();
                propCount = item.get("itemCount").getAsString();
                propImageUrl = item.get("itemIcon").getAsString();
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(context, "[ECL68421]数据存在异常～", Toast.LENGTH_SHORT).show();
            }

            // 记录日志
            Log.i("jwjca", "adapter get view");
            // 加载图片
            AppViewUtils.loadImage(holder.iconView, propImageUrl);
            // 设置道具数量
            holder.countView.setText(propCount);
            // 设置道具名称
            holder.nameView.setText(propName);

            return convertView;
        }

        /**
         * Holds the three child views of one grid cell so they are looked up only when the cell is
         * first inflated.
         */
        public class PropViewHolder {
            public TextView nameView;
            public TextView countView;
            public ImageView iconView;
        }
    }
}
