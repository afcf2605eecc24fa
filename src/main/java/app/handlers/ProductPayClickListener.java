/*
 * Starts the activity's WxPayTask for the product id fixed at construction. The task receives
 * "productID=<id>" plus the app id parameter. Explore event 405 is logged with "1"; the trade
 * listener logs the same event with "2".
 */
package app.handlers;

import android.view.View;

import com.cydatra.jwz.ExploreActivity;

import app.util.AppViewUtils;

public final class ProductPayClickListener 
implements View.OnClickListener {
	public final ExploreActivity exploreActivity;
	public final String productId;
	
	public ProductPayClickListener(ExploreActivity activity, String productId) {
		exploreActivity = activity;
		this.productId = productId;
	}

	@Override
	public final void onClick(View view) {
		ExploreActivity activity = exploreActivity;
		String productId = this.productId;
		ExploreActivity.WxPayTask payTask = activity.new WxPayTask();
		String productArg = "productID=" + productId
			+ "&appid=YOUR_WECHAT_APP_ID";
		payTask.execute(productArg);
		AppViewUtils.logExploreEvent(activity, 405, new String[] {"1"});
	}
}
