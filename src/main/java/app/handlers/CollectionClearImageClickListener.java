/*
 * Click handler that closes the card detail view on the collection screen. It clears the poster
 * image and then hides the card container.
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.CollectionActivity;

public class CollectionClearImageClickListener 
implements View.OnClickListener {
	public final CollectionActivity collectionActivity;
	
	public CollectionClearImageClickListener(CollectionActivity activity) {
		collectionActivity = activity;
	}

	@Override
	public void onClick(View view) {
		collectionActivity.cardPoster.setImageResource(0);
		collectionActivity.cardView.setVisibility(View.GONE);
	}
}
