package com.mivarix.livewallpaper.gamemodelivewallpaper;

import com.mivarix.livewallpaper.gamemodelivewallpaper.state.FloatCurve;

/**
 * Configuration object describing a single sprite. It records the static geometry
 * attributes (world coordinates, texture coordinates, texture slot) plus references to the
 * {@link FloatCurve} instances that drive motion and alpha fading.
 */
public class SpriteConfig {
    /**
     * These start null. GameMode fills in default curves and later refills their points
     * in place.
     */
    public FloatCurve offsetXCurve;
    public FloatCurve offsetYCurve;
    public FloatCurve alphaCurve;

    public float lowerU, upperU, lowerV, upperV;
    public float originX, originY, originZ;
    public float width, height;
    public int textureIndex;

    public SpriteConfig(float originX, float originY, float originZ, float width, float height, float lowerU, float upperU, float lowerV, float upperV, int textureIndex) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.width = width;
        this.height = height;
        this.lowerU = lowerU;
        this.upperU = upperU;
        this.lowerV = lowerV;
        this.upperV = upperV;
        this.textureIndex = textureIndex;
    }

    /**
     * Only stores the value. Offsets pick it up on the next applyCurves, and quads already built
     * in SpriteItem keep their size.
     */
    public void setWidth(float width) {

        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // The curves and the texture index are not part of this text.
        return "GLItemConfig [x="
                + originX + ", y=" + originY + ", z=" + originZ
                + ", width=" + width + ", height=" + height + ", lowerU="
                + lowerU + ", upperU=" + upperU + ", lowerV=" + lowerV
                + ", upperV=" + upperV + "]";
    }

}
