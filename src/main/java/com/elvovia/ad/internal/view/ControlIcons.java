/*
 * Holds the control icons as shared bitmaps, all eight decoded together when the class is first
 * used. As each icon is one instance, code can tell which icon a bitmap is by comparing it to
 * these fields by identity, as Example's iconName does.
 */
package com.elvovia.ad.internal.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** The icons of the playback controls, decoded from the PNG files beside this class. */
public final class ControlIcons {
    public static final Bitmap pause = load("pause");
    public static final Bitmap play = load("play");
    public static final Bitmap replay = load("replay");
    public static final Bitmap soundOn = load("sound_on");
    public static final Bitmap soundOff = load("sound_off");
    public static final Bitmap defaultReplay = load("default_replay");
    public static final Bitmap defaultSoundOn = load("default_sound_on");
    public static final Bitmap defaultSoundOff = load("default_sound_off");

    private ControlIcons() {
    }

    private static Bitmap load(String name) {
        // try-with-resources closes the stream; a read error becomes IllegalStateException, which
        // during static initialisation surfaces as ExceptionInInitializerError and leaves the
        // class unusable.
        try (InputStream in = ControlIcons.class.getResourceAsStream(name + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the icon " + name, e);
        }
    }
}
