/*
 * Hosts an OpenGL ES 2 scene as a live wallpaper. Each engine builds a GLSurfaceView that draws
 * into the engine's own surface holder, asks the subclass for a renderer seeded from a global
 * game-mode setting, and puts a GameModeController between the view and the renderer. A content
 * observer on the global settings is registered when the engine first becomes visible with GL set
 * up, and it turns setting changes into controller play or stop calls. The engine also listens to
 * the controller: onStateChanged starts "game mode on" or raises the turn-off flag, and onFrame
 * moves timed states along. Visibility changes save or reset timer state around screen-off and
 * rotation.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.database.ContentObserver;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.GameMode;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.Logger;

/**
 * Base live wallpaper service class to handle the GLSurfaceView.
 * 
 */
public abstract class BaseLiveWallpaperService extends WallpaperService {

    /**
     * The result is cast to WallpaperRenderer in onCreate, so subclasses must return that type;
     * isPlaying is true only when the global setting reads 1.
     */
    protected abstract GLSurfaceView.Renderer createRenderer(boolean isPlaying, boolean isPreview);

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    /**
     * Implementation of wallpaper engine with GLSurfaceView
     */
    public class GLEngine extends Engine implements GameModeController.GameModeListener {

        /**
         * GL view that renders into the wallpaper engine's surface rather than a window of its
         * own.
         */
        public class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            /**
             * The view is never attached to a window, so onDestroy calls this to get the GL
             * teardown that detaching would normally trigger.
             */
            public void release() {
                // Destroy the GL context if onDetachedFromWindow
                super.onDetachedFromWindow();
                Logger.info("WallpaperGLSurfaceView", "onDestroy");
            }

            /**
             * GLSurfaceView creates its EGL surface through this holder, so returning the engine's
             * holder makes frames land on the wallpaper.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

        }

        /**
         * Always created in onCreate; controller and renderer stay null when the device lacks ES
         * 2.
         */
        private WallpaperGLSurfaceView glView;
        private GameModeController controller;
        private WallpaperRenderer renderer;

        public GLEngine() {
            super();
        }

        /**
         * Must run before setRenderer, which starts the GL thread; GLSurfaceView rejects this call
         * afterwards.
         */
        protected void setEglVersion(int version) {
            glView.setEGLContextClientVersion(version);
        }

        protected void setPreserveContext(boolean preserve) {
            glView.setPreserveEGLContextOnPause(preserve);
        }

        /**
         * glReady gates onVisibilityChanged, so renderer and controller are touched only once they
         * exist.
         */
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            glView.setRenderer(renderer);
            glReady = true;
        }

        private boolean glReady;
        private boolean visible;
        private int rotation;
        /**
         * True after the observer stopped the controller, false after it played it; read when the
         * wallpaper becomes visible again.
         */
        private boolean stopped;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Logger.info("GLEngine", "onCreate");
            super.onCreate(surfaceHolder);

            final ActivityManager activityManager =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo =
                    activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES
            // 2.0.
            boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

