package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Brand implements Serializable {
    public long BRAND_NO;
    public String BRAND_NAME;
    public int BRAND_PRD_CNT;
}
