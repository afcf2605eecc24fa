/*
 * Undoes one slot choice when a filled slot is tapped. It clears the slot's icon, gives one card
 * back to the grid item it came from, removes the slot's tags and click listener, and lowers the
 * popup's selectedCount, reversing what addCardToSlot in DispatchPopup did.
 */
package app.ui.popup;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import com.cydatra.jwz.R;

public final class CardRemoveListener implements View.OnClickListener {
    public final DispatchPopup popup;

    @Override
    public final void onClick(View view) {
        // The queue-position tag set by addCardToSlot tells which slot view to clear.
        int queuePosition = (Integer) view.getTag(R.id.view_tag_dispatch_selected_queue_position);
        View slotView = popup.slotViews.get(queuePosition);
        if (slotView.getTag(R.id.view_tag_dispatch_selected_card_bean) != null) {
            ((ImageView) slotView.findViewById(R.id.itemCardIcon)).setImageResource(0);
            int gridPosition = (Integer) slotView.getTag(R.id.view_tag_dispatch_selected_grid_view_position);
            DispatchPopup.CardGridAdapter adapter = (DispatchPopup.CardGridAdapter) popup.cardGrid.getAdapter();
            // The count comes back as one more than now and is stored as a string, which getAsInt
            // still parses, so "0" becomes "1".
            int newCount = Math.max(adapter.getItem(gridPosition).get("cardCount").getAsInt() + 1, 0);
            JsonObject item = adapter.getItem(gridPosition);
            item.addProperty("cardCount", "" + newCount);
            adapter.notifyDataSetChanged();
            // Clearing the card-bean tag is what lets addCardToSlot treat this slot as empty
            // again.
            slotView.setTag(R.id.view_tag_dispatch_selected_grid_view_position, null);
            slotView.setTag(R.id.view_tag_dispatch_selected_queue_position, null);
            slotView.setTag(R.id.view_tag_dispatch_selected_card_bean, null);
            slotView.setOnClickListener(null);
            popup.selectedCount--;
        }
    }

    public CardRemoveListener(DispatchPopup popup) {
        super();
        this.popup = popup;
    }
}
