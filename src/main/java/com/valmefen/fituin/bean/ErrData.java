package com.valmefen.fituin.bean;

/**
 * Error handed to a ListListener. httpCode 1000 means no usable response, 2000 an unreadable body,
 * anything else is the server's http_code.
 */
public class ErrData {
    public int httpCode;
    public int errCode;
    public String errString;
    public BasicErrResponse.Notice noticeData;
    public String token;
}
