/*
 * Dismisses the prop popup given at construction on any click; the clicked view is ignored.
 */
package app.handlers;

import android.view.View;

import app.ui.popup.PropGetPopup;

public final class PopupCloseClickListener
implements View.OnClickListener {
	public final PropGetPopup popup;

	public PopupCloseClickListener(PropGetPopup prop) {
		popup = prop;
	}

	@Override
	public final void onClick(View view) {
		popup.dismissPopup();
		return;
	}
}
