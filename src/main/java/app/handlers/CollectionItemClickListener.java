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

public class CollectionItemClickListener 
implements AdapterView.OnItemClickListener {
	public final CollectionActivity collectionActivity;
	public final b.c.b.k cardList;
	
	public CollectionItemClickListener(CollectionActivity activity, b.c.b.k cardList) {
		collectionActivity = activity;
		this.cardList = cardList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		CollectionActivity activity = collectionActivity;
		// Lock state comes from the grid adapter's items, while details come from cardList. Both
		// must hold cards in the same order.
		int cardUnlock = ((b.c.b.o) ((CollectionActivity.CardGridAdapter) activity.collectionSetGridView.getAdapter())
		.items.a.get(position)).e("cardUnlock").a();
		// Only cardUnlock == 1 counts as unlocked. Any other value, such as 0 or 2, opens Explore
		// instead.
		boolean locked = !(1 == cardUnlock);
		if (locked) {
			Intent intent = new Intent(collectionActivity, ExploreActivity.class);
			collectionActivity.startActivity(intent);
			AppViewUtils.logCollectionEvent(collectionActivity, 304, new String[] {"locked"});
		} else {
			AppViewUtils.logCollectionEvent(collectionActivity, 304, new String[] {"unlocked"});
			// A missing or mistyped field throws here and ends in the error toast, so the card
			// view is not shown.
			try{
				String cardPosterUrl = cardList.a.get(position).c()
				.e("cardPosterUrl").d();
				int cardLevel = cardList.a.get(position).c()
				.e("cardLevel").a();
				String cardName = cardList.a.get(position).c()
				.e("cardName").d();
				String cardDesc = cardList.a.get(position).c()
				.e("cardDesc").d();
				String cardAbilityDesc = cardList.a.get(position).c()
				.e("cardAbilityDesc").d();
				AppViewUtils.loadImage(collectionActivity.cardPoster, cardPosterUrl);
				// The URL is kept on the tag so SaveImageClickListener can find the poster to
				// save.
				collectionActivity.cardPoster.setTag(cardPosterUrl);
				// Levels 1 to 3 colour the name and the ability, which gets the [效果] prefix. Any
				// other level keeps plain text.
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
