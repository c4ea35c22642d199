package com.valmefen.fituin.scene.cutout;

import com.valmefen.fituin.scene.profile.CircleSprite;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * The magnifier of the mask painting. It sits at the finger (the scene moves it with every touch)
 * and shows the composite around the touched point twice as large as the canvas does, with the
 * brush outline, above the finger (below it near the top).
 */
final class ControlView extends SpriteNode {
    private static final float RADIUS = 100;
    private final CutoutScene scene;
    private CircleSprite lens;

    ControlView(CutoutScene scene, RenderContext context) {
        super(context);
        this.scene = scene;
    }

    @Override
    protected void onStep(float alpha) {
        if (scene.cutoutCanvasSprite == null || scene.canvasView == null || scene.zoomView == null) {
            return;
        }
        ImageData image = scene.cutoutCanvasSprite.getImageData();
        if (lens == null || lens.getImageData() != image) {
            lens = new CircleSprite(getRenderContext(), image);
        }
        float x = scene.canvasView.toImageX(scene.zoomView.toContentX(getX()) - scene.canvasView.getAnchorX());
        float y = scene.canvasView.toImageY(scene.zoomView.toContentY(getY()) - scene.canvasView.getAnchorY());
        float zoom = 2 * scene.zoomView.getZoom() * scene.canvasView.getCanvasScale();
        float cy = getY() > RADIUS * 2 + 160 ? -RADIUS - 80 : RADIUS + 80;

        getRenderContext().setColor(alpha, alpha, alpha, alpha);
        getRenderContext().fillCircle(0, cy, RADIUS + 4);
        lens.setCircle(x, y, RADIUS / zoom);
        lens.drawScaled(0, cy, zoom);
        float a = alpha * 0.8f;
        getRenderContext().setColor(0.41f * a, 0.76f * a, 0.67f * a, a);
        getRenderContext().drawCircle(0, cy, 35, 2);
    }
}
