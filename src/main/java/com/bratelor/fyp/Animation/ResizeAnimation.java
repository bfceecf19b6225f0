package com.bratelor.fyp.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a view from fromHeight to toHeight when expand is true, and closes it from toHeight back
 * to fromHeight when it is false.
 */
public class ResizeAnimation extends Animation {

    private View view;
    private int fromHeight;
    private int toHeight;
    private boolean expand;

    public ResizeAnimation(View view, int fromHeight, int toHeight, boolean expand) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        this.expand = expand;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int change = (int) ((toHeight - fromHeight) * interpolatedTime);
        view.getLayoutParams().height = expand ? fromHeight + change : toHeight - change;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
