package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.NukkUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.fituin.bean.SaveItem;
import com.valmefen.fituin.image.ImageCacheUtil;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.CgImageView;
import com.valmefen.mcgraphics.view.SpriteStage;

import java.io.File;

/**
 * One garment on the model: a try-on image of a product, centred on its node, on the fitting
 * view's stage. Its tag is its z order on the stage; it may be drawn mirrored.
 */
public class FittingSprite extends CgImageView {
	private Product product;
	private int index;
	private boolean flipped;

	public FittingSprite(RenderContext context, Sprite garment, SpriteStage stage, FittingView owner) {
		super(context);
		setImage(garment, true);
	}

	/**
	 * A saved garment: try-on image item.INDEX of the product, from the cloth_items folder for the
	 * user's own garments, else from the image cache.
	 */
	public FittingSprite(RenderContext context, Product product, SaveItem item, SpriteStage stage, FittingView owner) {
		super(context);
		NukkUrl image = product.BR_PRD_NUKK_IMG[item.INDEX];
		String path = product.FT_PRD_NO <= 0
				? context.getContext().getExternalFilesDir(null).getAbsolutePath() + "/cloth_items" + File.separator
						+ image.SRC
				: ImageCacheUtil.getCachePath(image.SRC);
		if (path != null) {
			ImageData data = context.getEventRouter().load(path, false, null);
			if (data.isLoaded()) {
				setImage(new Sprite(context, data, data.getWidth() / 2f, data.getHeight() / 2f), true);
			}
		}
		index = item.INDEX;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * Which try-on image of the product this is.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The z order: the stage keeps its children sorted by tag.
	 */
	public void setBaseScale(Integer z) {
		setTag(z);
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public boolean isFlipped() {
		return flipped;
	}

	@Override
	protected void drawImage(float x, float y, float scaleX, float scaleY, float alpha) {
		// The anchor is the centre, so mirroring is a flip about x 0.
		super.drawImage(flipped ? -x : x, y, flipped ? -scaleX : scaleX, scaleY, alpha);
	}
}
