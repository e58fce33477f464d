/*
 * Gathers views without repeats, kept in the order in which they were first added.
 */
package com.elvovia.ad.internal.util;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

/** Holds views put in it, and hands them out. */
public final class ViewCollector<T> {
    private final Set<T> views = new LinkedHashSet<>();

    public void add(@NonNull T view) {
        views.add(view);
    }

    /**
     * Adds them to the caller's set instead of handing out its own, so the caller cannot change
     * this one.
     */
    public void collectViews(@NonNull Set<? super T> out) {
        out.addAll(views);
    }
}
