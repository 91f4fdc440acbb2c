package com.mivarix.livewallpaper.gamemodelivewallpaper;

import static android.opengl.GLES20.*;

import com.mivarix.livewallpaper.gamemodelivewallpaper.util.ShaderProgram;

/**
 * Draws an array of {@link SpriteItem}s with the {@link ShaderProgram}.
 * The renderer owns a list of sprites and iterates them each frame to issue draw calls.
 * {@link #updateItems(SpriteConfig[])} rebuilds the sprites from new configurations.
 */
public class SpriteRenderer {
    private SpriteItem[] items;

    public SpriteRenderer(SpriteConfig[] itemConfigs) {
        int amount = itemConfigs.length;
        this.items = new SpriteItem[amount];
        for (int i = 0; i < amount; i++) {
            this.items[i] = new SpriteItem(itemConfigs[i]);
        }
    }

    /**
     * Color and depth are cleared once per frame, then sprites draw in array order. Each sprite's
     * texture is bound to unit 0 before its draw.
     */
    public void draw(float[] viewProjectionMatrix, Scene scene) {
        glUseProgram(ShaderProgram.programId);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        for (int i = 0; i < items.length; i++) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, items[i].textureId);
            items[i].draw(viewProjectionMatrix, scene);
        }
    }

    /**
     * Writes into the existing array, so passing more configs than at construction throws
     * ArrayIndexOutOfBoundsException. Passing fewer keeps the trailing items.
     */
    public void updateItems(SpriteConfig[] itemConfigs) {
        for (int i = 0; i < itemConfigs.length; i++) {
            this.items[i] = new SpriteItem(itemConfigs[i]);
        }
    }

}
