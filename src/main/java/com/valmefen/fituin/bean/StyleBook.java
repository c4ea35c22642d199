package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A saved look: SL_REGDATE is in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StyleBook {
    public long SL_SEQ;
    public long SL_REGDATE;
    public ImgUrl SL_IMG_URL;
    public List<Brand> BRAND;
    public List<Product> PRODUCT;
}
