/*
 * Drives SetLiveWallpaperActivity and the settings About dialog through LiveWallpaperHost. It
 * checks the resulting wallpaper component, the entries logged under GameMode_SetLiveWallpaper,
 * and the dialog text.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.util.Log;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Setting the wallpaper and the About dialog: the activities as other apps and the wallpaper picker
 * start them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the entries under that tag at the given Log level, across the whole test.
     */
    private long logged(int level) {
        return ShadowLog.getLogsForTag("GameMode_SetLiveWallpaper").stream().filter(item -> item.type == level).count();
    }

    @Test
    public void setsThisWallpaperClearsTheLockScreenUnlessToldNotAndFinishes() {
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // Null sends no clear-lock extra; the activity sets this wallpaper and finishes.
        assertTrue(LiveWallpaperHost.launchSetWallpaper(null).isFinishing());
        assertEquals(new ComponentName(app, GameModeLiveWallpaperService.class),
                WallpaperManager.getInstance(app).getWallpaperInfo().getComponent());
        assertEquals(1, logged(Log.INFO));

        LiveWallpaperHost.launchSetWallpaper(false);
        // Still one: a second launch with the extra set to false adds no INFO entry.
        assertEquals(1, logged(Log.INFO));
    }

    @Test
    public void withoutThePermissionTheFailureIsLoggedAndNothingIsSet() {
        LiveWallpaperHost.launchSetWallpaper(null);
        // Without SET_WALLPAPER_COMPONENT a warning is logged, there is no INFO entry, and no
        // wallpaper is set.
        assertEquals(1, logged(Log.WARN));
        assertEquals(0, logged(Log.INFO));
        assertNull(WallpaperManager.getInstance(app).getWallpaperInfo());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AlertDialog dialog = LiveWallpaperHost.openAbout();
        assertEquals("Game Mode Live Wallpaper", shadowOf(dialog).getTitle());
        // Reads the text of the version view inside the dialog's layout.
        assertEquals("Version 1.0.1", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
    }
}
