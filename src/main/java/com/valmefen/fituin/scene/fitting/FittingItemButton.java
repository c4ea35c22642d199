/*
 * A clickable list button that draws one product sprite from its ProductSpriteSet child, with a
 * spinning placeholder, a swing wobble, a dismissal fade and an optional glow ring child. Clicks
 * on the button itself go through dispatchClick to onItemBound or onItemRemoved. Clicks on the
 * glow child come back through onClick, since this button is its click listener, and go to
 * onItemTapped or onItemSelected. The mode value switches drawing and click behaviour. startSwing
 * and startDismiss set fields that drawContent reads on every frame, and ItemRemoveAnimation
 * writes dismissProgress and the width directly.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.image.ProductSpriteSet;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * 피팅 화면 아이템 버튼.
 */
public final class FittingItemButton extends CgButton implements SpriteClickListener {
	/**
	 * Package-visible so ItemRemoveAnimation can call onItemReleased; while null, updateGlow
	 * leaves equipped unchanged and onClick does nothing.
	 */
	FittingListener listener;
	
	/**
	 * angle is the drawn rotation in degrees and eases toward targetAngle each frame;
	 * swingDirection is +1 or -1.
	 */
	private float angle, targetAngle, swingDirection;
	private float swingFrequency;
	private boolean highlighted = false;
	/**
	 * Measured in getElapsedTime() units, the same clock drawContent reads.
	 */
	private long swingStart = 0, swingDuration = 0;
	private boolean swinging = false;
	private boolean equipped;
	/**
	 * Created on the first startDismiss and reused afterwards; cancelled in onDetached if running.
	 */
	private ItemRemoveAnimation dismissAnimation;
	/**
	 * Stays null until updateGlow is called with show true; state 0 is set when it is shown and 4
	 * when it is hidden.
	 */
	private StyleButton glowEffect = null;
	private SpriteBatch iconAtlas;
	private ProductSpriteSet spriteSet;
	/**
	 * Runs from 0 to 1 during dismissal; drawContent multiplies alpha by 1 minus this value and
	 * shrinks the scale by up to a third.
	 */
	float dismissProgress = 0;
	Product product;
	private int mode;
	
	/**
	 * 생성자.
	 * @param g 렌더링 컨텍스트.
	 * @param layer 레이어.
	 * @param width 버튼 너비.
	 * @param height 버튼 높이.
	 */
	public FittingItemButton(RenderContext g, int layer, int width, int height) {
		super(g, layer, width, height);
		setClickable(true);
		// The set is added as a child, but onDetached and destroy still call its destroy
		// explicitly.
		spriteSet = new ProductSpriteSet(g);
		addChild(spriteSet, true);
		iconAtlas = g.getTextureBank();
	}
	
	/**
	 * 회전하는 플레이스홀더를 그린다.
	 */
	private void drawPlaceholder(float x, float y, float alpha) {
		// Half of alpha goes into every channel, so the spinner draws as a grey at half the parent
		// opacity.
		float r = alpha * 0.5f;
		
		getRenderContext().setColor(r, r, r, r);
		
		// Steps 30 degrees every 100 ticks of getElapsedTime(), 12 steps per turn. For example, time 1730
		// gives 17 % 12 = 5, so 150 degrees.
		int rotation = (int) (getRenderContext().getElapsedTime() / 100 % 12) * 360 / 12;
		iconAtlas.getSprite(0).drawRotated(x, y, 0.5f, rotation);
	}
	
	@Override
	protected final void dispatchClick() {
		// While the glow is in state 0 outside mode 3, the click is ignored here and is handled by
		// onClick through the glow instead.
		if (mode == 3 || glowEffect == null || glowEffect.getState() != 0) {
			if (mode < 0) {
				listener.onItemRemoved(this);
			}
			else if (listener != null) {
				int count = spriteSet.getCount();
				
				// Binds every sprite in the set with its index, so 3 sprites give calls with 0, 1
				// and 2; an empty set gives one call with index 0 and a null sprite.
				if (spriteSet.getCount() > 0) {
					for (int i = 0; i < count; i++) {
						listener.onItemBound(i, this, product, spriteSet.getSprite(i));
					}
				}
				else {
					listener.onItemBound(0, this, product, null);
				}
			}
		}
	}

