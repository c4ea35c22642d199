/*
 * Covers the whole design area with a button whose click starts the owning TrackLayerEditView's
 * exit animation.
 */
package com.valmefen.fituin.scene.fitting;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

final class BackgroundButton extends CgButton
{
    private TrackLayerEditView owner;

    public BackgroundButton(TrackLayerEditView owner, RenderContext renderContext)
    {
        // Placed at 0,0 with the design width and height, so it spans the full scene.
        super(renderContext, 0, 0, 0, renderContext.getDesignWidth(), renderContext.getDesignHeight(), 0, 0);
        this.owner = owner;
    }

    @Override
    protected final void dispatchClick()
    {
        owner.playExitAnimation();
    }
}
