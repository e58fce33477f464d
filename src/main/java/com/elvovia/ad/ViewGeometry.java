/*
 * Static helpers that tell whether and where a view shows, and that place a bar in a FrameLayout.
 * from() wraps a Gravity value, resolve() turns it into layout params that span the parent's width
 * and wrap the bar's height, and apply() sets those params on a view; each one's result is the
 * next one's input.
 */
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Geometry of views on screen, and the placement of a bar along one edge of its parent: a bar
 * spans its parent's width, as high as its content, at the gravity that the config gives.
 */
public final class ViewGeometry {
    public final int gravity;

    private ViewGeometry(int gravity) {
        this.gravity = gravity;
    }

    /** A view can be seen while the screen is on and the view and its ancestors are visible. */
    public static boolean isViewable(@NonNull Context context, @NonNull View view) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Both must hold: a shown view on a screen that is off is not viewable, and neither is a
        // hidden view on a lit screen.
        return powerManager.isInteractive() && view.isShown();
    }

    public static int area(@NonNull Rect rect) {
        // The pixels a rect covers: 200 by 100 gives 20000.
        return rect.width() * rect.height();
    }

    public static float zOrder(@NonNull View view) {
        // getZ is elevation plus translationZ; among siblings, the higher value draws on top.
        return view.getZ();
    }

    /** @param gravity a {@link android.view.Gravity} value, such as BOTTOM */
    @NonNull
    public static ViewGeometry from(int gravity) {
        return new ViewGeometry(gravity);
    }

    @NonNull
    public static FrameLayout.LayoutParams resolve(@NonNull ViewGeometry geometry) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, geometry.gravity);
    }

    public static void apply(@NonNull View view, @NonNull FrameLayout.LayoutParams params) {
        view.setLayoutParams(params);
    }
}
