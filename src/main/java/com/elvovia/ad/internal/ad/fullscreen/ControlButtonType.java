/*
 * The buttons that FullscreenControlsConfig can list in leftButtons.
 */
package com.elvovia.ad.internal.ad.fullscreen;

/** The buttons of the controls bar's left side. */
public enum ControlButtonType {
    PAUSE_RESUME,
    TOGGLE_SOUND
}
