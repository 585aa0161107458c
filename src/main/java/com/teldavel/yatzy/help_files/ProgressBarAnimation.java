/*
 * Animates a ProgressBar from one value to another by setting its progress on each animation
 * frame. Duration and interpolator are set on the Animation before it is started on a view.
 */
package com.teldavel.yatzy.help_files;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/*
* Class for animation for progressbar
* */
public class ProgressBarAnimation extends Animation {
    private final ProgressBar progressBar;
    private final float from;
    private final float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear interpolation: from 20 to 80 at interpolatedTime 0.5 gives 50. The int cast
        // truncates, so 50.9 becomes 50.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
