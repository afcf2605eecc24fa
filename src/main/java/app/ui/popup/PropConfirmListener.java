/*
 * Confirm-button handler for the prop-reward popup; it only calls dismissPopup, which undims and
 * closes the window when it is showing.
 */
package app.ui.popup;

import android.view.View;

public final class PropConfirmListener implements View.OnClickListener {
    public final PropGetPopup popup;

    @Override
    public final void onClick(View view) {
        this.popup.dismissPopup();
    }

    public PropConfirmListener(PropGetPopup popup) {
        super();
        this.popup = popup;
    }
}
