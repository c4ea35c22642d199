package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * One page of products and the brands that the query's products carry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicProductList {
    public int http_code;
    public String token;
    public Page data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Page {
        public ArrayList<Product> PRODUCT;
        public ArrayList<Brand> BRAND;
        public int TOTAL_CNT;
        public int PAGE;
    }
}
