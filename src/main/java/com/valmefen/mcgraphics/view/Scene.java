package com.valmefen.mcgraphics.view;

import android.content.Intent;

import com.valmefen.mcgraphics.RenderContext;

/**
 * Full-screen root node on the renderer's scene stack, built by reflection through the public
 * (RenderContext, SceneArgs) constructor. phase is set only by the renderer: 1 created, 0 active
 * (takes input), 4 leaving, 2 covered by a newer scene. A scene whose hide animation ends while
 * leaving asks the renderer to pop it.
 */
public class Scene extends SpriteNode {
    private final SceneArgs arguments;
    private SceneArgs result;
    private int phase = 1;
    private String name;

    public Scene(RenderContext context, SceneArgs args) {
        super(context);
        this.arguments = args;
        setRect(0, 0, context.getDesignWidth(), context.getDesignHeight());
    }

    /**
     * Entering phase 0 resumes the scene and leaving it pauses the scene.
     */
    public void setPhase(int phase) {
        final int old = this.phase;
        this.phase = phase;
        if (phase == 0 && old != 0) {
            onResume();
        } else if (old == 0 && phase != 0) {
            onPause();
        }
    }

    public boolean isInputEnabled() {
        return phase == 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        onInit();
    }

    /**
     * Builds the scene's children on the first update.
     */
    public void onInit() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Per-frame hook, called after the children are updated with the scene's alpha.
     */
    protected void onUpdate(float alpha) {
    }

    @Override
    public void update() {
        super.update();
        onUpdate(getAlpha());
    }

    /**
     * Closes the scene, handing the result set by setResult to the scene below.
     */
    public boolean onHide() {
        return getRenderContext().requestPop(this, result);
    }

    public void onBackPressed() {
        onHide();
    }

    /**
     * Receives the result of the scene that was closed above this one.
     */
    public void onArguments(SceneArgs args) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Releases the scene's resources when it is destroyed.
     */
    public void onRecycle() {
    }

    public void onMenuShown() {
    }

    public void setMenuProgress(float progress, boolean opening) {
    }

    public void onMenuOpened() {
    }

    public void onMenuHidden() {
    }

    /**
     * Drops a temporary node once its bounce animation ends.
     */
    public void onBounceEnd(SpriteNode node) {
        removeChild(node);
    }

    @Override
    public void onShowEnd() {
        super.onShowEnd();
        if (phase != 4) {
            setPhase(0);
        }
    }

    @Override
    public void onHideEnd() {
        super.onHideEnd();
        if (phase == 4) {
            // Popped on the next frame, so the scene finishes this update before it is destroyed.
            getRenderContext().postToGl(new Runnable() {
                @Override
                public void run() {
                    getRenderContext().popSceneTask(Scene.this);
                }
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        onDetached(getParent());
        onRecycle();
    }

    public SceneArgs getArguments() {
        return arguments;
    }

    public void setResult(SceneArgs result) {
        this.result = result;
    }

    public void setName(String name) {
        this.name = name;
    }
}
