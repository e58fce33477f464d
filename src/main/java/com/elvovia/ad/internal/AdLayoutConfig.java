/*
 * Holds three values that together place an ad's content in its view: the content's full
 * resolution, the rectangle of it that is shown, and the rectangle of the view. All three are
 * final and must not be null.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.AdResolution;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

/**
 * Places the ad's content in its view: the content's full size, the part of it that is shown
 * (from cropRect's x and y) and the size of the view.
 */
public final class AdLayoutConfig {
    @NonNull
    public final AdResolution contentSize;
    @NonNull
    public final CustomLayoutConfig cropRect;
    @NonNull
    public final CustomLayoutConfig viewRect;

    public AdLayoutConfig(@NonNull AdResolution contentSize, @NonNull CustomLayoutConfig cropRect,
                          @NonNull CustomLayoutConfig viewRect) {
        this.contentSize = contentSize;
        this.cropRect = cropRect;
        this.viewRect = viewRect;
    }
}
