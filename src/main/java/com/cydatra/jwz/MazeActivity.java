/*
 * Maze screen. onCreate sizes and pads the map container through AppViewUtils, adds a square role
 * image sized from the screen width as its child, and gives this activity to MazeMoveClickListener
 * on the move button. The public fields let that listener reach the role view, its size, the map
 * and moveAnimator.
 */
package com.cydatra.jwz;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppViewUtils;
import app.handlers.MazeMoveClickListener;

public class MazeActivity extends Activity
{
	public int roleSize;
	public ImageView roleImage;
	public ConstraintLayout mapLayout;
	public TextView moveButton;

	public AnimatorSet moveAnimator;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maze);

		mapLayout = findViewById(R.id.mazeMapImageLayout);
		//set size
		AppViewUtils.setSquareSizePercent(this, mapLayout, 100);
		int space = AppViewUtils.percentOfScreenWidth(this, 5);
		mapLayout.setPadding(space, space, space, space);
		ImageView map = findViewById(R.id.mazeMapImage);
		roleSize = AppViewUtils.percentOfScreenWidth(this, 30);
		roleImage = new ImageView(this);
		// Using roleSize for both width and height keeps the role square.
		ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(roleSize, roleSize);
		roleImage.setLayoutParams(lp);
		roleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		roleImage.setImageDrawable(getResources().getDrawable(R.drawable.demo_maze_role, null));
		mapLayout.addView(roleImage);
		// The role view carries an int pair tag starting at {1, 1}, which code holding this
		// activity can reach through roleImage.
		roleImage.setTag(new int[]{1, 1});
		moveButton = findViewById(R.id.mazeMoveButton);
		moveButton.setOnClickListener(new MazeMoveClickListener(this));
	}

}
