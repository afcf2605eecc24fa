/*
 * Drives the exam screens under Robolectric: the chapter list, the intent it sends to
 * ExamSubjectActivity, answering subjects with the reward popup, refusals that send nothing, and
 * how ChapterListAdapter renders rows whatever view it recycles. subject() logs in and waits for
 * the exam id to load. answer() picks a choice, submits and waits for the next subject title, so
 * it returns only after a correct answer has moved on. The user starts with three props, and each
 * correct answer takes one.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import app.adapter.ChapterListAdapter;

/** Job 14: exam chapters, entering an exam, answering subjects and the reward popup. */
public class ExamActivityTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ExamSubjectActivity subject() {
        login();
        ExamSubjectActivity s = launch(ExamSubjectActivity.class);
        waitFor(() -> s.examId != null);
        return s;
    }

    private static void answer(ExamSubjectActivity s, RadioButton choice, String next) {
        choice.performClick();
        s.submitButton.performClick();
        waitFor(() -> next.equals(s.examSubjectTitleText.getText().toString()));
    }

    @Test
    public void chaptersEnterAnswerAndNextSubject() {
        login();
        ExamChapterActivity c = launch(ExamChapterActivity.class);
        waitFor(() -> c.chapterListView.getAdapter() != null);
        // Waiting for the adapter is not enough, because the looper must also run layout before
        // rows can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", c.propCountView.getText().toString());
        View first = c.chapterListView.getChildAt(0);
        assertEquals("进行中", text(first, R.id.coverExamSubjectStatus));
        assertEquals("未开启", text(c.chapterListView.getChildAt(1), R.id.coverExamJoinButton));
        first.findViewById(R.id.coverExamJoinButton).performClick();
        Intent intent = nextStarted();
        assertEquals(ExamSubjectActivity.class.getName(), intent.getComponent().getClassName());
        // The join button passes the exam id as currExamID, and the subject screen is then
        // launched with that intent.
        assertEquals("exam1", intent.getStringExtra("currExamID"));

        ExamSubjectActivity s = launch(ExamSubjectActivity.class, intent);
        waitFor(() -> "白泽通晓的是什么？".equals(s.examSubjectTitleText.getText().toString()));
        assertEquals("当前关卡 1-1", s.examLevelText.getText().toString());
        s.submitButton.performClick(); // no answer chosen
        assertEquals("请选择答案～", toast());
        // The refusal happens locally and no request is made, so the loading dialog never opens.
        assertFalse(s.loadingDialog.isShowing());
        answer(s, s.answerOneButton, "九尾狐有几条尾巴？");
        // A correct answer opens the reward popup, moves to level 1-2, lowers props from 3 to 2
        // and clears the radio group.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("下一题", text(popup.getContentView(), R.id.propGetConfirm));
        GridView props = popup.getContentView().findViewById(R.id.propGetGridView);
        assertEquals(2, props.getChildCount());
        assertEquals("金币", ((TextView) props.getChildAt(0).findViewById(R.id.propName)).getText().toString());
        assertEquals("20", ((TextView) props.getChildAt(0).findViewById(R.id.propCount)).getText().toString());
        assertEquals("当前关卡 1-2", s.examLevelText.getText().toString());
        assertEquals("2", s.userPropCountText.getText().toString());
        assertEquals(-1, s.answerGroup.getCheckedRadioButtonId());
        popup.getContentView().findViewById(R.id.propGetConfirm).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void wrongAnswerAndTooFewCardsOnlyToast() {
        ExamSubjectActivity s = subject();
        s.answerTwoButton.performClick();
        s.submitButton.performClick();
        // The wrong answer only toasts and takes no prop, since the three correct answers that
        // follow bring the count from 3 to 0.
        waitForToast("回答错误，再想想～");
        assertEquals("当前关卡 1-1", s.examLevelText.getText().toString());
        answer(s, s.answerOneButton, "九尾狐有几条尾巴？");
        answer(s, s.answerThreeButton, "毕方是一只怎样的鸟？");
        answer(s, s.answerTwoButton, "烛龙睁眼时是什么？");
        assertEquals("0", s.userPropCountText.getText().toString());
        // With 0 props the fourth submit is refused before any request is made.
        s.answerFourButton.performClick();
        s.submitButton.performClick();
        assertEquals("道具不足喔～", toast());
        assertFalse(s.loadingDialog.isShowing()); // nothing was sent
    }

    @Test
    public void chapterRowsShowRewardsAndStateOnRecycledRows() {
        login();
        ExamChapterActivity c = launch(ExamChapterActivity.class);
        waitFor(() -> c.chapterListView.getAdapter() != null);
        ChapterListAdapter adapter = (ChapterListAdapter) c.chapterListView.getAdapter();
        // The server gives two rows, so the appended copies land at positions 2 to 5: done,
        // closed, state 5, and a reward that is not JSON.
        JsonObject open = (JsonObject) adapter.getItem(0);
        JsonObject done = open.deepCopy();
        done.addProperty("examAble", 2);
        done.addProperty("examReward", "[]");
        JsonObject closed = open.deepCopy();
        closed.addProperty("examAble", 0);
        JsonObject unknown = open.deepCopy();
        unknown.addProperty("examAble", 5);
        JsonObject badReward = open.deepCopy();
        badReward.addProperty("examReward", "not json");
        adapter.examList.add(done);
        adapter.examList.add(closed);
        adapter.examList.add(unknown);
        adapter.examList.add(badReward);

        View row = adapter.getView(0, null, c.chapterListView);
        // The reward JSON is rendered as name*count joined by 、 after the prefix; an empty array
        // leaves only the prefix.
        assertEquals("奖励：金币*20、普通探索券*1", text(row, R.id.coverExamReward));
        assertEquals("第1章 第1节", text(row, R.id.coverExamChapterLevel));
        assertEquals("进入", text(row, R.id.coverExamJoinButton));
        assertTrue(row.findViewById(R.id.coverExamJoinButton).hasOnClickListeners());
        row = adapter.getView(2, row, c.chapterListView);
        assertEquals("奖励：", text(row, R.id.coverExamReward));
        assertEquals("已完成", text(row, R.id.coverExamSubjectStatus));
        assertEquals("已完成", text(row, R.id.coverExamJoinButton));
        assertFalse(row.findViewById(R.id.coverExamJoinButton).hasOnClickListeners());
        // Rendering the open row again onto the view just used for a finished exam must restore
        // the listener.
        row = adapter.getView(0, row, c.chapterListView);
        assertTrue(row.findViewById(R.id.coverExamJoinButton).hasOnClickListeners());
        row = adapter.getView(3, row, c.chapterListView);
        assertEquals("未开启", text(row, R.id.coverExamSubjectStatus));
        assertEquals("未开启", text(row, R.id.coverExamJoinButton));
        assertFalse(row.findViewById(R.id.coverExamJoinButton).hasOnClickListeners());

        // a state other than 0, 1 or 2, and a reward that is not JSON, on a row recycled from an open exam
        for (int position : new int[] {4, 5}) {
            // The inner call first gives the view an open exam's listener, and the outer call must
            // remove it.
            row = adapter.getView(position, adapter.getView(0, row, c.chapterListView), c.chapterListView);
            assertEquals("未开启", text(row, R.id.coverExamSubjectStatus));
            assertFalse(row.findViewById(R.id.coverExamJoinButton).hasOnClickListeners());
        }
    }
}
