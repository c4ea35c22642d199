/*
 * Base for settings rows: a text button that keeps its bound item and takes the item's id as its
 * layer. The layer is what SettingScene.onClick uses to tell rows apart.
 */
package com.valmefen.fituin.scene.settings;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.TextButton;

public class SettingItemView extends TextButton {
    protected SettingItem item;

    public SettingItemView(RenderContext renderContext) {
        super(renderContext);
    }

    public void bind(int position, SettingItem item) {
        this.item = item;
        // onClick switches on this layer.
        setLayer(item.getId());
    }

    @Override
    public final void reset() {
        super.reset();
    }

}
