package com.valmefen.fituin.scene.tutorial;

import android.view.MotionEvent;

import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.PopupScene;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * The tutorials, each shown once; its Prefs flag records that it was seen. A tutorial dims the
 * screen and rings the nodes its listener names, until a tap closes it.
 */
public class Tutorial extends PopupScene {
    public enum TutorialType { Fitting, BodyPoint, Cutout, Model }

    /** The {group, index} nodes each type points at, by TutorialType ordinal. */
    private static final int[][][] TARGETS = { {}, { { 0, 0 }, { 0, 1 }, { 1, 0 } }, { { 0, 0 }, { 1, 0 } }, { { 0, 0 } } };

    private static Prefs prefs;
    private static Tutorial current;

    private final TutorialType type;
    private final TutorialListener listener;

    private Tutorial(RenderContext context, TutorialType type, TutorialListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    public static void show(RenderContext context, TutorialType type, TutorialListener listener, long delayMs) {
        show(context, type, listener, delayMs, false);
    }

    /**
     * Shows the tutorial after delayMs unless it was seen (force shows it again) or another one
     * is up on this renderer.
     */
    public static void show(final RenderContext context, TutorialType type, TutorialListener listener, long delayMs,
            boolean force) {
        prefs = Prefs.getInstance(context.getContext());
        if ((current != null && current.getRenderContext() == context) || (!force && prefs.getBoolean(prefKey(type)))) {
            return;
        }
        final Tutorial tutorial = current = new Tutorial(context, type, listener);
        context.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == tutorial) {
                    context.showPopup(tutorial, 0.6f);
                }
            }
        }, delayMs);
    }

    /**
     * Takes the tutorial down without marking it seen.
     */
    public static void hide(RenderContext context) {
        Tutorial tutorial = current;
        current = null;
        if (tutorial != null && tutorial.getParent() != null) {
            context.removePopup(tutorial);
        }
    }

    public static boolean isCompleted(TutorialType type) {
        return prefs != null && prefs.getBoolean(prefKey(type));
    }

    @Override
    protected void onStep(float alpha) {
        getRenderContext().setColor(alpha, alpha, alpha, alpha);
        for (int[] target : TARGETS[type.ordinal()]) {
            SpriteNode node = listener == null ? null : listener.getTutorialView(target[0], target[1]);
            if (node != null && node.getState() == 0) {
                getRenderContext().drawRing(node.getScreenX(), node.getScreenY(), 60, 4);
                getRenderContext().getTextureBank().getSprite(125).draw(node.getScreenX(), node.getScreenY() - 60);
            }
        }
        getRenderContext().getTextureBank().getSprite(124).draw(getWidth() - 50, 150);
    }

    /**
     * Takes every touch; a tap closes the tutorial.
     */
    @Override
    protected int onSelfTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return 1;
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        prefs.putBoolean(prefKey(type), true);
        super.dismiss();
        if (listener != null) {
            listener.onTutorialDismissed();
        }
    }

    static String prefKey(TutorialType type) {
        return "tutorial_" + type.name();
    }

    /** Marks every tutorial unseen, so each shows again. */
    public static void reset(RenderContext context) {
        prefs = Prefs.getInstance(context.getContext());
        for (TutorialType type : TutorialType.values()) {
            prefs.putBoolean(prefKey(type), false);
        }
    }
}
