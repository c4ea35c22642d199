package com.valmefen.fituin.scene.settings;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;

public final class SettingSwitch extends CgButton {
    private SwitchListener listener;
    private SwitchThumb thumb;
    private boolean checked = false;
    private float red;
    private float green;
    private float blue;

    public SettingSwitch(RenderContext renderContext, int layer, float x, float y) {
        super(renderContext, 0);
        // 120 x 100 with the pivot at the centre; the track is 120 x 60 with radius 30.
        this.setBounds(x, y, 120.0F, 100.0F, 60.0F, 50.0F);
        this.thumb = new SwitchThumb(this, renderContext);
        this.addChild(this.thumb, true);
        // The thumb starts at -30; no listener is set yet, and the state does not change.
        this.setChecked(false, true);
    }

    @Override
    protected final void dispatchClick() {
        // A tap flips the state, the thumb easing over, before the base click runs.
        this.setChecked(!this.checked, false);
        super.dispatchClick();
    }

    @Override
    protected final void onStep(float alpha) {
        this.getRenderContext().setColor(this.red * alpha / 255.0F, this.green * alpha / 255.0F, this.blue * alpha / 255.0F,
                alpha);
        this.getRenderContext().fillRoundRect(0.0F, 0.0F, 120.0F, 60.0F, 30.0F);
    }

    public final void setListener(SwitchListener switchListener) {
        this.listener = switchListener;
    }

    public final void setChecked(boolean checked) {
        this.setChecked(checked, true);
    }

    public final void setChecked(boolean checked, boolean animate) {
        // The thumb is repositioned even when the state is unchanged, so a released drag snaps
        // back to ±30.
        this.thumb.setPosition(checked ? 30.0F : -30.0F, 0.0F, animate);

        // The listener fires only on a real change.
        if (this.checked != checked) {
            this.checked = checked;

            if (this.listener != null) {
                this.listener.onSwitchChanged();
            }
        }
    }

    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    public final void update() {
        super.update();
        // blend the track colour between off and on by the thumb position
        float progress = Math.min(1.0F, Math.max(0.0F, (this.thumb.getX() + 30.0F) / 60.0F));
        // E.g. thumb x 0 gives progress 0.5 and a colour of 137/178/211.5; x -30 gives the off grey, x
        // +30 the on blue.
        this.red = (201.0F + (73.0F - 201.0F) * progress);
        this.green = (203.0F + (153.0F - 203.0F) * progress);
        this.blue = (progress * (218.0F - 205.0F) + 205.0F);
    }
}
