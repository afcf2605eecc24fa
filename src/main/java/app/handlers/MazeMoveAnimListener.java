/*
 * When a move animation ends, shows a short toast with the role's new maze position. The position
 * comes from the int array in roleImage's tag, using entries 0 and 1 joined by a dash, so 3 and 7
 * give move to 3-7. The tag must hold at least two ints.
 */
package app.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.Toast;

import app.text.StringUtil;
import com.cydatra.jwz.MazeActivity;

public class MazeMoveAnimListener extends AnimatorListenerAdapter {

    // reference to activity
    public final MazeActivity activity;

    // react to animation end
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Toast.makeText(activity, StringUtil.builderWith("move to ").append(((int[]) activity.roleImage.getTag())
                [0]).append("-").append(((int[]) activity.roleImage.getTag())[1]).toString(), Toast.LENGTH_SHORT).show();
    }

    // build param
    public MazeMoveAnimListener(MazeActivity oActivity) {
        this.activity = oActivity;
    }
}
