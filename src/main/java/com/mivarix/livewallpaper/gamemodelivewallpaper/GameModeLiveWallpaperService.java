/*
 * Supplies the concrete wallpaper service, whose engines draw through a GameModeRenderer built
 * from the engine's flags.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import android.opengl.GLSurfaceView;

/**
 * 动态壁纸类，继承自BaseLiveWallpaperService
 */
public class GameModeLiveWallpaperService extends BaseLiveWallpaperService {

    @Override
    protected GLSurfaceView.Renderer createRenderer(boolean isPlaying, boolean isPreview) {
        return new GameModeRenderer(this, isPlaying, isPreview);
    }
}
