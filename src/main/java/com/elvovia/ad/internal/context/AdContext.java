/*
 * Bundles what a view needs about its ad: the video's path with its content resolution, and the
 * view's options. Both parts are fixed at construction. The full-screen view reads the path when
 * it prepares and the resolution for its content size.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.AdResolution;

/** The ad that a view shows, and how the view treats it. */
public final class AdContext {
    @NonNull
    public final Ad ad;
    @NonNull
    public final Config config;

    public AdContext(@NonNull Ad ad, @NonNull Config config) {
        this.ad = ad;
        this.config = config;
    }

    public static final class Ad {
        /** The path of the ad's video file. */
        @NonNull
        public final String videoPath;
        @NonNull
        public final AdResolution resolution;

        public Ad(@NonNull String videoPath, @NonNull AdResolution resolution) {
            this.videoPath = videoPath;
            this.resolution = resolution;
        }
    }

    public static final class Config {
        /** The visible ratio ignores covering views and scale when true. */
        public final boolean simpleVisibilityCheck;

        public Config(boolean simpleVisibilityCheck) {
            this.simpleVisibilityCheck = simpleVisibilityCheck;
        }
    }
}
