/*
 * Checks that each tap on MazeActivity's move button moves the role image one cell. The cell is
 * read from the int array tag on the image, holding a 1-based column and row. The tag changes at
 * once on the click, while the translation animates over about 500 ms. So step advances the main
 * looper clock by 600 ms before comparing the translation and the toast.
 */
package com.cydatra.jwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/** Job 15: the maze role moves one random step on a 3x3 grid per tap, animated, with a toast. */
public class MazeActivityTest extends AppTestBase {

    /** Taps once, lets the 500 ms move finish and checks it was one step inside the grid. */
    private static int[] step(MazeActivity m) {
        int[] from = (int[]) m.roleImage.getTag();
        m.moveButton.performClick();
        int[] to = (int[]) m.roleImage.getTag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(to[0] >= 1 && to[0] <= 3 && to[1] >= 1 && to[1] <= 3);
        // A Manhattan distance of exactly 1 rules out staying put and diagonal moves: only one
        // axis changes, and by one.
        assertEquals(1, Math.abs(to[0] - from[0]) + Math.abs(to[1] - from[1]));
        // Cell 1 sits at translation 0 and each later cell adds roleSize, so column 3 gives 2 *
        // roleSize.
        assertEquals((to[0] - 1) * m.roleSize, m.roleImage.getTranslationX(), 0.5);
        assertEquals((to[1] - 1) * m.roleSize, m.roleImage.getTranslationY(), 0.5);
        assertEquals("move to " + to[0] + "-" + to[1], toast());
        return to;
    }

    @Test
    public void examScreenOpensMazeAndTapMovesRoleOneStep() {
        login();
        ExamChapterActivity c = launch(ExamChapterActivity.class);
        c.findViewById(R.id.maze).performClick();
        assertStarted(MazeActivity.class);
        MazeActivity m = launch(MazeActivity.class);
        m.moveButton.performClick();
        int[] at = (int[]) m.roleImage.getTag();
        assertTrue(m.moveAnimator.isRunning());
        m.moveButton.performClick(); // ignored while the role moves
        // assertSame requires the very same array, proving the second tap stored no new position.
        assertSame(at, m.roleImage.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("move to " + at[0] + "-" + at[1], toast());
        step(m);
    }

    @Test
    public void movesAtEdgesAndCornersStayOnGrid() {
        MazeActivity m = launch(MazeActivity.class);
        int corners = 0;
        // A cell with neither coordinate equal to 2 is a corner, where only two moves stay on the
        // grid. With 80 random steps, reaching one is practically certain.
        for (int i = 0; i < 80; i++) {
            int[] at = step(m);
            if (at[0] != 2 && at[1] != 2) corners++;
        }
        assertTrue(corners > 0);
    }
}
