/*
 * The two orientations DisplayHelper reports, with anything not landscape counted as PORTRAIT.
 */
package com.elvovia.ad.internal;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
