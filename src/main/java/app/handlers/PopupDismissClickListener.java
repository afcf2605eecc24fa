/*
 * Dismisses the prop popup passed to the constructor whenever the bound view is clicked.
 */
package app.handlers;

import android.view.View;

import app.ui.popup.PropGetPopup;

public final class PopupDismissClickListener
implements View.OnClickListener {
	public final PropGetPopup popup;

	public PopupDismissClickListener(PropGetPopup prop) {
		this.popup = prop;
	}

	@Override
	public final void onClick(View view) {
		popup.dismissPopup();
	}
}
