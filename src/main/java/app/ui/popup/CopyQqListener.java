/*
 * Copies a fixed number, labelled QQ, to the system clipboard as plain text, then shows a short
 * toast saying it was copied, using the user panel's context.
 */
package app.ui.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

public final class CopyQqListener implements View.OnClickListener {
    public final UserPanel popup;

    @Override
    public final void onClick(View view) {
        // The label and text form a single ClipData item that replaces the current primary clip.
        String label = "QQ";
        String text = "100000001";
        ((ClipboardManager) popup.context.getSystemService("clipboard"))
                .setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(popup.context, "已复制到黏贴版", Toast.LENGTH_SHORT).show();
    }

    public CopyQqListener(UserPanel userPanel) {
        super();
        this.popup = userPanel;
    }
}
