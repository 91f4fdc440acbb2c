/*
 * Loads the sprite bitmaps named by an array resource, one GL texture each, and computes how the
 * surface-sized quad and the offset curves are scaled so that the art covers the surface. load
 * must run on the GL thread before prepare, since prepare divides by the art size that load
 * records. GameMode reads widthScale and heightScale when it builds its curves.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper.util;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.mivarix.livewallpaper.gamemodelivewallpaper.R;

/**
 * The sprite art and how it is fitted to the surface. Sprite i is item i of the layout array and
 * reads row i of the KeyframeTables; all sprites share one canvas size.
 */
public class GameModeConfig {
    /** Array resource that lists the sprite drawables. */
    public static int layout = R.array.gamemode_layout;
    /** Zoom of the uv window; 1 shows the window at its computed size. */
    public static float scale = 1f;

    public static int[] sprites;
    /**
     * textureIds[i] is the texture that holds sprites[i].
     */
    public static int[] textureIds;

    /** Scale the surface-sized quad so the art fills the surface keeping its aspect ratio. */
    public static float scaleX = 1f, scaleY = 1f;
    /** Offsets are fractions of the art's shown size: value * width * widthScale. */
    public static float widthScale = 1f, heightScale = 1f;

    /**
     * Taken from the last bitmap decoded; every sprite is expected to share this size.
     */
    private static int artWidth, artHeight;

    /**
     * Decodes every sprite unscaled and uploads it into a texture of its own. Runs on the GL
     * thread.
     */
    public static void load(Context context, int layout, int width, int height) {
        TypedArray list = context.getResources().obtainTypedArray(layout);
        sprites = new int[list.length()];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = list.getResourceId(i, 0);
        }
        list.recycle();

        textureIds = new int[sprites.length];
        glGenTextures(sprites.length, textureIds, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps each bitmap at its stored pixel size instead of scaling it by screen density.
        options.inScaled = false;
        for (int i = 0; i < sprites.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), sprites[i], options);
            artWidth = bitmap.getWidth();
            artHeight = bitmap.getHeight();

            glBindTexture(GL_TEXTURE_2D, textureIds[i]);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D copies the pixels into the texture, so the bitmap can be freed right
            // away.
            bitmap.recycle();
        }
        Logger.info("GameModeConfig", "loaded " + sprites.length + " sprites of " + artWidth + "x" + artHeight);
    }

    /**
     * Fits the art to a width x height surface: it covers the surface, cropping what overflows.
     */
    public static void prepare(int width, int height) {
        // The larger ratio makes the art cover both axes. Example, 1080x1920 art on a 1920x1080
        // surface: fit = max(1.778, 0.5625) = 1.778, scaleX = 1.0 and scaleY = 3.16, so the art is
        // shown at 1920x3413 and keeps its 9:16 shape.
        float fit = Math.max((float) width / artWidth, (float) height / artHeight);
        scaleX = artWidth * fit / width;
        scaleY = artHeight * fit / height;
        widthScale = scaleX;
        heightScale = scaleY;
    }
}
