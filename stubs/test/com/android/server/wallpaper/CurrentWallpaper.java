/*
 * Stand-in for the wallpaper service's answer to WallpaperManager.getDrawable(), which Robolectric
 * leaves unanswered (always null): it gives the home-screen wallpaper last set through the
 * manager, as Robolectric's own WallpaperManager shadow keeps it.
 */
package com.android.server.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The current wallpaper as a drawable, or null while none has been set (Robolectric holds no
 * default wallpaper).
 */
@Implements(WallpaperManager.class)
public class CurrentWallpaper extends ShadowWallpaperManager {
    @Implementation
    protected Drawable getDrawable() {
        Bitmap current = getBitmap(WallpaperManager.FLAG_SYSTEM);
        return current == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), current);
    }
}
