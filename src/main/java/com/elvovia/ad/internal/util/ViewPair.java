/*
 * A pair fixed at construction; the full-screen view reads first as the control and second as its
 * ImageView.
 */
package com.elvovia.ad.internal.util;

/** A control and the view that shows it. */
public final class ViewPair<A, B> {
    public final A first;
    public final B second;

    private ViewPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> ViewPair<A, B> of(A first, B second) {
        return new ViewPair<>(first, second);
    }
}