	@Override
	protected final void drawContent(float parentX, float parentY, float parentAlpha) {
		Sprite sprite;
		float dx, dy;

		// Mode -1 ignores the product and draws a fixed blue circle of radius 35 with two atlas
		// icons.
		if (mode == -1) {
			// 원형 배경 위에 아이콘 표시.
			float px = parentX + getWidth() / 2;
			float py = parentY + getHeight() / 2;
			
			getRenderContext().setColor((60 * parentAlpha)/255, (105 * parentAlpha)/255, (168 * parentAlpha)/255, parentAlpha);
			getRenderContext().fillCircle(px, py, 35);
			getRenderContext().setColor(parentAlpha, parentAlpha, parentAlpha, parentAlpha);
			
			iconAtlas.getSprite(32).drawScaled(px - 3, py + 7, 0.6f);
			iconAtlas.getSprite(82).drawScaled(px + 17, py, 0.45f);
		}
		else if ((sprite = spriteSet.getSprite()) == null) {
			// 플레이스홀더 표시.
			if (mode == 3 || mode == 0) {
				drawPlaceholder(parentX + getWidth() / 2, parentY + getHeight() / 2, parentAlpha);
			}
		}
		else {
			long time = getRenderContext().getElapsedTime() - swingStart;
			
			if (swinging) {
				// 스윙 중.
				if (time > swingDuration) {
					swinging = false;
					time = swingDuration;
				}
				
				float progress = time / (float)swingDuration;
				
				// Amplitude is 20 degrees times the direction, decaying to 0 at the end. Example:
				// frequency 8 at progress 0.5 gives 20 × 0.293 × sin(8.886) ≈ 3.0 degrees.
				targetAngle = (float) ((1 - (float)Math.sin(time * (Math.PI/2) / swingDuration)) * (swingDirection * 20) * 
						Math.sin(swingFrequency * Math.sin(progress * Math.PI / 2) * (Math.PI / 2)));
			}
			
			// Easing runs after swinging stops too, so angle settles on the final target, which is
			// 0.
			angle += (targetAngle - angle) / 5;
			
			float px = parentX + getWidth() / 2;
			float py = parentY + getHeight() / 2;
			// Fits the sprite to 80% of the tighter axis: a 100×120 button and a 200×200 sprite
			// give min(0.5, 0.6) × 0.8 = 0.32.
			float ds = 0.8f * Math.min(getWidth() / sprite.getWidth(), getHeight() / sprite.getHeight());
			float width = sprite.getOffsetX() * ds;
			float height = sprite.getOffsetY() * ds * 2;
			
			// At angle 0, dx is 0 and dy is -height, so the sprite draws at (px, py). Other angles
			// move it on an ellipse centred height above py, so it appears to hang from that
			// point.
			dx = (float) (width * Math.cos(Math.toRadians(angle) - Math.PI / 2));
			dy = (float) (height * Math.sin(Math.toRadians(angle) - Math.PI / 2));
			
			float alpha = parentAlpha * (1-dismissProgress);
			getRenderContext().setColor(alpha, alpha, alpha, alpha);
			sprite.drawRotated(px - dx, py - height - dy, ds*(1-dismissProgress/3), angle);
			
			if ((mode == 3 || mode == 0) && spriteSet.getSprite(0) == null) {
				// 플레이스 홀더 표시.
				drawPlaceholder(px, py, alpha);
			}
			
			// FT_PRD_NO가 없는 상품은 아이콘 오버레이 표시.
			if (product != null && product.FT_PRD_NO <= 0L) {
				iconAtlas.getSprite(56).draw(px + getWidth() * 0.7f / 2, py + getHeight() * 0.7f / 2);
			}
			
			if (highlighted) {
				// 하이라이트 표시.
				getRenderContext().setColor(alpha, 0, 0, alpha);
				// A small red ring of radius 5 at the upper-right corner, 0.35 of the button size
				// from the centre.
				getRenderContext().drawCircle(px + getWidth() * 0.7f / 2, py - getHeight() * 0.7f / 2, 5, 1);
			}
		}
	}
	
	/**
	 * 버튼 모드를 설정한다. 버튼의 상태에 따라서 표시와 동작이 조금씩 변화한다.
	 * @param m 모드값.
	 */
	public final void setMode(int m) {
		mode = m;
	}
	
	/**
	 * 표시할 Product를 지정한다.
	 * @param p Product.
	 */
	public final void setProduct(Product p) {
		product = p;
		highlighted = false;
	}
	
	/**
	 * 아이템 리스너를 지정한다.
	 * @param l FittingListener.
	 */
	public final void setListener(FittingListener l) {
		listener = l;
	}
	
	/**
	 * Product 하이라이트를 설정한다.
	 * @param h 하이라이트 true(표시), false(표시 안함).
	 */
	public final void setHighlighted(boolean h) {
		highlighted = h;
	}
	
