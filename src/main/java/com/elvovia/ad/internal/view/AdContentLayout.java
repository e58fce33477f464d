/*
 * A FrameLayout that gives every child it receives one shared layout params object.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/** Holds the ad's content; every child gets {@link #childLayoutParams}. */
public class AdContentLayout extends FrameLayout {
    @NonNull
    public FrameLayout.LayoutParams childLayoutParams;

    public AdContentLayout(@NonNull Context context, @NonNull FrameLayout.LayoutParams childLayoutParams) {
        super(context);
        this.childLayoutParams = childLayoutParams;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every ViewGroup addView overload ends here, so the caller's params are always dropped;
        // since children share one object, changing it affects all of them, while assigning a new
        // one to the field affects only later children.
        super.addView(child, index, childLayoutParams);
    }
}
