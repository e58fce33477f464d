/*
 * Tracks the native-ad loaders this object starts and keeps their listeners in step. Each request
 * creates a new ab bound to the context and to this object, adds it to c, hands it the stored
 * listener for its request kind plus d, and then starts it. Setting a listener stores it and
 * passes it to every tracked loader, so loaders already started also see the change. All access to
 * c and the listener fields happens under the lock a.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.impl.aoa;
import com.yandex.mobile.ads.impl.es;

import java.util.ArrayList;
import java.util.List;

final class z_2 implements ac {
    /**
     * Lock object; every method below holds it while reading or changing c or the listener fields.
     */
    @NonNull
    private final Object a = new Object();
    @NonNull
    private final Context b;
    @Nullable
    private NativeBulkAdLoadListener f;
    @Nullable
    private NativeAdLoadListener e;
    @Nullable
    private SliderAdLoadListener g;
    @Nullable
    private c_2 d;
    @NonNull
    private final List<ab> c;

    z_2(@NonNull final Context context) {
        this.b = context;
        this.c = new ArrayList<>();
    }

    /**
     * Overrides ac and removes one loader under the lock, so removal cannot interleave with the
     * loops over c below.
     */
    @Override
    public final void a(@NonNull final ab adLoader) {
        synchronized (this.a) {
            c.remove(adLoader);
        }
    }

    /**
     * Null is allowed and is forwarded to every tracked loader as well.
     */
    final void a(@Nullable final NativeAdLoadListener adListener) {
        synchronized (this.a) {
            this.e = adListener;
            for (ab adLoader : c) {
                adLoader.a(this.e);
            }
        }
    }

    final void a(final NativeBulkAdLoadListener bulkAdListener) {
        synchronized (this.a) {
            this.f = bulkAdListener;
            for (ab adLoader : c) {
                adLoader.a(this.f);
            }
        }
    }

    public final void a(@Nullable final SliderAdLoadListener sliderAdListener) {
        synchronized (this.a) {
            this.g = sliderAdListener;
            for (ab adLoader : c) {
                adLoader.a(this.g);
            }
        }
    }

    /**
     * Single-ad request: the new loader gets e, while the adPartCount variant below gets the bulk
     * listener f and b gets the slider listener g.
     */
    final void a(
            @NonNull final NativeAdRequestConfiguration configuration,
            @NonNull final com.yandex.mobile.ads.impl.ad adRequestData,
            @NonNull final com.yandex.mobile.ads.impl.ae adRequestOptions,
            @NonNull final es<aoa> responseListener) {
        synchronized (this.a) {
            final ab adLoader = new ab(this.b, this);
            c.add(adLoader);
            adLoader.a(this.e);
            adLoader.a(this.d);
            adLoader.a(configuration, adRequestData, adRequestOptions, responseListener);
        }
    }

    final void a(
            @NonNull final NativeAdRequestConfiguration configuration,
            @NonNull final com.yandex.mobile.ads.impl.ad adRequestData,
            @NonNull final com.yandex.mobile.ads.impl.ae adRequestOptions,
            @NonNull final es<aoa> responseListener,
            final int adPartCount) {
        synchronized (this.a) {
            final ab adLoader = new ab(this.b, this);
            c.add(adLoader);
            adLoader.a(this.f);
            adLoader.a(this.d);
            adLoader.a(configuration, adRequestData, adRequestOptions, responseListener, adPartCount);
        }
    }

    final void b(
            @NonNull final NativeAdRequestConfiguration configuration,
            @NonNull final com.yandex.mobile.ads.impl.ad adRequestData,
            @NonNull final com.yandex.mobile.ads.impl.ae adRequestOptions,
            @NonNull final es<aoa> responseListener) {
        synchronized (this.a) {
            final ab adLoader = new ab(this.b, this);
            c.add(adLoader);
            adLoader.a(this.g);
            adLoader.a(this.d);
            adLoader.a(configuration, adRequestData, adRequestOptions, responseListener);
        }
    }

    // control

    final void a() {
        // Calls b() on every tracked loader, then empties c, so later listener changes reach only
        // loaders started after this call.
        synchronized (this.a) {
            for (ab adLoader : this.c) {
                adLoader.b();
            }
            this.c.clear();
        }
    }
}
