package com.valmefen.mcgraphics.view;

/**
 * Adapter base for sprite lists.
 */
public abstract class SpriteAdapter extends ItemAdapter {
}
