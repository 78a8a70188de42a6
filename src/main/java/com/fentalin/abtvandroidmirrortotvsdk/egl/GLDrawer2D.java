/*
 * Compiles one program per instance whose fragment shader samples either an external OES texture
 * or a plain 2D one, and draw fills the viewport with that texture through a four-vertex strip.
 * uTexMatrix maps texture coordinates, so a SurfaceTexture's transform can flip or crop the image.
 * Every method issues GLES calls and so needs the context the program was made in to be current on
 * the calling thread.
 */
package com.fentalin.abtvandroidmirrortotvsdk.egl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws a texture (external OES, e.g. a SurfaceTexture's, or 2D) over the whole viewport with GLES 2. */
public final class GLDrawer2D {
    /**
     * Only the xy of the transformed texture coordinate reaches the fragment shader.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main() {\n gl_Position = aPosition;\n vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
    /**
     * %s becomes samplerExternalOES or sampler2D in the constructor.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\nuniform %s sTexture;\n"
            + "varying vec2 vTextureCoord;\nvoid main() {\n gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    /**
     * Clip-space corners in strip order, bottom-left, bottom-right, top-left, top-right, so two
     * triangles cover -1..1 on both axes.
     */
    private static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * The matching corners of texture space 0..1, so the whole texture maps onto the whole
     * viewport.
     */
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    private final int target;
    private final int program;
    private final int aPosition;
    private final int aTextureCoord;
    private final int uTexMatrix;
    private final FloatBuffer vertices = buffer(VERTICES);
    private final FloatBuffer texCoords = buffer(TEX_COORDS);
    private final float[] identity = new float[16];

    /** The shaders are GLES 2, which a GLES 3 context runs too. */
    public GLDrawer2D(boolean isOES, boolean isGLES3) {
        target = isOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The extension directive goes ahead of the precision line, since GLSL needs it before any
        // other statement.
        String fragment = isOES ? "#extension GL_OES_EGL_image_external : require\n"
                + String.format(FRAGMENT_SHADER, "samplerExternalOES") : String.format(FRAGMENT_SHADER, "sampler2D");
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        Matrix.setIdentityM(identity, 0);
    }

    /** A new texture for this drawer's target. */
    public int initTex() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        // Parameters apply to the bound texture, so it is bound first; external textures allow
        // only CLAMP_TO_EDGE wrapping.
        GLES20.glBindTexture(target, tex[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    /** Draws texId; with useTexMatrix false the texture matrix is ignored. */
    public void draw(int texId, float[] texMatrix, int offset, boolean useTexMatrix) {
        GLES20.glUseProgram(program);
        // offset picks a matrix out of a larger array; the identity is always read from index 0.
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, useTexMatrix ? texMatrix : identity, useTexMatrix ? offset : 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texId);
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding afterwards leaves no texture or program behind for later GL code.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Textures from initTex are not deleted here; they stay with the caller.
        GLES20.glDeleteProgram(program);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads the data from native memory, so the buffer is direct and in native byte order.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 so GL reads from the first value.
        b.put(values).position(0);
        return b;
    }
}
