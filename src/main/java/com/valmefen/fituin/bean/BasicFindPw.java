package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicFindPw {
    public int http_code;
    public String token;
    public Result data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        public String RESULT;
    }
}
