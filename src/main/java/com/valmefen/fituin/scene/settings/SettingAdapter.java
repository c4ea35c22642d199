/*
 * Supplies the settings list. Count, item, id and view type all read the scene's items list by
 * position. bindItem creates or reuses a row view for the item's type and binds it to the item;
 * for switch rows it also sets the switch from the scene's store. New rows get the scene as their
 * click listener, so row taps go to SettingScene.onClick.
 */
package com.valmefen.fituin.scene.settings;

import com.valmefen.mcgraphics.view.ItemAdapter;
import com.valmefen.mcgraphics.view.SpriteNode;

final class SettingAdapter extends ItemAdapter {
    private SettingScene scene;

    SettingAdapter(SettingScene scene) {
        this.scene = scene;
    }

    @Override
    public final SpriteNode bindItem(int position, SpriteNode convertView) {
        // Type 0 makes a header and type 2 a switch row; any other type, including 1, becomes a
        // text row.
        int viewType = getItemViewType(position);
        SettingItem item = (SettingItem) getItem(position);

        SettingItemView view = null;

        // The listener is set only when a view is first created; a reused view keeps the one it
        // received then.
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    view = new SettingHeaderItemView(scene.getRenderContext());
                    break;
                case 2:
                    view = new SettingSwitchItemView(scene.getRenderContext());
                    break;
                default:
                    view = new SettingTextItemView(scene.getRenderContext());
                    break;
            }

            view.setClickListener(scene);
        } else {
            // The cast assumes every reused view was built by this method.
            view = (SettingItemView) convertView;
        }

        view.bind(position, item);

        switch (viewType) {
            case 2:
                ((SettingSwitchItemView) view).setChecked(scene.store.getBoolean(item.getKey()));
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public final int getCount() {
        return this.scene.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.scene.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return this.scene.items.get(i).getId();
    }

    @Override
    public final int getItemViewType(int i) {
        return this.scene.items.get(i).getType();
    }

    @Override
    public final int getViewTypeCount() {
        // This count must match the three type values, 0, 1 and 2, that the items use.
        return 3;
    }
}
