package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStyleBookUpload {
    public int http_code;
    public String token;
    public StyleBookDetail data;
}
