package com.valmefen.fituin.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Error body of the API server. http_code 801 carries a notice to show as a dialog.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicErrResponse {
    public int http_code;
    public int error_code;
    public String error_desc;
    public String token;
    public Notice data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Notice {
        public String TITLE;
        public String MESSAGE;
    }
}
