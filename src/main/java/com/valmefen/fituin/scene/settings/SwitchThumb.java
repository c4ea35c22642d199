/*
 * The draggable knob of SettingSwitch, drawn as a white circle over a faint shadow. A plain click
 * is forwarded to the owning switch. onSelfTouch follows a gesture from down through move to up or
 * cancel, collecting velocity in a tracker that is obtained lazily and released when the gesture
 * ends. A move becomes a drag once it is mostly horizontal and longer than 4 units; dragging
 * slides the thumb between x -30 and +30. On release after a drag, the owner's state is set by
 * fling direction when the fling is fast, otherwise by the side of centre the thumb rests on.
 */
package com.valmefen.fituin.scene.settings;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.view.CgButton;
import com.valmefen.mcgraphics.view.TouchConfig;

final class SwitchThumb extends CgButton {
    /**
     * The down position, from which later move distances are measured.
     */
    private float downX;
    private float downY;
    /**
     * 0 means idle, 1 pressed but undecided, and 2 dragging horizontally.
     */
    private int touchState = 0;
    private SettingSwitch owner;
    /**
     * Obtained on the first event of a gesture and recycled at its end, so each gesture starts
     * with fresh samples.
     */
    private VelocityTracker velocityTracker;

    public SwitchThumb(SettingSwitch owner, RenderContext renderContext) {
        super(renderContext, 0);
        this.owner = owner;
        this.setBounds(0.0F, 0.0F, 100.0F, 100.0F, 50.0F, 50.0F);
    }

    @Override
    protected final void dispatchClick() {
        // A tap on the thumb acts as a tap on the switch, which flips it.
        this.owner.dispatchClick();
    }

    @Override
    protected final void onStep(float alpha) {
        // The shadow is drawn at 30 percent alpha before the circle, so the circle covers its
        // centre.
        this.getRenderContext().setColor(0.0F, 0.0F, 0.0F, 0.3F * alpha);
        this.getRenderContext().drawShadow(0.0F, 3.0F, 20.9F, 9.5F);
        this.getRenderContext().setColor(alpha, alpha, alpha, alpha);
        this.getRenderContext().fillCircle(0.0F, 0.0F, 19.0F);
    }

    @Override
    protected final int onSelfTouch(MotionEvent event) {
        // The result is 1 while pressed, 2 while dragging, and 0 for other actions or for a
        // release that was not a drag.
        int result = 1;
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.touchState = 1;
                this.downX = x;
                this.downY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (this.touchState == 1) {
                    float dx = Math.abs(x - this.downX);
                    // A drag starts only when horizontal travel is greater than vertical travel
                    // and greater than 4. For example, a down at (10,10) followed by a move to
                    // (16,12) gives dx 6, which beats dy 2 and 4.
                    if ((dx > Math.abs(y - this.downY)) && (dx > 4)) {
                        this.touchState = 2;
                    }
                }
                if (this.touchState == 2) {
                    // The new position is the thumb x plus the finger's offset from its down
                    // point, held between -30 and 30; for example, x 20 with a +15 offset gives
                    // 35, clamped to 30.
                    float clampedX = Math.min(30.0f,
                            Math.max(-30, getX() + x - this.downX));
                    setPosition(clampedX, 0.0F, false);
                    result = 2;
                }
                break;
            }

            // Cancel is handled like a release, so an interrupted drag still settles the switch on
            // one side.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Velocity in px per second, capped by TouchConfig.getMaxVelocity().
                this.velocityTracker.computeCurrentVelocity(1000, TouchConfig.getMaxVelocity());
                float velocityX = this.velocityTracker.getXVelocity();
                // The tracker is recycled and cleared right after its velocity is read, so the
                // next down obtains a new one.
                this.velocityTracker.recycle();
                this.velocityTracker = null;

                // Only a drag decides the state here. A press and release without dragging just
                // returns to idle and reports 0.
                if (this.touchState == 2) {
                    this.touchState = 0;

                    // a fast fling decides by direction, otherwise the thumb position decides
                    if (Math.abs(velocityX) > 100) {
                        // Past 100 px per second, direction decides regardless of where the thumb
                        // sits: -250 unchecks and +250 checks.
                        if (velocityX < 0) {
                            // setChecked eases the thumb on to ±30.
                            this.owner.setChecked(false, false);
                        } else {
                            this.owner.setChecked(true, false);
                        }
                    } else {
                        // On a slow release, thumb x -5 unchecks, and 0 or above checks, so the
                        // exact centre counts as on.
                        if (this.getX() < 0) {
                            this.owner.setChecked(false, false);
                        } else {
                            this.owner.setChecked(true, false);
                        }
                    }
                } else {
                    this.touchState = 0;
                    result = 0;
                }
                break;
            }
            // Other actions return 0 and leave the touch state and tracker as they are.
            default: {
                result = 0;
            }
        }

        return result;
    }
}
