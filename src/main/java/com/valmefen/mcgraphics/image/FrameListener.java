package com.valmefen.mcgraphics.image;

/**
 * A scene that loads its image through the cache and is told about the frames built from it: a product made from
 * the cut-out (by sub-category) and the end of the zoom-in onto the image.
 */
public interface FrameListener extends ImageLoadListener {
	void createProduct(int subCategory);

	void onAnimationEnd();
}
