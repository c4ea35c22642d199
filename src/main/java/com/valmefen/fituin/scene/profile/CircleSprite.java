package com.valmefen.fituin.scene.profile;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.image.ImageData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 원형 스프라이트
 */
public class CircleSprite extends Sprite {
	//==============================================================================================
	// Constructors
	/**
	 * 생성자
	 * @param _context Parent RenderContext
	 * @param image 스프라이트 이미지
	 */
	public CircleSprite(RenderContext _context, ImageData image) {
		// This constructor builds a 4-vertex triangle strip; its buffers stay empty until
		// setCircle fills them.
		super(_context);
		setProgram(ShaderManager.ProgramType.SpriteCircle);
		
		// Allocate attribute buffer
		this.drawMode = GLES20.GL_TRIANGLE_STRIP;
		
		this.vertexCount = 4;
		this.image = image;
		
		this.textureWidth = image.getWidth();
		this.textureHeight = image.getHeight();
		
		// 8 floats are 4 vertices times 2 components. Float.SIZE is in bits, so dividing by 8
		// gives 32 bytes.
		this.vertexBuffer = ByteBuffer.allocateDirect(8 * Float.SIZE/* bytes */ / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.texCoordBuffer = ByteBuffer.allocateDirect(8 * Float.SIZE/* bytes */ / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * 생성자
	 * @param _context Parent RenderContext
	 * @param image 스프라이트 이미지
	 * @param x 중심 X좌표
	 * @param y 중심 y좌표
	 */
	private CircleSprite(RenderContext _context, ImageData image, float x, float y) {
		// x and y give the sprite origin; create passes the image center when its flag is true.
		super(_context, image.getWidth(), image.getHeight(), x, y, 0, 0, image);
	}

	//==============================================================================================
	// Creation functions
	/**
	 * 캐시가 가능한 스프라이트 생성
	 * @param renderContext 부모 뷰의 RenderContext
	 * @param cacheKey 캐싱을 위해 사용될 이미지 키 
	 * @param bitmap 텍스처 생성을 위한 비트맵
	 * @return 생성된 스프라이트 객체
	 */
	public static CircleSprite create(RenderContext renderContext, String cacheKey, Bitmap bitmap) {
		return CircleSprite.create(renderContext, cacheKey, bitmap, false);
	}

	/**
	 * 캐시가 가능한 스프라이트 생성
	 * @param renderContext 부모 뷰의 RenderContext
	 * @param cacheKey 캐싱을 위해 사용될 이미지 키 
	 * @param bitmap 텍스처 생성을 위한 비트맵
	 * @param centered true이면 이미지 중심을 기준점으로 사용
	 * @return 생성된 스프라이트 객체
	 */
	public static CircleSprite create(RenderContext renderContext, String cacheKey, Bitmap bitmap, boolean centered) {
		// The texture is created from the bitmap and registered under cacheKey.
		ImageData image = renderContext.getEventRouter().load(bitmap, cacheKey);
		CircleSprite ret = null;
		
		if(centered) {
			ret = new CircleSprite(renderContext, image, image.getWidth()/2, image.getHeight()/2);
		}
		else {
			ret = new CircleSprite(renderContext, image, 0, 0);
		}
		
		return ret;
	}
	
	public static CircleSprite create(RenderContext renderContext, String cacheKey, boolean setAsDefault, com.valmefen.mcgraphics.image.ImageLoadListener synchronizer) {
		ImageData image = renderContext.getEventRouter().load(cacheKey, setAsDefault, synchronizer);
		
		CircleSprite ret = new CircleSprite(renderContext, image, 0, 0);
		return ret;
	}
	
	public static CircleSprite create(RenderContext renderContext, String cacheKey, boolean setAsDefault, com.valmefen.mcgraphics.image.ImageLoadListener synchronizer, int resourceId) {
		return create(renderContext, cacheKey, setAsDefault, synchronizer, resourceId, -1);
	}

	/**
	 * Returns null when the image is missing or not yet loaded.
	 */
	public static CircleSprite create(RenderContext renderContext, String cacheKey, boolean setAsDefault, com.valmefen.mcgraphics.image.ImageLoadListener synchronizer, int resourceId, int tag) {
		ImageData image = renderContext.getEventRouter().load(cacheKey, setAsDefault, synchronizer, resourceId, tag);
		CircleSprite ret = null;
		
		if(image != null && image.isLoaded()) {
			ret = new CircleSprite(renderContext, image, 0, 0);
		}
		
		return ret;
	}
	
	//==============================================================================================
	// Setter
	
	/**
	 * 원형을 설정한다.
	 * @param x 중심 x 좌표
	 * @param y 중심 y 좌표
	 * @param radius 반지름
	 */
	public void setCircle(float x, float y, float radius) {
		// The circle becomes a square region of side 2r around the center. Vertices are relative
		// to the center, and texture coordinates are normalized to the texture size. For a 200x200
		// texture with center (100,100) and r 50, the texture coordinates run from 0.25 to 0.75.
		regionWidth = radius * 2;
		regionHeight = radius * 2;
		width = height = radius * 2;
		
		centerX = x;
		centerY = y;
		
		regionX = x - radius;
		regionY = y - radius;
		
		float[] vertices = new float[] {
				-radius, -radius,
				radius, -radius,
				-radius, radius,
				radius, radius
		};
		
		((Buffer) this.vertexBuffer.put(vertices)).position(0);
		
		float[] texCoords = new float[] {
				regionX/this.textureWidth, regionY/this.textureHeight,
				(regionX+regionWidth)/this.textureWidth, regionY/this.textureHeight,
				regionX/this.textureWidth, (regionY+regionHeight)/this.textureHeight,
				(regionX+regionWidth)/this.textureWidth, (regionY+regionHeight)/this.textureHeight
		};
		
		((Buffer) this.texCoordBuffer.put(texCoords)).position(0);
	}
}
