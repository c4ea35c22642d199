package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Placement of one worn item: INDEX selects the try-on image of the product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveItem implements Serializable {
    public int INDEX;
    public float X;
    public float Y;
    public float SCALE;
    public float ANGLE;
}
