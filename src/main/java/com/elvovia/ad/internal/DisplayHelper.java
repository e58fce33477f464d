/*
 * Reads the screen through the context's resources on every call and caches nothing, so a rotation
 * or density change shows in the next read.
 */
package com.elvovia.ad.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/** The screen that the context shows on: its orientation, size and density. */
public class DisplayHelper {
    @NonNull
    private final Context context;

    public DisplayHelper(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Orientation getOrientation() {
        // Any orientation other than landscape, undefined included, is reported as PORTRAIT.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * metrics().density);
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }
}
