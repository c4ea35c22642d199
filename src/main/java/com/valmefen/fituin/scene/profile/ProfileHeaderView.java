/*
 * A profile header node that mirrors the scene's name text field on the render surface. Touches
 * are scaled by the render context's scale and handed to the field on the UI thread. Each frame
 * draws the field's snapshot sprite scaled to the header width, then an underline with short ticks
 * at each end. The scene's nameField must exist before the first touch or draw.
 */
package com.valmefen.fituin.scene.profile;

import android.view.MotionEvent;

import com.valmefen.fituin.util.AppUtils;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

final class ProfileHeaderView extends SpriteNode {
    final ProfileScene scene;

    public ProfileHeaderView(ProfileScene scene, RenderContext renderContext, float x, float y, float width,
            float height) {
        super(renderContext, 46, 200, 628, 120);
        this.scene = scene;
    }

    @Override
    public final int dispatchTouchEvent(MotionEvent event) {
        // tempMatrix is shared between events, so reset clears the previous transform before the
        // new scale is applied.
        tempMatrix.reset();

        float scale = getRenderContext().getScale();

        tempMatrix.postScale(scale, scale);
        // The transformed event is captured by the runnable, which recycles it once the field has
        // handled it.
        final MotionEvent scaledEvent = AppUtils.transformEvent(event, tempMatrix);

        // the scaled event is handed to the name field on the UI thread
        getRenderContext().runOnUiThread(new Runnable() {
            public final void run() {
                scene.nameField.onTouchEvent(scaledEvent);
                scaledEvent.recycle();
            }
        });

        // This returns 1 right away, before the UI thread has delivered the event to the field.
        return 1;
    }

    @Override
    protected final void onStep(float step) {
        getRenderContext().setColor(step, step, step, step);
        Sprite snapshot = this.scene.nameField.getSnapshot();

        // Until the field has produced a snapshot, only the underline is drawn.
        if (snapshot != null) {
            // The factor maps field width to header width; for example, a 300-wide field in a
            // 600-wide header draws at 2x.
            snapshot.drawScaled(0.0F, 0.0F, this.getWidth() / this.scene.nameField.getWidth());
        }

        getRenderContext().setColor(0.0F, 0.0F, 0.0F, step);
        // The underline sits 20 units above the bottom edge, and 5-unit ticks rise from it just
        // outside each side.
        getRenderContext().drawLine(0.0F, this.getHeight() - 20.0F, this.getWidth(), this.getHeight() - 20.0F, 1.0F);
        getRenderContext().drawLine(-1.0F, this.getHeight() - 20.0F, -1.0F, this.getHeight() - 5.0F - 20.0F, 1.0F);
        getRenderContext().drawLine(this.getWidth() + 1.0F, this.getHeight() - 20.0F, this.getWidth() + 1.0F,
                this.getHeight() - 5.0F - 20.0F, 1.0F);
    }
}
