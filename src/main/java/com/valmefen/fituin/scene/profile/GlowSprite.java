package com.valmefen.fituin.scene.profile;

import android.opengl.GLES20;

import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.shader.EdgeGlowShader;
import com.valmefen.mcgraphics.shader.ShaderManager;
import com.valmefen.mcgraphics.shader.ShaderProgram;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.image.ImageData;

/**
 * 스캔 애니메이션 ( 포인트 랜드마크와 이펙트 )
 */
final class GlowSprite extends Sprite {
	// Variables
	private BodyScanView scene;

	//==============================================================================================
	// Constructor
	/**
	 * 생성자
	 * @param scene_ BodyScanView instance
	 * @param _context Parent RenderContext
	 * @param image Texture for glowing effect ( shader )
	 */
	public GlowSprite(BodyScanView scene_, RenderContext _context, ImageData image) {
		super(_context, image, 0, 0);
		
		scene = scene_;
	}

	//==============================================================================================
	// Scaning effect drawing
	/**
	 * Draw glowing effect with body point landmark
	 * @param m OpenGL ES model matrix
	 */
	@Override
	protected void onDraw(float[] m) {
		// A nonzero processState runs the scan effect; otherwise the sprite draws normally.
		if(scene.processState != 0) {
			// The glow band sweeps from 5% above the sprite to 5% below it.
			float glowTop = -getHeight()*0.05f;
			float glowBottom = getHeight()+getHeight()*0.05f;
	
			long draw_interval = 1500;
			long offsetTime = scene.getRenderContext().getElapsedTime() - scene.startTime;
			// One sweep takes 1500 ms, so sweepCount is the number of completed sweeps. At 4000
			// ms the count is 2 and the glow is two thirds of the way down.
			scene.sweepCount = (int)(offsetTime / draw_interval);
			// Once the sweep count passes endSweep, scanning stops and the hint and tutorial are
			// shown.
			if(scene.sweepCount > scene.endSweep) {
				// 오래 걸릴 경우 끄기
				scene.setProcessState(0);
				scene.hintButton.showAnimated(150, 200);
				Tutorial.show(scene.getRenderContext(), Tutorial.TutorialType.BodyPoint, scene, 200);

				setProgram(ShaderManager.ProgramType.Sprite);
				super.onDraw(m);
			}
			else {
				offsetTime %= draw_interval;
				float glowY = glowTop + (glowBottom - glowTop) * ((float)offsetTime / (float)draw_interval);
				setProgram(ShaderManager.ProgramType.EdgeGlow);
				
				ShaderProgram pm = getProgram();
				if(pm != null && image != null) {
					if(((EdgeGlowShader)pm).prepare(
							this.image, this.mvpMatrix, 
							vertexBuffer, texCoordBuffer, glowY)) {
						GLES20.glDrawArrays(drawMode, 0, vertexCount);
					}
				}

				// 글로우가 지나간 위치의 라인과 포인트 표시
				if(scene.sweepCount > scene.revealSweep) {
					// While any line is still in state 4, endSweep does not advance. After all three
					// lines are shown, the scan ends on the next sweep.
					boolean isPossible = true;
					for(int i = 0; i < 3; i++) {
						if(scene.lineSprites[i].getState() == 4)
							isPossible = false;
					}

					for(int i = 0; i < 3; i++) {
						if(scene.lineSprites[i].getState() == 4) {

							// Line i joins points 2i and 2i+1, scaled into photo coordinates.
							float startTX = scene.photoScale * scene.bodyPoints.getPoint(i<<1).x;
							float endTX = scene.photoScale * scene.bodyPoints.getPoint((i<<1) + 1).x;
							float startTY = scene.photoScale * scene.bodyPoints.getPoint(i<<1).y;
							float endTY = scene.photoScale * scene.bodyPoints.getPoint((i<<1) + 1).y;

							float linePos = (startTY + endTY) / 2.0f;
							// A line appears once the glow passes its average y.
							if(glowY >= linePos) {
								scene.lineSprites[i].show();

								// Only the first two lines get point sprites and spark effects.
								if(i < 2) {
									scene.pointSprites[i<<1].show();
									scene.pointSprites[(i<<1)+1].show();
									scene.addPointEffect(
											scene.zoomView.toScreenX(startTX), scene.zoomView.toScreenY(startTY), 
											scene.spriteLayer.getSprite(i + 68), 0);
									scene.addPointEffect(
											scene.zoomView.toScreenX(endTX), scene.zoomView.toScreenY(endTY), 
											scene.spriteLayer.getSprite(i + 68), 0);
								}
							}
						}
					}

					if(isPossible) {
						scene.endSweep = scene.sweepCount;
					}
				}
			}
		}
		else {
			setProgram(ShaderManager.ProgramType.Sprite);
			super.onDraw(m);
		}
	}
}
