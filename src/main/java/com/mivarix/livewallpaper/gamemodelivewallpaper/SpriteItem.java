package com.mivarix.livewallpaper.gamemodelivewallpaper;

import com.mivarix.livewallpaper.gamemodelivewallpaper.util.GameModeConfig;

/**
 * Holds the mesh and draw parameters of a single drawable sprite in the wallpaper scene.
 * Each {@code SpriteItem} encapsulates one {@link Quad} plus the texture it should be bound to,
 * the world-space position of the quad and a reference to the {@link SpriteConfig} describing
 * how the quad should animate over time. {@link #draw(float[], Scene)} samples the curve values
 * and forwards the results to the quad.
 */
public class SpriteItem {
    private Quad quadMesh;
    private float[] matrix = new float[16];
    public int textureId;
    private float posX;
    private float posY;
    private float posZ;
    private SpriteConfig config;

    public SpriteItem(float x, float y, float z, float width, float height, float lowerU, float upperU, float lowerV, float upperV, int textureInd) {
        quadMesh = new Quad(width, height, lowerU, upperU, lowerV, upperV);
        // The GL texture id is copied once here, so later changes to textureIds do not reach this
        // item.
        textureId = GameModeConfig.textureIds[textureInd];

        posX = x;
        posY = y;
        posZ = z;
    }

    public SpriteItem(SpriteConfig config) {
        this(config.originX, config.originY, config.originZ, config.width, config.height, config.lowerU, config.upperU, config.lowerV, config.upperV, config.textureIndex);
        this.config = config;
    }

    /**
     * Samples all three curves at the scene's animation time. A fully transparent sprite issues no
     * draw call. Only the SpriteConfig constructor sets config, and this method reads it.
     */
    public void draw(float[] viewProjectionMatrix, Scene scene) {
        float elapsedTime = scene.getAnimationTime();
        float alpha = config.alphaCurve.interpolate(elapsedTime);
        if (alpha != 0) {
            quadMesh.draw(viewProjectionMatrix, config.offsetXCurve.interpolate(elapsedTime), config.offsetYCurve.interpolate(elapsedTime), 0f, alpha);
        }
    }
}
