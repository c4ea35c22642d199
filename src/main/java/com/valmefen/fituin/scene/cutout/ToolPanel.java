package com.valmefen.fituin.scene.cutout;

import com.valmefen.fituin.R;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.valmefen.mcgraphics.view.TextButton;

/**
 * The bar of mask tools under the cut-out, in two pages. Page 0 selects: reset (layer 0), automatic
 * capture (2) and the way to page 1, which refines: back to drawing (1), erase (3), restore (4).
 * Tool clicks go to the listener; the page change goes to the scene as a scroll.
 */
final class ToolPanel extends SpriteNode implements SpriteClickListener {
    private static final int NEXT_PAGE = 5;
    private static final int[][] PAGES = { { 0, 2, NEXT_PAGE }, { 1, 3, 4 } };
    private static final int[] LABELS = { R.string.editor_reset, R.string.menu_cutout_draw, R.string.menu_cutout_auto,
            R.string.menu_cutout_erase, R.string.menu_cutout_restore, R.string.menu_cutout_refine };

    private final CutoutScene scene;
    private final TextButton[] buttons = new TextButton[LABELS.length];
    private ViewEventListener listener;
    private boolean flipped;

    ToolPanel(RenderContext context, CutoutScene scene) {
        super(context, 0, scene.getHeight() - 120, scene.getWidth(), 120);
        this.scene = scene;
        setBackgroundColor(0.12f, 0.12f, 0.12f, 0.9f);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new TextButton(context, i, 0, 0, getWidth() / 3, getHeight());
            buttons[i].setText(context.getContext().getString(LABELS[i]), 28);
            buttons[i].setStateColor(CgButton.ButtonState.PRESSED, 1, 1, 1, 0.15f);
            buttons[i].setClickListener(this);
            addChild(buttons[i], true);
        }
    }

    void setListener(ViewEventListener listener) {
        this.listener = listener;
    }

    /** Shows page 0 or 1. */
    void setMode(int mode) {
        for (int page = 0; page < PAGES.length; page++) {
            for (int i = 0; i < PAGES[page].length; i++) {
                TextButton button = buttons[PAGES[page][i]];
                button.setLocation(i * getWidth() / 3, 0);
                button.setState(page == mode ? 0 : 4);
            }
        }
    }

    /** Marks the erase or the restore tool as the one in use (neither: drawing). */
    void setDirection(boolean erase, boolean restore) {
        flipped = erase;
        mark(1, !erase && !restore);
        mark(3, erase);
        mark(4, restore);
    }

    private void mark(int tool, boolean on) {
        if (on) {
            buttons[tool].setTextColor(0.41f, 0.76f, 0.67f, 1);
        } else {
            buttons[tool].setTextColor(1, 1, 1, 1);
        }
    }

    /** Erasing: the canvas tints what is cut away red rather than green. */
    boolean isFlipped() {
        return flipped;
    }

    /** Back to page 0, drawing. */
    void reset() {
        setMode(0);
        setDirection(false, false);
    }

    @Override
    public void onClick(SpriteNode node) {
        if (node.getLayer() == NEXT_PAGE) {
            scene.onScroll(1, getLayer());
        } else if (listener != null) {
            listener.onViewEvent(node);
        }
    }

    /** The labels are released with the buttons. */
    @Override
    public void removeAllChildren() {
        destroy();
        super.removeAllChildren();
    }
}
