/*
 * A text row with a switch at its right edge. Tapping anywhere on the row flips the switch with
 * animate set to false. Any actual state change, whether from a row tap, the thumb or the
 * adapter's setChecked, comes back through onSwitchChanged. onSwitchChanged runs the row's
 * inherited click so the scene can store the new value.
 */
package com.valmefen.fituin.scene.settings;

import com.valmefen.mcgraphics.RenderContext;

public final class SettingSwitchItemView extends SettingTextItemView implements SwitchListener {

    private SettingSwitch toggle;

    public SettingSwitchItemView(RenderContext renderContext) {
        super(renderContext);
    }

    @Override
    protected final void dispatchClick() {
        // Tapping the row flips the switch.
        toggle.setChecked(!toggle.isChecked(), false);
    }

    @Override
    public final void bind(int position, SettingItem item) {
        super.bind(position, item);

        // The switch is created on the first bind only, after super.bind has sized the row to 720
        // by 96, so it sits at x 600, y 48. Reused rows keep it.
        if (this.toggle == null) {
            this.toggle = new SettingSwitch(getRenderContext(), 0,
                    getWidth() - 120, getHeight() / 2);
            this.toggle.setListener(this);
            addChild(toggle, true);
        }
    }

    /**
     * bind must have run before this, because the switch is null until then.
     */
    public final void setChecked(boolean checked) {
        this.toggle.setChecked(checked);
    }

    public final boolean isChecked() {
        return this.toggle.isChecked();
    }

    @Override
    public final void onSwitchChanged() {
        // Calls the inherited click rather than this class's override, which would flip the
        // switch back.
        super.dispatchClick();
    }
}
