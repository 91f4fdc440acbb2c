/*
 * Sets this package's GameModeLiveWallpaperService as the wallpaper through a reflective
 * setWallpaperComponent call, then clears the lock-screen wallpaper unless the launching intent
 * turns that off. Any exception, including a failed lookup, skips the lock clear and is only
 * logged. The activity closes itself on its first resume.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mivarix.livewallpaper.gamemodelivewallpaper.util.Logger;

import java.lang.reflect.Method;

/**
 * Proxy activity which sets this app's live wallpaper service as the
 * wallpaper and clears the lock screen wallpaper.
 */
public class SetLiveWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
            Method setWallpaperComponent = WallpaperManager.class.getMethod("setWallpaperComponent", ComponentName.class);
            setWallpaperComponent.invoke(manager,
                    new ComponentName(this.getPackageName(), GameModeLiveWallpaperService.class.getName()));

            final Intent intent = getIntent();
            // The extra defaults to true, so an intent without it clears the lock screen.
            if (intent != null && intent.getBooleanExtra("extra.key.clear.lock", true)) {
                manager.clear(WallpaperManager.FLAG_LOCK);
                Logger.info("GameMode_SetLiveWallpaper", "Clear lock screen by GameModeLiveWallpaper");
            }
        } catch (Exception e) {
            Log.w("GameMode_SetLiveWallpaper", "msg...: \n" + Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing on first resume leaves no visible screen.
        finish();
    }

}
