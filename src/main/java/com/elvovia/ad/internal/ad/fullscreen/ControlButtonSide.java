/*
 * The buttons that FullscreenControlsConfig can list in rightButtons.
 */
package com.elvovia.ad.internal.ad.fullscreen;

/** The buttons of the controls bar's right side. */
public enum ControlButtonSide {
    PLAY_PAUSE,
    SOUND
}
