/*
 * Sets up GL state for a GLSurfaceView render loop. onSurfaceCreated fixes the clear colour, depth
 * test, blending and back-face culling. onSurfaceChanged matches the viewport to the new surface
 * size and zeroes the three 4x4 matrices.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.GameMode;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer {
    protected static float nearPlane = 1, farPlane = 1000;
    protected final float[] projectionMatrix = new float[16];
    protected final float[] viewMatrix = new float[16];
    protected final float[] viewProjectionMatrix = new float[16];
    protected Scene scene;
    protected GameMode gameMode;
    protected Context context;

    public WallpaperRenderer(Context context) {
        this.context = context;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.log("WallpaperRenderer", "onSurfaceChanged width: " + width + " height: " + height);

        glViewport(0, 0, width, height);

        // All three matrices are zeroed on every surface change.
        for (int i = 0; i < 16; i++) {
            projectionMatrix[i] = 0f;
            viewMatrix[i] = 0f;
            viewProjectionMatrix[i] = 0f;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.log("WallpaperRenderer", "onSurfaceCreated");

        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        glEnable(GL_DEPTH_TEST);
        glEnable(GL_BLEND);
        // With back faces culled, a quad shows only when its triangles are wound front-facing
        // toward the camera.
        glEnable(GL_CULL_FACE);
        glCullFace(GL_BACK);

        // The source colour is added without scaling by its alpha, which is the blend for
        // premultiplied-alpha colours.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);

        // LEQUAL lets a fragment at the same depth as one already drawn still pass, so equal-z
        // sprites overlay in draw order.
        glDepthFunc(GL_LEQUAL);
    }
}
