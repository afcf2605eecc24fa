/*
 * Builds a full-screen confirmation popup for a cash purchase. The constructor inflates the
 * layout, puts the given title and description into the name and description views, and wraps the
 * layout in a PopupWindow. The class has no show method; dismissPopup restores full background
 * alpha and closes the window. The icon, extra text and button fields are not assigned here and
 * stay null unless set from outside.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydatra.jwz.R;

public class PayCashConfirmPopup {
    public View           contentView;
    public PopupWindow    popupWindow;
    public Context        context;
    public TextView       extraTextView;
    public TextView       descView;
    public Spanned        title;
    public String         description;
    public TextView       nameView;
    public ImageView       iconView;
    public View           confirmButton;
    public View           closeButton;



    public PayCashConfirmPopup(Context context, Spanned title, String description) {
        super();
        this.context = context;
        this.title = title;
        this.description = description;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.pop_pay_cash_confirm, null, false);
        this.nameView = (TextView)this.contentView.findViewById(R.id.popProdName);
        this.descView = (TextView)this.contentView.findViewById(R.id.popProdDesc);
        // The title is a Spanned, so any styling it carries appears in the name view.
        this.nameView.setText(this.title);
        this.descView.setText(this.description);

        this.popupWindow = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
    }

    /**
     * Needs an Activity context; alpha is 0.3 while dimmed and 1 when restored.
     */
    public final void setBackgroundDim(final boolean dim) {
        WindowManager.LayoutParams layoutParams = ((Activity)this.context).getWindow().getAttributes();
        layoutParams.alpha = dim ? 0.3f : 1f;
        ((Activity)this.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)this.context).getWindow().setAttributes(layoutParams);
    }

    public void dismissPopup() {
        // The null check comes first, so isShowing is never called on a missing window.
        if (this.popupWindow != null && this.isShowing()) {
            this.setBackgroundDim(false);
            this.popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }
}
