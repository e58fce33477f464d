/*
 * Width and height fixed at construction; the full-screen view reports them as its content size.
 */
package com.elvovia.ad.internal.ad;

/** The size of the ad's content, in its own pixels. */
public final class AdResolution {
    public final int width;
    public final int height;

    public AdResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
