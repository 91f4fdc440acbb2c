/*
 * Compiles and links one GLES 2 program and caches its attribute and uniform locations in static
 * fields for the drawing code. create must run on the GL thread whenever a new context exists,
 * because program and location ids belong to the context they were made in. Compile and link
 * errors are only logged.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper.util;

import static android.opengl.GLES20.*;

/**
 * The one shader program that draws every sprite: a textured quad moved by an MVP matrix, its
 * texel multiplied by the sprite's alpha, since the blend function takes premultiplied colour.
 * create() runs on the GL thread for every new EGL context.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * All four channels are multiplied by uAlpha, so premultiplied colour fades evenly.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /**
     * Valid only after create has run on the current context; glGetAttribLocation and
     * glGetUniformLocation return -1 for a name the program lacks.
     */
    public static int programId;
    public static int positionHandle;
    public static int texCoordHandle;
    public static int mvpHandle;
    public static int textureHandle;
    public static int alphaHandle;

    public static void create() {
        programId = glCreateProgram();
        glAttachShader(programId, compile(GL_VERTEX_SHADER, VERTEX_SHADER));
        glAttachShader(programId, compile(GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        glLinkProgram(programId);
        int[] status = new int[1];
        glGetProgramiv(programId, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            // Logging is the only reaction, and create carries on to query the locations.
            Logger.error(TAG, "link failed: " + glGetProgramInfoLog(programId));
        }

        positionHandle = glGetAttribLocation(programId, "aPosition");
        texCoordHandle = glGetAttribLocation(programId, "aTexCoord");
        mvpHandle = glGetUniformLocation(programId, "uMVPMatrix");
        textureHandle = glGetUniformLocation(programId, "uTexture");
        alphaHandle = glGetUniformLocation(programId, "uAlpha");

        // Quad.draw sets the pointers of these two arrays on every draw.
        glEnableVertexAttribArray(positionHandle);
        glEnableVertexAttribArray(texCoordHandle);
    }

    /**
     * Returns the shader id even when compilation failed, after logging the info log.
     */
    private static int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.error(TAG, "compile failed: " + glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
