/*
 * Opens the maze screen from the exam chapter screen. It starts MazeActivity with no extras and
 * does not finish the chapter screen.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cydatra.jwz.ExamChapterActivity;
import com.cydatra.jwz.MazeActivity;

public final class ExamToMazeClickListener
implements View.OnClickListener {
	public final ExamChapterActivity examChapterActivity;

	public ExamToMazeClickListener(ExamChapterActivity activity) {
		examChapterActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		Activity activity = examChapterActivity;
		activity.startActivity(new Intent(activity, MazeActivity.class));
		return;
	}
}
