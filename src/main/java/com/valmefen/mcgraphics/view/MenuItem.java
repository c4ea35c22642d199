/*
 * Holds one menu mode's label, its lazily rendered label sprite and a 12-float color pose: normal
 * RGBA, then pressed and selected RGB, whose alpha is always stored as 1. The three-argument
 * constructor marks the item pinned and records its side icon index.
 */
package com.valmefen.mcgraphics.view;

import com.valmefen.mcgraphics.sprite.Sprite;

final class MenuItem
{

    String label;
    Sprite sprite;
    float[] pose;
    int spriteIndex;
    boolean pinned;

    MenuItem( FittingMenuView owner, int mode )
    {
        this.pose = new float[12];
        this.sprite = null;
        this.spriteIndex = -1;
        this.pinned = false;
    }

    MenuItem( FittingMenuView owner, int mode, int spriteIndex )
    {
        this.pose = new float[12];
        this.sprite = null;
        this.pinned = true;
        this.spriteIndex = spriteIndex;
    }

    final void setNormalColor( float r, float g, float b, float a )
    {
        pose[0] = r;
        pose[1] = g;
        pose[2] = b;
        pose[3] = a;
    }

    final void setPressedColor( float r, float g, float b, float a )
    {
        pose[4] = r;
        pose[5] = g;
        pose[6] = b;
        pose[7] = 1.0F;
    }

    final void setSelectedColor( float r, float g, float b, float a )
    {
        pose[8] = r;
        pose[9] = g;
        pose[10] = b;
        pose[11] = 1.0F;
    }
}
