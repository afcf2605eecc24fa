/*
 * Submits the checked answer for the current exam. It needs a card count at least equal to the
 * prop use count, and a checked answer with an answerID; otherwise it shows a toast saying why.
 * Event 503 with "chapter-level" is logged on every click, whether or not anything was sent.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import com.cydatra.jwz.ExamSubjectActivity;

import app.util.AppViewUtils;

import com.google.gson.JsonObject;

public final class ExamSubmitClickListener
implements View.OnClickListener {
	public final ExamSubjectActivity examSubjectActivity;

	public ExamSubmitClickListener(
		ExamSubjectActivity examSubjectActivity) {
		this.examSubjectActivity = examSubjectActivity;
	}

	@Override
	public final void onClick(View view) {
		ExamSubjectActivity activity = examSubjectActivity;
		int answerId = activity.answerGroup.getCheckedRadioButtonId();
		JsonObject answerItem = activity.getAnswerByCheckedId(answerId);
		String answerIdValue = "";
		// A missing answer item or field is caught and turned into an empty id, which leads to the
		// choose-an-answer toast.
		try{
			answerIdValue = answerItem.get("answerID").getAsString();
		}catch(Exception e){
			e.printStackTrace();
			answerIdValue = "";
		}
		if (activity.examCardCount >= activity.examPropUseCount) {
			if (!answerIdValue.equals("")) {
				String arg = "examID=" + activity.examId
				+ "&answerID=" + answerIdValue;
				activity.new SubmitExamTask().execute(arg);
			} else {
				Toast.makeText(
					activity, "请选择答案～", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(
				activity, "道具不足喔～", Toast.LENGTH_SHORT).show();
		}
		String chapterLevel = activity.examChapter + "-" + activity.examLevel;
		AppViewUtils.logExamEvent(activity, 503, new String[] {chapterLevel});
		return;
	}
}
