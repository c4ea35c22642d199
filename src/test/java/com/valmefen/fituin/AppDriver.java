package com.valmefen.fituin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valmefen.fituin.fitting.ModelMenuView;
import com.valmefen.fituin.server.SharedStubServer;
import com.valmefen.fituin.ui.activity.FituinActivity;
import com.valmefen.mcgraphics.SceneRenderer;
import com.valmefen.mcgraphics.SceneSurfaceView;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs FituinActivity under Robolectric, with the stand-in server, and plays the GL thread's part:
 * the renderer gets its surface (720x1280) and its first frame, then one onDrawFrame per frame, on
 * the test thread. The renderer's clock is Robolectric's (robolectric.properties instruments
 * SceneRenderer, whose System.currentTimeMillis then reads SystemClock), so a frame advances it by
 * FRAME_MS without sleeping. Results are read from the scene graph, never from pixels.
 */
public final class AppDriver {
    static final int FRAME_MS = 16;

    public final ActivityController<FituinActivity> controller;
    public final FituinActivity activity;
    public final SceneSurfaceView view;
    public final SceneRenderer renderer;

    public AppDriver() {
        try {
            SharedStubServer.ensure();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        controller = Robolectric.buildActivity(FituinActivity.class).setup();
        activity = controller.get();
        view = find(activity.getWindow().getDecorView());
        renderer = view.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        // the first frame builds the root scene (and the intro over it)
        frame();
    }

    private static SceneSurfaceView find(View v) {
        if (v instanceof SceneSurfaceView) {
            return (SceneSurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SceneSurfaceView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** One frame: the main thread's due work (UI posts, network answers), then onDrawFrame. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        renderer.onDrawFrame(null);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Draws frames until the condition holds; false if it still fails after timeoutMs of real time. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            frame();
        }
        return true;
    }

    /** A tap at (x, y) in design units (the surface is 720 wide, so they are also pixels). */
    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(down, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A drag from (x0, y0) to (x1, y1) in ten moves, a frame after each event. */
    public void drag(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x0, y0);
        frame();
        for (int i = 1; i <= 10; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            frame();
        }
        touch(down, MotionEvent.ACTION_UP, x1, y1);
        frame();
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the top bar's knob and waits until the model drawer is open; returns its menu. */
    public ModelMenuView openDrawer() {
        tap(50, 50);
        assertTrue(report(), runUntil(() -> renderer.getDialogLayer().isMenuOpen(), 3000));
        ModelMenuView menu = findVisible(renderer.getDialogLayer(), ModelMenuView.class);
        assertNotNull(menu);
        frames(10);
        return menu;
    }

    public Scene top() {
        return renderer.getTopScene();
    }

    /** The scene stack, bottom first. */
    @SuppressWarnings("unchecked")
    public List<Scene> stack() {
        return new ArrayList<Scene>((List<Scene>) field("sceneStack"));
    }

    /** The popups shown over the scenes, oldest first. */
    public List<SpriteNode> popups() {
        return children((SpriteNode) field("topOverlay"));
    }

    public static List<SpriteNode> children(SpriteNode node) {
        List<SpriteNode> list = new ArrayList<SpriteNode>();
        for (int i = 0; i < node.getChildCount(); i++) {
            list.add(node.getChild(i));
        }
        return list;
    }

    /** The first visible node of the type under node, or null. */
    public static <T extends SpriteNode> T findVisible(SpriteNode node, Class<T> type) {
        for (SpriteNode child : children(node)) {
            if (visible(child)) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
                T found = findVisible(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean visible(SpriteNode node) {
        // as SpriteNode.render: drawn in state 0 or while animating, and skipped below alpha 0.01
        return (node.getState() == 0 || node.isAnimating()) && node.getAlpha() >= 0.01f;
    }

    private Object field(String name) {
        try {
            Field f = SceneRenderer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(renderer);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The scene stack, the popups and the visible nodes of the top scene, one per line. */
    public String report() {
        StringBuilder out = new StringBuilder("scene stack (bottom first):");
        for (Scene s : stack()) {
            out.append(' ').append(name(s));
        }
        out.append("\npopups:");
        for (SpriteNode p : popups()) {
            out.append(' ').append(name(p));
        }
        out.append("\nvisible nodes of ").append(name(top())).append(":\n");
        describe(top(), 1, out);
        return out.toString();
    }

    private static void describe(SpriteNode node, int depth, StringBuilder out) {
        for (SpriteNode child : children(node)) {
            if (visible(child)) {
                for (int i = 0; i < depth; i++) {
                    out.append("  ");
                }
                out.append(name(child)).append(String.format(" at (%.0f, %.0f) size %.0fx%.0f%n",
                        child.getX(), child.getY(), child.getWidth(), child.getHeight()));
                describe(child, depth + 1, out);
            }
        }
    }

    private static String name(Object o) {
        return o == null ? "none" : o.getClass().getName().replaceFirst("^com\\.valmefen\\.", "");
    }
}
