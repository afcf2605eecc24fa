/*
 * Closes the user panel: if its window exists and is showing, it calls setBackgroundAlpha(false)
 * on the panel and then dismisses the window; otherwise it does nothing.
 */
package app.ui.popup;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupCloseListener implements View.OnClickListener {
    public final UserPanel popup;

    @Override
    public final void onClick(View view) {
        PopupWindow popupWindow = popup.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            popup.setBackgroundAlpha(false);
            popup.popupWindow.dismiss();
        }
    }

    public PopupCloseListener(UserPanel popup) {
        super();
        this.popup = popup;
    }
}
