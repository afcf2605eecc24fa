/*
 * Connects the card grid to the popup: a tap on a grid cell passes its position to addCardToSlot,
 * which fills the first free slot if that card still has copies.
 */
package app.ui.popup;

import android.view.View;
import android.widget.AdapterView;

public class GridItemClickListener implements AdapterView.OnItemClickListener {

    public final DispatchPopup popup;

    /**
     * 创建一个新的 GridItemClickListener
     * @param popup DispatchPopup 实例
     */
    public GridItemClickListener(DispatchPopup popup) {
        this.popup = popup;
    }

    /**
     * 单击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 执行添加卡片
        popup.addCardToSlot(position);
    }
}
