/*
 * Submits the dispatch popup's chosen cards. Once every slot is filled, it reads the mission ID,
 * collects each slot's card ID in slot order, turns them into a URL-encoded JSON array and starts
 * SubmitDispatchTask, then logs dispatch event 603.
 */
package app.ui.popup;

import android.view.View;
import android.widget.Toast;

import app.exam.model.ExamInfo;
import app.util.AppViewUtils;

import com.google.gson.Gson;

import com.cydatra.jwz.R;

import java.net.URLEncoder;

public final class DispatchSubmitListener implements View.OnClickListener {
    public final DispatchPopup popup;

    @Override
    public final void onClick(View view) {
        // Only an exact match goes ahead; with 2 of 3 slots filled, the toast asks the user to
        // pick cards.
        if (popup.selectedCount != popup.maxSlots) {
            Toast.makeText(popup.context, "请选择要派遣的卡片", Toast.LENGTH_SHORT).show();
        }

        else {
            String missionId = popup.missionData.get("userDispMissionID").getAsString();
            // 收集各槽位中卡片的 ID
            String[] cardIds = new String[popup.maxSlots];
            for (int slot = 0; slot < popup.maxSlots; slot++) {
                Object tag = popup.slotViews.get(slot).getTag(R.id.view_tag_dispatch_selected_card_bean);
                if (tag != null) {
                    cardIds[slot] = ((ExamInfo) tag).examId;
                }
            }
            Gson gson = new Gson();
            String encodedCardIds;
            try {
                // If encoding fails, the query is sent with an empty card-list value.
                encodedCardIds = URLEncoder.encode(gson.toJson(cardIds), "utf-8");
            } catch (Exception exception) {
                exception.printStackTrace();
                encodedCardIds = "";
            }
            popup.new SubmitDispatchTask().execute(new String[]{"dispatchMissionID=" + missionId + "&dispatchCardQueueIDs=" + encodedCardIds});
            AppViewUtils.logDispatchEvent(popup.context, 603);
        }
    }

    public DispatchSubmitListener(DispatchPopup popup) {
        super();
        this.popup = popup;
    }
}
