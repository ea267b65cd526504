/*
 * Stand-in for android.app.wallpaper.WallpaperDescription (API 36), which android-all 15 does not
 * hold but Robolectric's WallpaperManager shadow names in its methods; without it WallpaperManager
 * cannot load under Robolectric. Nothing calls it.
 */
package android.app.wallpaper;

/**
 * A wallpaper's description; only its name is needed.
 */
public final class WallpaperDescription {
}
