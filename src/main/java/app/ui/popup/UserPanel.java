/*
 * Builds a full-screen popup that shows the user's avatar, name, account status, app version and a
 * support contact. It inflates one layout and keeps its child views in public fields so callers
 * can fill them in after construction. The close, account and contact listeners each receive this
 * panel. setBackgroundAlpha dims or restores the host window behind the popup.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydatra.jwz.R;
import com.cydatra.jwz.jwjview.JWJCircleImageView;

import app.text.StringUtil;
import app.util.AppViewUtils;

public class UserPanel {
	public View contentView;
	public PopupWindow popupWindow;
	public Context context;
	public ImageView closeButton;
	public JWJCircleImageView avatarView;
	public TextView nameView;
	public TextView statusView;
	public TextView accountButton;
	public TextView privacyView;
	public TextView versionView;
	public TextView contactView;
	
	public UserPanel(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's XML layout params are not applied, and the
		// popup's own MATCH_PARENT size decides how large it is.
		contentView = layoutInflater.inflate(R.layout.pop_user_panel, null, false);
		closeButton = (ImageView) contentView.findViewById(R.id.panelCloseButton);
		closeButton.setOnClickListener(new PopupCloseListener(this));
		avatarView = (JWJCircleImageView) contentView.findViewById(R.id.panelUserAvatar);
		nameView = (TextView) contentView.findViewById(R.id.panelUserName);
		TextView nameEditor = (TextView) contentView.findViewById(R.id.panelNameEdit);
		statusView = (TextView) contentView.findViewById(R.id.panelAccountStatus);
		accountButton = (TextView) contentView.findViewById(R.id.panelAccountButton);
		accountButton.setOnClickListener(new ChargeCenterListener(this));
		privacyView = (TextView) contentView.findViewById(R.id.panelUserPrivacy);
		versionView = (TextView) contentView.findViewById(R.id.panelAppVersion);
		contactView = (TextView) contentView.findViewById(R.id.panelCSContact);
		// The text is "v " plus the installed version name, so a version name of 2.1 shows as "v
		// 2.1".
		versionView.setText(StringUtil.newBuilder("v ").append(AppViewUtils.getVersionName(this.context)).toString());
		contactView.setText("客服QQ:100000001");
		contactView.setOnClickListener(new CopyQqListener(this));
		// Both dimensions fill the parent, so the popup covers the whole screen area it is shown
		// over.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}
	
	/**
	 * The context is cast to Activity, so a panel built from any other kind of Context throws
	 * ClassCastException here. Passing true sets the window alpha to 0.3 and false sets it back to
	 * 1. FLAG_DIM_BEHIND is added on every call and is never cleared.
	 */
	public final void setBackgroundAlpha(boolean dim) {
		WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
		layoutParams.alpha = dim ? 0.3f : 1f;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) context).getWindow().setAttributes(layoutParams);
	}
}
