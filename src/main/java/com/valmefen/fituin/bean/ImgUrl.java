package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An image: a full URL for server items, a bare file name for the user's own cut-outs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgUrl implements Serializable {
    public String SRC;
    public int WIDTH;
    public int HEIGHT;

    public ImgUrl() {
    }

    public ImgUrl(String src, int width, int height) {
        SRC = src;
        WIDTH = width;
        HEIGHT = height;
    }
}
