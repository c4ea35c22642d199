package com.valmefen.fituin.scene.cutout;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.FrameListener;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * The choice of the garment's kind once the cut-out is confirmed: top, bottom, dress (suit for men
 * and boys, odd category indexes), outerwear, bag or accessory. A choice makes the product of that
 * sub-category, once.
 */
final class CutoutView extends SpriteNode implements SpriteClickListener {
    private static final int[] LABELS = { R.string.categoty_top, R.string.categoty_bottom, R.string.categoty_dress,
            R.string.categoty_outer, R.string.categoty_bags, R.string.categoty_acc };

    private FrameListener listener;

    CutoutView(RenderContext context, float x, float y, float width, float height, int categoryIndex) {
        super(context, x, y, width, height);
        setBackgroundColor(0.12f, 0.12f, 0.12f, 0.9f);
        float w = (width - 40) / 3;
        for (int i = 0; i < LABELS.length; i++) {
            int label = i == 2 && categoryIndex % 2 == 1 ? R.string.categoty_suit : LABELS[i];
            TextButton button = new TextButton(context, i, 10 + (i % 3) * (w + 10), 25 + (i / 3) * 140, w, 120);
            button.setText(context.getContext().getString(label), 30);
            button.setStateColor(CgButton.ButtonState.NORMAL, 1, 1, 1, 0.1f);
            button.setStateColor(CgButton.ButtonState.PRESSED, 0.41f, 0.76f, 0.67f, 0.8f);
            button.setClickListener(this);
            addChild(button, true);
        }
    }

    void setListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(SpriteNode node) {
        setEnabled(false);
        listener.createProduct(node.getLayer());
    }

    /** Releases the labels; the view is not shown again. */
    void reset() {
        destroy();
    }
}
