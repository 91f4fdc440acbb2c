/*
 * Connects the wallpaper's timer to its listeners and to the GL view. The renderer calls tick each
 * frame, which advances the one GameTimer, wraps its cycle at GameMode.fadeDuration and hands the
 * timer to each listener's onFrame. play and stop, called from outside, pass true or false to each
 * listener's onStateChanged and then request a frame. As the renderer's Scene, it exposes elapsed,
 * cycle and animation time.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.GameMode;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.Logger;

import java.util.ArrayList;
import java.util.List;

/***
 * Class to manage and control all interaction between the system state and the Game Mode
 * 
 */

public class GameModeController implements Scene {
    private static final String TAG = GameModeController.class.getSimpleName();

    public static interface GameModeListener {

        public abstract void onFrame(GameTimer timer);

        public abstract void onStateChanged(boolean active, GameTimer timer);
    }

    private BaseLiveWallpaperService.GLEngine.WallpaperGLSurfaceView surfaceView;
    private WallpaperRenderer renderer;
    /**
     * Created once in the constructor; the renderer locks on this object for each frame.
     */
    private GameTimer timer;
    /**
     * Called in the order listeners were added.
     */
    private List<GameModeListener> listeners;

    private void dispatchStateChange(boolean active) {
        for (GameModeListener l : listeners) {
            l.onStateChanged(active, timer);
        }
    }

    private void dispatchFrame() {
        for (GameModeListener l : listeners) {
            l.onFrame(timer);
        }
    }

    public GameTimer getTimer() {
        return timer;
    }

    public GameModeController(BaseLiveWallpaperService.GLEngine.WallpaperGLSurfaceView surfaceView, WallpaperRenderer renderer) {
        this.surfaceView = surfaceView;
        this.renderer = renderer;
        this.timer = new GameTimer();

        listeners = new ArrayList<GameModeListener>();
    }

    public void addListener(GameModeListener l) {
        listeners.add(l);
    }

    public long getElapsedTime() {
        return timer.getElapsedTime();
    }

    public long getCycleTime() {
        return timer.getCycleTime();
    }

    /**
     * The curves are sampled on the cycle time.
     */
    public long getAnimationTime() {
        return getCycleTime();
    }

    public void requestRender() {
        surfaceView.requestRender();
    }

    /**
     * The cycle is wrapped before dispatch, so listeners see wrapped time.
     */
    public void tick() {
        timer.tick();
        timer.wrapCycle(GameMode.fadeDuration);
        dispatchFrame();
    }

    /**
     * External source requires this object to start
     */
    public void play() {
        Logger.info(TAG, "play");
        dispatchStateChange(true);
        requestRender();
    }

    /**
     * External source requires this object to stop
     */
    public void stop() {
        Logger.info(TAG, "stop");
        dispatchStateChange(false);
        requestRender();
    }

    /**
     * Status of the timer
     */
    public boolean isActive() {
        // Reports whether the timer runs, not whether play or stop was called last; the renderer
        // keeps requesting frames while it is true.
        return timer.isRunning();
    }

}
