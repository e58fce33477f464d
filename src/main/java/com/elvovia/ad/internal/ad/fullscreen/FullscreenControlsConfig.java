/*
 * Mutable options for the controls bar: which icon set, whether seeking moves the video, the
 * buttons on each side, and the bar's gravity.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import android.view.Gravity;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/** What the playback controls bar holds and where it stands. */
public final class FullscreenControlsConfig {
    /** The icons shipped with the library; else the system's play and pause icons. */
    public boolean useBundledIcons = true;

    /** Whether letting go of the seek bar moves the video. */
    public boolean seekEnabled = true;

    /**
     * The defaults are singleton lists, which cannot be changed; give a new list to change the
     * buttons.
     */
    @Nullable
    public List<ControlButtonType> leftButtons = Collections.singletonList(ControlButtonType.PAUSE_RESUME);

    @Nullable
    public List<ControlButtonSide> rightButtons = Collections.singletonList(ControlButtonSide.SOUND);

    /** The {@link Gravity} at which the bar stands in the view. */
    public int geometry = Gravity.BOTTOM;
}
