/*
 * Drives the scene renderer through AppDriver, advancing Robolectric's main-looper clock and
 * calling onDrawFrame by hand. The tests cover the scene stack lifecycle, delayed tasks,
 * animations, rotation easing and the screen position of nested nodes. TestScene logs its
 * lifecycle calls as a string, and Calls counts animation start and end callbacks. Each test gets
 * a fresh AppDriver whose renderer also serves as the RenderContext. step pairs one clock advance
 * with one drawn frame, so every timing check rests on that pairing.
 */
package com.valmefen.mcgraphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmefen.fituin.AppDriver;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.animation.AnimationListener;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteNode;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Drives the renderer that FituinActivity builds, one onDrawFrame per step, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SceneRendererTest {
    /**
     * Each lifecycle call appends its word with a trailing space, except recycle, so a full push
     * and pop logs "init resume pause recycle".
     */
    public static class TestScene extends Scene {
        final StringBuilder log = new StringBuilder();

        public TestScene(RenderContext context, SceneArgs args) {
            super(context, args);
        }

        @Override public void onInit() { log.append("init "); }
        @Override public void onResume() { log.append("resume "); }
        @Override public void onPause() { log.append("pause "); }
        @Override public void onRecycle() { log.append("recycle"); }
    }

    /**
     * Counts listener callbacks, so the tests can check that end fires exactly once, or not at
     * all.
     */
    static class Calls implements AnimationListener {
        int starts, ends;
        @Override public void onAnimationStart() { starts++; }
        @Override public void onAnimationEnd() { ends++; }
    }

    private AppDriver app;
    private RenderContext ctx;
    private final Calls calls = new Calls();

    @Before
    public void start() {
        app = new AppDriver();
        ctx = app.renderer;
    }

    /** Advances the renderer's clock by ms, then draws one frame. */
    private void step(long ms) {
        // The clock moves first, so the frame drawn next sees the new elapsed time, and animation
        // positions are read after that frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.renderer.onDrawFrame(null);
    }

    /** A node in a freshly pushed scene, running a 300 ms move of x from 0 to 100. */
    private AnimationBuilder moveOn(SpriteNode node) {
        ctx.openScene(TestScene.class, new SceneArgs());
        // Twenty frames let the pushed scene finish its init and resume before the node is added.
        app.frames(20);
        app.top().addChild(node, true);
        AnimationBuilder a = new AnimationBuilder(ctx).moveX(0, 100);
        a.setDuration(300).setListener(calls);
        node.startAnimation(a);
        return a;
    }

    @Test
    public void pushedSceneShowsThenPopsBackToTheRoot() {
        Scene root = app.top();
        ctx.openScene(TestScene.class, new SceneArgs());
        TestScene scene = (TestScene) app.top();
        // The root scene stays on the stack below the pushed scene.
        assertEquals(2, app.stack().size());
        app.frames(20);
        assertEquals("init resume ", scene.log.toString());
        assertEquals(4, root.getState());

        // onHide returns true when a scene lies below. The pop then finishes over the following
        // frames, which end with pause and recycle.
        assertTrue(scene.onHide());
        app.frames(20);
        assertEquals(Collections.singletonList(root), app.stack());
        assertEquals("init resume pause recycle", scene.log.toString());
        assertEquals(0, root.getState());
    }

    @Test
    public void delayedTaskRunsWhenTheRenderersClockIsDue() {
        int[] runs = { 0 };
        // This is taken before the post, so due is exactly 500 ms of renderer time after it.
        long due = ctx.getElapsedTime() + 500;
        ctx.postDelayed(() -> runs[0]++, 500);
        // After 499 ms the task is 1 ms short and has not run. The 1 ms step makes it due, and the
        // later 500 ms step shows that it runs only once.
        step(499);
        assertEquals(0, runs[0]);
        step(1);
        assertEquals(due, ctx.getElapsedTime());
        assertEquals(1, runs[0]);
        step(500);
        assertEquals(1, runs[0]);
    }

    @Test
    public void animationRunsToItsEnd() {
        SpriteNode node = new SpriteNode(ctx);
        AnimationBuilder a = moveOn(node);
        // The scale is added to a builder that is already running, and it still reaches 2 at the
        // end.
        a.scale(1, 2);
        step(150);
        // The move eases as 0.5 - 0.5cos(pi t). At 150 of 300 ms, t is 0.5, which gives 0.5 and so
        // an x of 50.
        assertEquals(50, node.getX(), 0.01);
        assertEquals(1, calls.starts);
        assertEquals(0, calls.ends);
        step(150);
        assertFalse(a.isRunning());
        assertEquals(100, node.getX(), 0);
        assertEquals(2, node.getScale(), 0);
        assertEquals(1, calls.ends);
        // A step past the end does not fire onAnimationEnd a second time.
        step(100);
        assertEquals(1, calls.ends);
    }

    @Test
    public void reversedAnimationMirrorsItsProgress() {
        SpriteNode node = new SpriteNode(ctx);
        AnimationBuilder a = moveOn(node);
        step(100);
        // At 100 of 300 ms, t is 1/3, and 0.5 - 0.5cos(pi/3) is 0.25, so x is 25.
        assertEquals(25, node.getX(), 0.01);
        a.reverse();
        step(50);
        // Reverse runs the same curve back from where it stands. Going 50 ms back from t = 1/3
        // lands on t = 1/6, where x is about 6.7; 50 ms more reaches 0 and ends once.
        assertEquals(100 * (0.5 - 0.5 * Math.cos(Math.PI / 6)), node.getX(), 0.01);
        step(50);
        assertEquals(0, node.getX(), 0);
        assertEquals(1, calls.ends);
    }

    @Test
    public void cancelIsSilentAndStopEnds() {
        SpriteNode node = new SpriteNode(ctx);
        AnimationBuilder a = moveOn(node);
        step(100);
        a.cancel();
        step(300);
        // cancel leaves x frozen at 25 and fires no end callback.
        assertEquals(25, node.getX(), 0.01);
        assertEquals(0, calls.ends);

        // Restarting the same builder begins again at x 0, so 100 ms reaches 25 again. stop then
        // fires the end callback once and leaves x where it was.
        node.startAnimation(a);
        step(100);
        a.stop();
        assertEquals(1, calls.ends);
        step(300);
        assertEquals(1, calls.ends);
        assertEquals(25, node.getX(), 0.01);
    }

    @Test
    public void backwardTurnEasesLikeAForwardOne() {
        ctx.openScene(TestScene.class, new SceneArgs());
        app.frames(20);
        SpriteNode node = new SpriteNode(ctx);
        app.top().addChild(node, true);
        node.setRotationZ(-90, false);
        node.setRotationY(-90, false);
        // Each of these 16 ms steps covers a third of the turn still left: -90/3 gives -30, then
        // -30 + (-60)/3 gives -50.
        step(16);
        assertEquals(-30, node.getRotationZ(), 0.01);
        assertEquals(-30, node.getRotationY(), 0.01);
        step(16);
        assertEquals(-50, node.getRotationZ(), 0.01);
    }

    @Test
    public void screenPositionScalesByEveryAncestor() {
        SpriteNode outer = new SpriteNode(ctx, 100, 100, 400, 400);
        SpriteNode middle = new SpriteNode(ctx, 10, 10, 100, 100), inner = new SpriteNode(ctx, 10, 20, 10, 10);
        outer.setScaleImmediate(2);
        outer.addChild(middle, true);
        middle.addChild(inner, true);
        // Outer's scale of 2 doubles both nested offsets: x is 100 + 20 + 20 = 140, and y is 100 +
        // 20 + 40 = 160.
        assertEquals(100 + 2 * 10 + 2 * 10, inner.getScreenX(), 0);
        assertEquals(100 + 2 * 10 + 2 * 20, inner.getScreenY(), 0);
    }

    @Test
    public void openSceneOnAnEmptyStack() {
        // A separate renderer with no scene opened, set up by hand with a 720x1280 surface, so the
        // scene is pushed onto an empty stack.
        SceneRenderer r = new SceneSurfaceView(app.activity).getRenderer();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 720, 1280);
        r.openScene(TestScene.class, new SceneArgs());
        TestScene scene = (TestScene) r.getTopScene();
        r.onDrawFrame(null);
        assertSame(scene, r.getTopScene());
        assertEquals("init resume ", scene.log.toString());
        assertFalse("nothing below to go back to", scene.onHide());
    }
}
