/*
 * Animates a LinearLayout child's weight linearly from the weight it had when the animation was
 * built to a target weight.
 */
package com.bratelor.fyp.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Moves the weight of a LinearLayout child from its current value to targetWeight.
 */
public class WeightScaleAnimation extends Animation {

    private View view;
    private float startWeight;
    private float targetWeight;

    public WeightScaleAnimation(View view, float targetWeight) {
        this.view = view;
        // Captured once here, so the animation starts from the weight at construction time, not at
        // start. The view's layout params must be LinearLayout.LayoutParams.
        this.startWeight = ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        this.targetWeight = targetWeight;
    }

    /**
     * With start 1, target 3 and interpolatedTime 0.5: 1 + 2 × 0.5 = 2.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight =
                startWeight + (targetWeight - startWeight) * interpolatedTime;
        // Changing the weight alone does not move the view; the new layout pass applies it.
        view.requestLayout();
    }

    /**
     * Tells the animation framework that the view's bounds change each frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
