package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStyleBookList {
    public int http_code;
    public String token;
    public Page data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Page {
        public ArrayList<StyleBook> STYLEBOOK;
        public int TOTAL_CNT;
        public int PAGE;
    }
}