	/**
	 * 버튼의 글로우 효과를 설정한다.
	 */
	public final void updateGlow(boolean show, boolean immediate) {
		// Negative modes never show the glow; they only hide an existing one.
		if (mode < 0) {
			if (glowEffect != null) {
				glowEffect.setState(4);
			}
			return;
		}
		
		float inRadius, outRadius, scale;
		
		if (mode == 2) {
			inRadius = 25;
			outRadius = 50;
			scale = 0.8f;
		}
		else {
			inRadius = 20;
			outRadius = 25;
			scale = 0.7f;
		}
		
		if (listener != null) {
			if (mode < 0) {
				equipped = false;
			}
			else {
				// Cached here so that onClick can ignore taps on equipped items in mode 3.
				equipped = listener.isItemEquipped(product);
			}
		}
		
		// Mode 3 uses style 2 when the item is equipped and 1 when it is not; other modes use
		// style 0.
		int state = mode == 3 ? (equipped ? 2 : 1) : 0;
		
		// Built hidden in state 4 on layer 1, the layer onClick checks; the show branch below then
		// reveals it.
		if (glowEffect == null && show) {
			glowEffect = new StyleButton(getRenderContext(), 1, inRadius, outRadius, scale, state);
			glowEffect.setClickListener(this);
			glowEffect.setShowAnimation(new AnimationBuilder(getRenderContext()).scale(0, scale).alpha(1, 1));
			glowEffect.setHideAnimation(new AnimationBuilder(getRenderContext()).scale(scale, 0).alpha(1, 1));
			glowEffect.setState(4);
			addChild(glowEffect, true);
		}
		if (glowEffect != null && show) {
			glowEffect.setStyle(state);
		}
		if (show) {
			if (immediate) {
				glowEffect.setScaleImmediate(scale);
				glowEffect.setState(0);
			}
			else {
				glowEffect.showAnimated(150, 0);
			}
		}
		else {
			if (glowEffect != null) {
				if (immediate) {
					glowEffect.setScaleImmediate(0);
					glowEffect.setState(4);
				}
				else if (glowEffect.getState() == 0) {
					glowEffect.hideAnimated(100, 0);
				}
			}
		}
	}
	
	@Override
	protected final void onDetached(SpriteNode parent) {
		// Stops a running dismissal so it no longer updates this button after it leaves the tree.
		if (dismissAnimation != null && dismissAnimation.isRunning()) {
			dismissAnimation.cancel();
		}
		
		super.onDetached(parent);
		
		if (spriteSet != null) {
			spriteSet.destroy();
		}
	}
	
	@Override
	public final void onClick(SpriteNode sender) {
		// Only clicks from layer-1 senders, meaning the glow child, are reported.
		if (sender.getLayer() == 1 && listener != null) {
			if (mode == 3) {
				if (!equipped) {
					listener.onItemTapped(this, product);
				}
			}
			else {
				listener.onItemSelected(this, product, spriteSet.getSprite());
			}
		}
	}
	
	@Override
	public final void destroy() {
		super.destroy();
		if (spriteSet != null) {
			spriteSet.destroy();
		}

	}
	
	/**
	 * 이미지세트 반환.
	 * @return ProductSpriteSet.
	 */
	public final ProductSpriteSet getSpriteSet() {
		return spriteSet;
	}

	/**
	 * Product 하이라이트 여부 리턴.
	 * @return true이면 하이라이트 표시 중.
	 */
	public final boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * 스윙 효과 시작.
	 */
	public final void startSwing() {
		// Gives an integer-valued frequency from 8 to 11.
		swingFrequency = (int)(Math.random() * 4) + 8;
		swingDirection = 1;
		if (Math.random() > 0.5) {
			swingDirection *= -1;
		}
		// Gives a duration from 1100 to 1899.
		swingDuration = 1100 + (long)(Math.random() * 800);
		swingStart = getRenderContext().getElapsedTime();
		// Each swing starts from upright, even if the previous one is still running.
		targetAngle = angle = 0;
		swinging = true;
	}

	/**
	 * 삭제 효과를 표시한다.
	 */
	public final void startDismiss() {
		updateGlow(false, false);
		
		if (dismissAnimation == null) {
			dismissAnimation = new ItemRemoveAnimation(this, getRenderContext());
		}
		
		// Restarts the 400-tick animation from the beginning if it is already playing.
		if (dismissAnimation.isRunning()) {
			dismissAnimation.cancel();
		}
		
		playAnimation(dismissAnimation, 400, 0);
	}
	
	@Override
	protected final void onLongPress() {
		// Negative modes ignore a long press entirely, including the superclass handling.
		if (mode >= 0) {
			super.onLongPress();
			
			if (listener != null) {
				listener.onItemLongPressed();
			}
		}
	}
	
	@Override
	public final void update() {
		super.update();
		if (spriteSet != null) {
			spriteSet.update();
		}
	}
}
