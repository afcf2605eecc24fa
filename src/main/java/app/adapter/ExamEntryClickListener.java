/*
 * Click handler for a chapter row's join button. It opens ExamSubjectActivity with the exam ID and
 * then logs an event through AppViewUtils, using the adapter's context for both steps.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.ExamSubjectActivity;

import app.util.AppViewUtils;

public final class ExamEntryClickListener implements View.OnClickListener
{
//构造函数
    public ExamEntryClickListener (ChapterListAdapter adapter, String examId, int chapter, int level) {
        this.adapter = adapter;
        this.examId = examId;
        this.chapter = chapter;
        this.level = level;
    }
    /**
     * The adapter is held only for its context.
     */
    public final ChapterListAdapter adapter;
    public final String examId;
    public final int chapter;
    public final int level;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.adapter.context, ExamSubjectActivity.class);
        // The exam screen receives just the ID under "currExamID"; the chapter and level go only
        // into the logged event.
        intent.putExtra("currExamID", this.examId);
        this.adapter.context.startActivity(intent);

        // The event value joins chapter and level, so chapter 3 and level 2 are logged as "3-2".
        AppViewUtils.logExamEvent(this.adapter.context, 502
                , new String[] {
                        this.chapter + "-" + this.level
                });
    }
}
