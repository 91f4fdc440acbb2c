/*
 * Draws the game-mode wallpaper as sprites and drives its state changes on the GL thread.
 * onSurfaceChanged sets an orthographic projection the size of the surface and a centred texture
 * rectangle; on its first call it loads the layout and creates the GameMode in its initial state
 * plus the SpriteRenderer, and later calls resize them. Each onDrawFrame, under the scene's timer
 * lock, ticks the scene, draws, then consumes the shared turn-off flag or stops the timer when an
 * animation has finished, and requests another frame while the timer runs.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import android.content.Context;
import android.opengl.Matrix;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.GameMode;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.GameModeConfig;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.Logger;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.ShaderProgram;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameModeRenderer extends WallpaperRenderer {
    private SpriteRenderer spriteRenderer;

    /**
     * Centred rectangle in texture space around 0.5, recomputed on each surface change.
     */
    public static float uvLeft;
    public static float uvBottom;
    public static float uvRight;
    public static float uvTop;

    private String initialState;
    private boolean forceDraw;

    public GameModeRenderer(Context context, boolean isPlaying, boolean isPreview) {
        super(context);
        // Playing in preview starts "on", playing on the home screen starts "breathing", and not
        // playing starts "off".
        String state = isPlaying ? (isPreview ? "game mode on" : "game mode breathing") : "game mode off";
        Logger.info("GameModeLiveWallpaperRenderer", "Begin State = " + state + " ,turn on = " + isPlaying + " ,preview = " + isPreview);

        if (GameMode.turnOffRequested) {
            Logger.info("GameModeLiveWallpaperRenderer", "Setting the parameter sIsTurnOffStart to FALSE at beginning to avoid setting wrong "
                    + "value at wrong time.");
        }
        // The flag is static and shared, so it is cleared here to keep a turn-off raised for an
        // earlier renderer from affecting this one.
        GameMode.turnOffRequested = false;

        initialState = state;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Sanity...
        if (scene == null) {
            return;
        }

        // Holds the shared timer for the whole frame, so code locking the same timer cannot
        // interleave with tick and the state checks.
        synchronized (scene.getTimer()) {
            super.onDrawFrame(gl);

            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1, 0.0f);

            Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

            // Ticked before drawing, so sprites use this frame's time and listeners have already
            // advanced the state.
            scene.tick();

            spriteRenderer.draw(viewProjectionMatrix, scene);

            if (forceDraw) {
                forceDraw = false;
                Logger.debug("GameModeLiveWallpaperRenderer", "Force drawing again to avoid black screen conditions.");
            }

            // Breathing and turn-off transitions.
            if (gameMode.getModeName().equals("game mode on")) {
                // turnOffRequested is raised by onStateChanged(false). It is consumed here only
                // once.
                if (GameMode.turnOffRequested) {
                    // The timer is stopped before switching to off, and the flag is cleared so
                    // each request is consumed once.
                    scene.getTimer().stop();
                    gameMode.changeState("game mode off", scene.getTimer());
                    GameMode.turnOffRequested = false;
                }
            } else if (gameMode.getModeName().equals("game mode breathing")) {
                if (GameMode.turnOffRequested) {
                    scene.getTimer().stop();
                    gameMode.changeState("game mode off", scene.getTimer());
                    GameMode.turnOffRequested = false;
                } else if (!gameMode.isBreathingEnabled()) {
                    // Breathing is disabled by the engine at 5500 ms; stopping the timer then ends
                    // the frame requests below.
                    scene.getTimer().stop();
                }
            } else if (gameMode.getModeName().equals("game mode off")) {
                if (GameMode.wasTurnedOff) {
                    // After a 2500 ms turn-off fade the timer stops and wasTurnedOff is cleared.
                    if (scene.getElapsedTime() >= 2500) {
                        scene.getTimer().stop();
                        GameMode.wasTurnedOff = false;
                    }
                }
            }

            if (scene.isActive()) {
                // Keep requesting frames while the timer is running.
                scene.requestRender();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        Logger.info("GameModeLiveWallpaperRenderer", "onSurfaceChanged width: " + width + " height: " + height);

        // Example with GameModeConfig.scale taken as 1: 1080x1920 gives hypot about 2202.9,
        // scaledWidth about 0.245 and scaledHeight about 0.436, so uvLeft 0.377, uvRight 0.623,
        // uvBottom 0.282, uvTop 0.718; landscape swaps the two extents.
        final float rate = 0.5f;
        float hypot = (float) Math.hypot(width, height);
        float scaledWidth = rate / GameModeConfig.scale * width / hypot;
        float scaledHeight = rate / GameModeConfig.scale * height / hypot;
        if (width < height) {
            uvLeft = 0.5f - scaledWidth / 2;
            uvBottom = 0.5f - scaledHeight / 2;
            uvRight = 0.5f + scaledWidth / 2;
            uvTop = 0.5f + scaledHeight / 2;
        } else {
            uvLeft = 0.5f - scaledHeight / 2;
            uvBottom = 0.5f - scaledWidth / 2;
            uvRight = 0.5f + scaledHeight / 2;
            uvTop = 0.5f + scaledWidth / 2;
        }

        // orthoM rejects equal bounds, so a zero-sized surface stops here after only the texture
        // bounds are set.
        if (width == 0 || height == 0) {
            return;
        }
        // set an orthographic projection centred on the surface
        Matrix.orthoM(projectionMatrix, 0, -width / 2, width / 2, -height / 2, height / 2, nearPlane, farPlane);
        // State is built once per renderer; the timer starts unless the initial state is off.
        if (spriteRenderer == null) {
            GameModeConfig.load(context, GameModeConfig.layout, width, height);
            GameModeConfig.prepare(width, height);
            SpriteConfig[] itemConfigs = new SpriteConfig[GameModeConfig.sprites.length];

            for (int i = 0; i < itemConfigs.length; i++) {
                // Each sprite starts at the full surface with texture range 0 to 1 and its own
                // index.
                itemConfigs[i] = new SpriteConfig(0, 0f, 0f, width, height, 0f, 1f, 0f, 1f, i);
            }
            gameMode = new GameMode(itemConfigs);
            gameMode.changeState(initialState, scene.getTimer());
            if (!initialState.equals("game mode off")) {
                scene.getTimer().start();
            }
            spriteRenderer = new SpriteRenderer(itemConfigs);
        } else {
            GameModeConfig.prepare(width, height);
            gameMode.setSize(width, height);
            spriteRenderer.updateItems(gameMode.getSpriteConfigs());
        }

        // Request one more frame shortly after the surface has changed.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                forceDraw = true;
                Logger.info("GameModeLiveWallpaperRenderer", "Force drawing again to avoid black screen conditions: mIsForceDraw = true");
                scene.requestRender();
            }
        }.start();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        Logger.info("GameModeLiveWallpaperRenderer", "onSurfaceCreated");
        // Runs for every new GL context, so the shader program is rebuilt whenever the context is
        // recreated.
        ShaderProgram.create();
    }
}
