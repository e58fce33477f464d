/*
 * Four mutable ratios, a scale and a height share for each orientation; nothing here checks their
 * range.
 */
package com.elvovia.ad.internal.ad.fullscreen;

/** The share of the screen height that the controls take, for each orientation. */
public final class ControlSizeRatios {
    public double portraitScale;
    public double portraitHeightRatio;
    public double landscapeScale;
    public double landscapeHeightRatio;
}
