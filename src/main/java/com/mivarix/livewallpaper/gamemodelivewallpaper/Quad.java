/*
 * A textured rectangle centred on its origin, written once into native-order direct buffers and
 * drawn with the shared shader program. draw builds a model matrix from the given position and the
 * global GameModeConfig scale, multiplies it with the given view-projection, binds positions,
 * texture coordinates, the matrix, texture unit 0 and alpha to the ShaderProgram handles, and
 * draws two triangles. The shader program must be current and the texture bound to unit 0 before
 * draw is called.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.mivarix.livewallpaper.gamemodelivewallpaper.util.GameModeConfig;
import com.mivarix.livewallpaper.gamemodelivewallpaper.util.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Quad {
    /**
     * Two triangles: top-left, bottom-left, bottom-right, then top-left, bottom-right, top-right.
     */
    short[] indices = new short[] {
            0, 1, 2, 0, 2, 3
    };
    float[] vertices;
    public float[] texCoords;
    private float[] modelMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    public Quad(float width, float height, float texLeft, float texRight, float texTop, float texBottom) {
        // X, Y, Z
        final float halfWidth = width / 2;
        final float halfHeight = height / 2;
        // Four corners counter-clockwise from the top-left, three floats each.
        vertices = new float[] {
                -halfWidth,
                halfHeight,
                0.0f, 
                -halfWidth,
                -halfHeight,
                0.0f, 
                halfWidth,
                -halfHeight,
                0.0f, 
                halfWidth,
                halfHeight,
                0.0f, 
        };

        // Each pair belongs to the vertex at the same index, so texTop maps to the two top
        // corners.
        texCoords = new float[] {
                texLeft, texTop,
                texLeft, texBottom, 
                texRight, texBottom, 
                texRight, texTop,
        };

        // GL reads client memory, which needs direct buffers in native order: 12 floats take 48
        // bytes, 6 shorts 12 bytes and 8 floats 32 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * Float.BYTES);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * Short.SIZE / 8);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        ByteBuffer coordByteBuffer = ByteBuffer.allocateDirect(texCoords.length * Float.SIZE / 8);
        coordByteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = coordByteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    public FloatBuffer vertexBuffer, texCoordBuffer;

    public ShortBuffer indexBuffer;

    public void draw(float[] viewProjectionMatrix, float x, float y, float z, float alpha) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, z);
        // translateM followed by scaleM scales vertices before moving them, so the position itself
        // is not scaled.
        Matrix.scaleM(modelMatrix, 0, GameModeConfig.scaleX, GameModeConfig.scaleY, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, viewProjectionMatrix, 0, modelMatrix, 0);

        // GL reads from each buffer's current position, so all three are rewound before binding.
        vertexBuffer.position(0);
        indexBuffer.position(0);
        texCoordBuffer.position(0);

        // Draw
        GLES20.glVertexAttribPointer(ShaderProgram.positionHandle, 3, GLES20.GL_FLOAT, false,
                0, vertexBuffer);

        GLES20.glVertexAttribPointer(ShaderProgram.texCoordHandle, 2, GLES20.GL_FLOAT, false,
                0, texCoordBuffer);

        GLES20.glUniformMatrix4fv(ShaderProgram.mvpHandle, 1, false, mvpMatrix, 0);

        GLES20.glUniform1i(ShaderProgram.textureHandle, 0);

        GLES20.glUniform1f(ShaderProgram.alphaHandle, alpha);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);

    }
}
