package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStyleBookDelete {
    public int http_code;
    public String token;
    public Deleted data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Deleted {
        public long SL_SEQ;
    }
}