            glView = new WallpaperGLSurfaceView(BaseLiveWallpaperService.this);
            if (supportsEs2) {
                setEglVersion(2);
                setPreserveContext(true);
                // An absent setting reads as -1; only 1 counts as playing, so absent or 0 start in
                // the off state.
                int state = Settings.Global.getInt(getContentResolver(), "asus_gamemode", -1);

                renderer = (WallpaperRenderer) createRenderer(state == 1, isPreview());
                controller = new GameModeController(glView, renderer);
                controller.addListener(this);
                // The scene is set before setRenderer so the GL thread's first frame finds it; the
                // renderer skips drawing while it is null.
                renderer.setScene(controller);
                setRenderer(renderer);
            }
        }

        /**
         * Keeps repeated visibility changes from registering the same observer twice.
         */
        private boolean observerRegistered;

        private void registerObserver(Context context) {
            if (!observerRegistered) {
                // Watches every global setting with descendants, so onChange fires for unrelated
                // changes too and rereads the value each time.
                context.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, observer);
                observerRegistered = true;
                Logger.debug("GLEngine", "GameModeObserver register");
            }
        }

        private void unregisterObserver(Context context) {
            if (observerRegistered) {
                context.getContentResolver().unregisterContentObserver(observer);
                observerRegistered = false;
                Logger.debug("GLEngine", "GameModeObserver unregister");
            }
        }

        /**
         * Bound to the main looper, so onChange runs on the main thread, not the GL thread.
         */
        private ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override  
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }  

            @Override  
            public void onChange(boolean selfChange) {
                // The game mode is created on the GL thread at the first surface change, so events
                // arriving before that are logged and dropped.
                if ((renderer != null) && (renderer.getGameMode() != null)) {
                    int state = Settings.Global.getInt(getContentResolver(), "asus_gamemode", -1);
                    Logger.info("GLEngine", "ContentObserver change state: " + (state == 1 ? "Game Mode On" : "Game Mode Off"));

                    // Example: state 0 while visible in "game mode on" stops; while visible and
                    // already off, nothing happens; while hidden it always stops. State 1 mirrors
                    // this toward play.
                    if ((state == 0) && (!visible || !renderer.getGameMode().getModeName().equals("game mode off"))) {
                        controller.stop();
                        stopped = true;
                    } else if ((state == 1) && (!visible || renderer.getGameMode().getModeName().equals("game mode off"))) {
                        controller.play();
                        stopped = false;
                    }
                } else {
                    Logger.error("GLEngine", "ContentObserver change state fail, because mWallpaperRenderer is null or mGameModeController is null.");
                }
            }
        };

        @Override
        public void onDestroy() {
            // The observer is removed before the view's GL teardown, so no setting change reaches
            // a released view.
            unregisterObserver(BaseLiveWallpaperService.this);
            glView.release();
            super.onDestroy();
            Logger.info("GLEngine", "onDestroy");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // False when ES 2 is unsupported; then renderer is null and every branch below is
            // skipped.
            if (glReady) {
                Logger.info("GLEngine", "onVisibilityChanged: visible= " + visible + " ,preview= " + isPreview());

                this.visible = visible;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (visible) {
                    registerObserver(BaseLiveWallpaperService.this);

                    // Frames come only from requestRender, which the renderer keeps issuing while
                    // the timer runs.
                    glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    // Captured on showing and compared on hiding to set rotationChanged.
                    rotation = wm.getDefaultDisplay().getRotation();

                    if (renderer.getGameMode() != null) {
                        if (stopped && !renderer.getGameMode().getModeName().equals("game mode off")) {
                            // Example: a cycle time of 3700 ms saves 3700 % 2500 = 1200 ms.
                            renderer.getGameMode().setSavedTime(controller.getCycleTime() % 2500L);
                        } else {
                            if (!stopped && renderer.getGameMode().getModeName().equals("game mode breathing") && !rotationChanged) {
                                // Breathing resumes 500 ms after showing, unless the display
                                // rotated while hidden; the handler uses the looper of the thread
                                // running this callback.
                                new Handler().postDelayed(new Runnable() {  
                                    @Override  
                                    public void run() {
                                        renderer.getGameMode().setBreathing(true, controller.getTimer());
                                        glView.requestRender();
                                    }  
                                }, 500);
                            }
                        }
                    }
                } else {
                    // Example: shown at rotation 0 and hidden at rotation 1 gives true, which
                    // skips both the timer reset below and the breathing restart on the next show.
                    rotationChanged = rotation != wm.getDefaultDisplay().getRotation();
                    if (renderer.getGameMode() != null && renderer.getGameMode().getModeName().equals("game mode breathing")
                            && !rotationChanged) {
                        // Hiding in breathing without rotation stops, resets and zeroes the
                        // running timer, so breathing restarts from zero next time.
                        if (controller.isActive()) {
                            controller.getTimer().stop();
                            controller.getTimer().reset();
                            controller.getTimer().setCycleTime(0);
                        }
                    }
                }
            }
        }

        private boolean rotationChanged;

        /**
         * Runs on the GL thread from controller.tick inside the renderer's timer lock. Thresholds:
         * "on" turns to breathing at 2500 ms elapsed, breathing is switched off at 5500 ms, and
         * after a turn-off elapsed and cycle time are held at 2500.
         */
        @Override
        public void onFrame(GameTimer timer) {
            if (renderer.getGameMode().getModeName().equals("game mode on")) {
                if (timer.getElapsedTime() >= 2500) {
                    renderer.getGameMode().changeState("game mode breathing", timer);
                }
            } else if (renderer.getGameMode().getModeName().equals("game mode breathing")) {
                if (timer.getElapsedTime() >= 5500 && renderer.getGameMode().isBreathingEnabled()) {
                    renderer.getGameMode().setBreathing(false, timer);
                }
            } else if (renderer.getGameMode().getModeName().equals("game mode off")) {
                if (timer.getElapsedTime() >= 2500 && GameMode.wasTurnedOff) {
                    timer.setElapsedTime(2500);
                    timer.setCycleTime(2500);
                }
            }
        }

        /**
         * Active starts "game mode on" at once. Inactive only raises turnOffRequested, which the
         * renderer turns into "game mode off" on its next frame.
         */
        @Override
        public void onStateChanged(boolean active, GameTimer timer) {
            if (active) {
                // Clears a pending turn-off so a stop quickly followed by play does not turn the
                // mode off on the next frame.
                if (GameMode.turnOffRequested) {
                    GameMode.turnOffRequested = false;
                }

                renderer.getGameMode().changeState("game mode on", timer);
            } else {
                GameMode.turnOffRequested = true;
            }
        }
    }
}
