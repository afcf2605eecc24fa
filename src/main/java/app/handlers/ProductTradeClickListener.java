/*
 * Starts a GoldTradeTask for the product id fixed at construction. The task is aimed at the
 * "/trade/goldTrade.php" path with the extra argument 2 and is sent "productID=<id>". Explore
 * event 405 is then logged with "2", where the pay listener logs "1".
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

import app.text.StringUtil;
import app.util.AppViewUtils;

public final class ProductTradeClickListener 
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;
	public final String productId;
	
	public ProductTradeClickListener(ExploreActivity activity, String productId) {
		exploreActivity = activity;
		this.productId = productId;
	}

	@Override
	public final void onClick(View view) {
		ExploreActivity activity = exploreActivity;
		String productId = this.productId;
		ExploreActivity.GoldTradeTask purchaseTask = activity.new GoldTradeTask(activity, "/trade/goldTrade.php", 2);
		String productArg = StringUtil.concat("productID=", productId);
		purchaseTask.execute(productArg);
		AppViewUtils.logExploreEvent(activity, 405, new String[] {"2"});
	}
}
