/*
 * Click handler built for one card reward task and one prop popup. It dismisses the popup, then
 * hides the reward box layout of the collection activity that owns the task.
 */
package app.handlers;

import android.view.View;

import app.ui.popup.PropGetPopup;

import com.cydatra.jwz.CollectionActivity;

public final class CollectionHidePopupClickListener
implements View.OnClickListener {
	public final CollectionActivity.CardRewardTask collectionOwner;
	public final PropGetPopup popup;

	public CollectionHidePopupClickListener(
		CollectionActivity.CardRewardTask owner,
		PropGetPopup prop) {
		collectionOwner = owner;
		popup = prop;
	}

	@Override
	public final void onClick(View view) {
		CollectionActivity.CardRewardTask owner = collectionOwner;
		PropGetPopup popup = this.popup;
		popup.dismissPopup();
		// The activity is reached through the task rather than held by this listener.
		owner.collectionActivity.rewardBoxLayout.setVisibility(View.GONE);
		return;
	}
}
