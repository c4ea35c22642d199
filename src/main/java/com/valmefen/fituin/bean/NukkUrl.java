package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A try-on image with its anchor points in image px: POINT holds x,y of points 0..3 (shoulders
 * left/right, waist left/right).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NukkUrl extends ImgUrl {
    public float[] POINT;

    public NukkUrl() {
    }

    public NukkUrl(String src, int width, int height) {
        super(src, width, height);
    }
}
