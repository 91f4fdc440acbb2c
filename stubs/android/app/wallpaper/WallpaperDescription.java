/*
 * Stand-in, on the test class path only: android.app.wallpaper.WallpaperDescription is an SDK 36
 * class that Robolectric 4.18.1's WallpaperManager shadow names, so WallpaperManager cannot load on
 * SDK 35 without it. The shadow only needs the class to exist on the paths this app takes.
 */
package android.app.wallpaper;

/**
 * Declares no members, unlike the Android class, which has accessors and a builder.
 */
public final class WallpaperDescription {
}
