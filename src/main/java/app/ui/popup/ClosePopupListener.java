/*
 * Click handler for the dispatch popup's close button; dismissPopup restores the background and
 * hides the window only if it is showing.
 */
package app.ui.popup;

import android.view.View;

public final class ClosePopupListener implements View.OnClickListener {
    public final DispatchPopup popup;

    @Override
    public final void onClick(View view) {
        this.popup.dismissPopup();
    }

    public ClosePopupListener(DispatchPopup popup) {
        super();
        this.popup = popup;
    }
}
