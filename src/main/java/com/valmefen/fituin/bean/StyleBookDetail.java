package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's record of an uploaded style-book image; NEEDLE is its key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StyleBookDetail {
    public long CLOSET_SEQ;
    public String NEEDLE;
    public int WIDTH;
    public int HEIGHT;
    public String IMG_REGION_ID;
}
