/*
 * Callback that FittingMenuView calls on each knob click.
 */
package com.valmefen.mcgraphics.view;

public interface ActionListener
{
    void onAction();
}
