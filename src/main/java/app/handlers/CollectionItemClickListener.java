/*
 * Handles taps on the collection card grid. The lock state comes from the grid adapter's item at
 * the tapped position. A locked card opens the explore screen; an unlocked one fills the card
 * detail view from the matching entry of the card list passed in. Both branches log event 304 with
 * the lock state as extra data.
 */
package app.handlers;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydatra.jwz.CollectionActivity;
import com.cydatra.jwz.ExploreActivity;

import app.util.AppViewUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CollectionItemClickListener 
implements AdapterView.OnItemClickListener {
	public final CollectionActivity collectionActivity;
	public final JsonArray cardList;
	
	public CollectionItemClickListener(CollectionActivity activity, JsonArray cardList) {
		collectionActivity = activity;
		this.cardList = cardList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		CollectionActivity activity = collectionActivity;
		// cardUnlock is read from the adapter's items, but the details come from cardList, so both
		// must hold the same card at each position.
		int cardUnlock = ((JsonObject) ((CollectionActivity.CardGridAdapter) activity.collectionSetGridView.getAdapter())
		.items.get(position)).get("cardUnlock").getAsInt();
		// Any value other than 1 counts as locked, for example 0 or 2.
		boolean locked = !(1 == cardUnlock);
		if (locked) {
			Intent intent = new Intent(collectionActivity, ExploreActivity.class);
			collectionActivity.startActivity(intent);
			AppViewUtils.logCollectionEvent(collectionActivity, 304, new String[] {"locked"});
		} else {
			AppViewUtils.logCollectionEvent(collectionActivity, 304, new String[] {"unlocked"});
			try{
				String cardPosterUrl = cardList.get(position).getAsJsonObject()
				.get("cardPosterUrl").getAsString();
				int cardLevel = cardList.get(position).getAsJsonObject()
				.get("cardLevel").getAsInt();
				String cardName = cardList.get(position).getAsJsonObject()
				.get("cardName").getAsString();
				String cardDesc = cardList.get(position).getAsJsonObject()
				.get("cardDesc").getAsString();
				String cardAbilityDesc = cardList.get(position).getAsJsonObject()
				.get("cardAbilityDesc").getAsString();
				AppViewUtils.loadImage(collectionActivity.cardPoster, cardPosterUrl);
				// The poster URL is kept as the view's tag so the save-image handler can look the
				// same image up later.
				collectionActivity.cardPoster.setTag(cardPosterUrl);
				// Levels 1 to 3 wrap the name and the ability text in a level color and prefix the
				// ability with an effect label. Any other level leaves both as plain text.
				switch (cardLevel) {
				case 1:
					cardName = "<font color='#99AAFF'>" + cardName + "</font>";
					cardAbilityDesc = "<font color='#99AAFF'>[效果]"
					+ cardAbilityDesc + "</font>";
					break;
				case 2:
					cardName = "<font color='#CB95EB'>" + cardName + "</font>";
					cardAbilityDesc = "<font color='#CB95EB'>[效果]"
					+ cardAbilityDesc + "</font>";
					break;
				case 3:
					cardName = "<font color='#FDDE53'>" + cardName + "</font>";
					cardAbilityDesc = "<font color='#FDDE53'>[效果]"
					+ cardAbilityDesc + "</font>";
					break;
				}
				Spanned sName = Html.fromHtml(cardName);
				Spanned sAbility = Html.fromHtml(cardAbilityDesc);
				collectionActivity.cardName.setText(sName);
				collectionActivity.cardDesc.setText(cardDesc);
				collectionActivity.cardAbility.setText(sAbility);
				collectionActivity.cardView.setVisibility(View.VISIBLE);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(collectionActivity, "[ECL17203]数据异常，请重试～", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
