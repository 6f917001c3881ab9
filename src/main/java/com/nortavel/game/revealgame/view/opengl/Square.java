package com.nortavel.game.revealgame.view.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The plain bar that follows a drag: a quad from x = 0 to 1, centred on y, so a scale by the drag
 * width stretches it from the start of the drag to the finger.
 */
public class Square {

    private static final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "}";

    private static final String fragmentShaderCode =
            "precision mediump float;" +
            "uniform vec4 vColor;" +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";

    private static final float[] quadCoords = {
            0f, -0.5f,
            1f, -0.5f,
            0f,  0.5f,
            1f,  0.5f,
    };

    // Premultiplied grey at half alpha, matching the blend function of the textured shapes.
    private static final float[] color = {0.2f, 0.2f, 0.2f, 0.5f};

    private final FloatBuffer vertexBuffer;
    private final int mProgram;
    private final int mPositionHandle;
    private final int mColorHandle;
    private final int mMVPMatrixHandle;

    public Square() {
        vertexBuffer = TexturedQuad.toBuffer(quadCoords);

        mProgram = TexturedQuad.linkProgram(vertexShaderCode, fragmentShaderCode);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
