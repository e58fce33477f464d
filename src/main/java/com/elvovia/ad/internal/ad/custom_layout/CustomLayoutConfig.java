/*
 * A rectangle fixed at construction and compared by value, so two with the same four numbers are
 * equal and hash alike.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import androidx.annotation.Nullable;

/** A rectangle of the ad's content, in the pixels of its resolution. */
public final class CustomLayoutConfig {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public CustomLayoutConfig(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // False for null too, since instanceof fails on it, and for any other type.
        if (!(o instanceof CustomLayoutConfig)) {
            return false;
        }
        CustomLayoutConfig other = (CustomLayoutConfig) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // For 1, 2, 3, 4 this gives ((31 + 2) × 31 + 3) × 31 + 4 = 31810; large values wrap in int
        // arithmetic, which a hash allows.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
