/*
 * Click handler on the main list. It opens the exam chapter screen, then logs the click as exam
 * event 501 with no extra data.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import app.util.AppViewUtils;
import com.cydatra.jwz.ExamChapterActivity;
import com.cydatra.jwz.MainListActivity;

// implement chapter select
public final class ExamChapterListener implements View.OnClickListener {

    // reference to activity
    public final MainListActivity activity;

    // open exam chapter list
    @Override
    public final void onClick(View v) {
        //start chapter activity
        this.activity.startActivity(new Intent(activity, ExamChapterActivity.class));
        //record click event
        AppViewUtils.logExamEvent(this.activity, 501, null);
    }

    // build param
    public ExamChapterListener(MainListActivity oActivity) {
        this.activity = oActivity;
    }
}
