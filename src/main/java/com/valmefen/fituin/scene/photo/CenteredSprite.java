/*
 * Shows an image as a square sprite cut from the image's centre and centred on the sprite's
 * origin. setSource records the full image size as the texture size. updateVertexBuffer then
 * shrinks width and height to the shorter side, and updateUvBuffer uses the gap between the
 * texture size and that square to pick the middle of the texture. The two updates must run in that
 * order, because the UVs read the already squared width.
 */
package com.valmefen.fituin.scene.photo;

import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.Sprite;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 이미지 중심을 가운데로 설정하기 위한 스프라이트.
 */
public final class CenteredSprite extends Sprite {

    /**
     * 생성자.
     *
     * @param context 컨텍스트
     * @param width 너비
     * @param height 높이
     * @param x X 좌표
     * @param y Y 좌표
     * @param uvX 사용하지 않음
     * @param uvY 사용하지 않음
     * @param source 이미지 소스
     */
    public CenteredSprite(RenderContext context, int width, int height,
                          float x, float y, int uvX, int uvY, ImageData source) {
        super(context, width, height, x, y, 0, 0, source);
    }

    /**
     * @param source 이미지 소스
     */
    @Override
    public final void setSource(ImageData source) {
        // The texture size is taken from the image before the vertex step squares width and
        // height, so it keeps the full image dimensions.
        this.image = source;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.textureWidth = this.width;
        this.textureHeight = this.height;
        updateVertexBuffer();
        updateUvBuffer();
    }

    @Override
    protected final void updateUvBuffer() {
        // For a 300x200 image this gives width = height = 200, offsetX 50 and offsetY 0, so u runs
        // from 50/300 ≈ 0.167 to 250/300 ≈ 0.833 and v runs from 0 to 1.
        offsetX = (textureWidth - width) / 2.0f;
        offsetY = (textureHeight - height) / 2.0f;

        float[] uvs = {
                offsetX / textureWidth, offsetY / textureHeight,
                (offsetX + width) / textureWidth, offsetY / textureHeight,
                offsetX / textureWidth, (offsetY + height) / textureHeight,
                (offsetX + width) / textureWidth, (offsetY + height) / textureHeight
        };

        // The 32-byte buffer (8 floats) is made once and reused, and each put writes from position
        // 0 because the position is reset after every fill.
        if (texCoordBuffer == null) {
            texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(
                    ByteOrder.nativeOrder()).asFloatBuffer();
        }

        texCoordBuffer.put(uvs);
        ((Buffer) texCoordBuffer).position(0);
    }

    @Override
    protected final void updateVertexBuffer() {
        // Squares the quad to the shorter side and centres it on the origin: 300x200 gives corners
        // at ±100. The four vertices in this order draw two triangles as a strip.
        width = Math.min(width, height);
        height = width;
        halfWidth = width / 2.0f;
        halfHeight = height / 2.0f;

        float[] vertices = new float[]{
                -halfWidth, -halfHeight,
                -halfWidth + width, -halfHeight,
                -halfWidth, -halfHeight + height,
                -halfWidth + width, -halfHeight + height
        };

        drawMode = GLES20.GL_TRIANGLE_STRIP;
        vertexCount = 4;

        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(
                    ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }

        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
    }

}
