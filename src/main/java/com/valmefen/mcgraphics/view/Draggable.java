package com.valmefen.mcgraphics.view;

/**
 * A container whose children GestureHelper drags, pinches and rotates.
 */
public interface Draggable {
    /** The object under the pointer, or null. */
    Object hitTest(PointerInfo pointer);

    /** Selects the object (null on release). */
    void selectAndRaise(Object object, PointerInfo pointer);

    /** Writes the object's position, scale and angle in radians into state. */
    void writeChildState(Object object, DragState state);

    /** True when the pointer is on the object's handle, which scales and rotates about the object. */
    boolean isDraggable(PointerInfo pointer, Object object);

    /** Applies state to the object. */
    boolean dragTo(Object object, DragState state, PointerInfo pointer);
}
