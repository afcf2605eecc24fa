/*
 * Supplies drawables to Html.fromHtml for img tags whose src is a numeric drawable resource ID.
 * Every returned drawable gets the same fixed bounds given to the constructor.
 */
package app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class ResourceImageGetter implements Html.ImageGetter
{
    public Context context;
    /**
     * These are the bounds rectangle, in pixels, for every image; the defaults of 0 would make an
     * image take no space.
     */
    public int left = 0, top = 0, right = 0, bottom = 0;

    public ResourceImageGetter(Context context, int left, int top, int right, int bottom) {
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public Drawable getDrawable(String source)
    {
        /* source字符来源于resources对应的整型
         * <img src='2131034122'/> */
        int iSource = Integer.parseInt(source);
        // Integer.parseInt throws NumberFormatException for a non-numeric src, and an ID that
        // matches no resource throws Resources.NotFoundException, so the HTML must hold only valid
        // drawable IDs.
        Drawable drawable = context.getResources().getDrawable(iSource, null);

        drawable.setBounds(left, top, right, bottom);
        return drawable;
    }
}
