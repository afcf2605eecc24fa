/*
 * Fills slots automatically by passing grid cards 0 up to the smaller of the grid size and
 * maxSlots to addCardToSlot, which skips cards with no copies left and does nothing once every
 * slot is full.
 */
package app.ui.popup;

import android.view.View;

public final class AutoSelectListener implements View.OnClickListener {
    public final DispatchPopup popup;

    @Override
    public final void onClick(View view) {
        int min = Math.min(popup.cardGrid.getAdapter().getCount(), popup.maxSlots);
        for (int i = 0; i < min; i++) {
            popup.addCardToSlot(i);
        }
    }

    public AutoSelectListener(DispatchPopup popup) {
        super();
        this.popup = popup;
    }
}
