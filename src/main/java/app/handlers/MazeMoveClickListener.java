/*
 * Moves the maze role one cell in a random direction on a 3x3 grid. The position is kept as an int
 * pair {column, row}, each 1 to 3, in the role view's tag. Each move picks among the exits allowed
 * for that cell, animates over 500 ms and writes the new cell back to the tag. A click is ignored
 * while the last move is still started or running.
 */
package app.handlers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.cydatra.jwz.MazeActivity;

import java.util.Random;

public final class MazeMoveClickListener
implements View.OnClickListener {
	public final MazeActivity mazeActivity;
	
	public MazeMoveClickListener(MazeActivity activity) {
		mazeActivity = activity;
	}
	
	/**
	 * Direction codes used in the per-cell exit lists below.
	 */
	private final static int LEFT = 1;
	private final static int UP = 2;
	private final static int RIGHT = 3;
	private final static int DOWN = 4;
	
	@Override
	public final void onClick(View view) {
		MazeActivity activity = mazeActivity;
		// && binds tighter than ||, so a move starts when there is no animator, or when it is
		// neither started nor running.
		if (activity.moveAnimator == null
		|| !activity.moveAnimator.isStarted()
		&& !activity.moveAnimator.isRunning()) {
			activity.moveAnimator = new AnimatorSet();
			View role = activity.roleImage;
			// Builds an "x:y" key; for example, a tag of {2, 3} becomes "2:3".
			String location = ((int[]) role.getTag())[0] + ":" + ((int[]) role.getTag())[1];
			int[] directions = null;
			// Each cell lists only exits that stay inside the grid: column 1 has no LEFT, row 1 no
			// UP, column 3 no RIGHT and row 3 no DOWN.
			if (location.equals("1:1")) {
				directions = new int[] {RIGHT, DOWN};
			}
			if (location.equals("1:2")) {
				directions = new int[] {UP, RIGHT, DOWN};
			}
			if (location.equals("1:3")) {
				directions = new int[] {UP, RIGHT};
			}
			if (location.equals("2:1")) {
				directions = new int[] {LEFT, RIGHT, DOWN};
			}
			if (location.equals("2:2")) {
				directions = new int[] {LEFT, UP, RIGHT, DOWN};
			}
			if (location.equals("2:3")) {
				directions = new int[] {LEFT, UP, RIGHT};
			}
			if (location.equals("3:1")) {
				directions = new int[] {LEFT, DOWN};
			}
			if (location.equals("3:2")) {
				directions = new int[] {LEFT, UP, DOWN};
			}
			if (location.equals("3:3")) {
				directions = new int[] {LEFT, UP};
			}
			int index = new Random().nextInt(directions.length);
			int direction = directions[index];
			
			ObjectAnimator anim = null;
			if (direction != 0) {
				int x = ((int[]) role.getTag())[0];
				int y = ((int[]) role.getTag())[1];
				// no move that would leave the 3x3 grid
				if ((x != 1 || direction != LEFT)
				&& (y != 1 || direction != UP)
				&& (x != 3 || direction != RIGHT)
				&& (y != 3 || direction != DOWN)) {
					// Cell x sits at (x - 1) * roleSize from the origin. With roleSize 100, LEFT
					// from x = 2 animates translationX from 100 to 0.
					if (direction == LEFT) {
						anim = ObjectAnimator.ofFloat(
							activity.roleImage, "translationX",
							(x - 1) * activity.roleSize,
							(x - 2) * activity.roleSize
						);
						// The tag changes before the animation runs, so the next move starts from
						// the target cell.
						role.setTag(new int[] {x - 1, y});
					}
					if (direction == UP) {
						anim = ObjectAnimator.ofFloat(
							activity.roleImage, "translationY",
							(y - 1) * activity.roleSize,
							(y - 2) * activity.roleSize
						);
						role.setTag(new int[] {x, y - 1});
					}
					if (direction == RIGHT) {
						anim = ObjectAnimator.ofFloat(
							activity.roleImage, "translationX",
							(x - 1) * activity.roleSize,
							(x - 0) * activity.roleSize
						);
						role.setTag(new int[] {x + 1, y});
					}
					if (direction == DOWN) {
						anim = ObjectAnimator.ofFloat(
							activity.roleImage, "translationY",
							(y - 1) * activity.roleSize,
							(y - 0) * activity.roleSize
						);
						role.setTag(new int[] {x, y + 1});
					}
				}
			}
			
			anim.addListener(new MazeMoveAnimListener(activity));
			activity.moveAnimator.playSequentially(anim);
			// The set's duration applies to its child animation, so each step takes 500 ms.
			activity.moveAnimator.setDuration(500);
			activity.moveAnimator.start();
		}
		return;
	}
}
