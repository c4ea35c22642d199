/*
 * Holds the WeChat token-refresh JSON reply; Jackson skips unknown fields, and errcode stays 0
 * when absent, which the caller reads as success.
 */
package com.valmefen.fituin.sns.wechat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeChatGetToken
{

    public int errcode;

    public String errmsg;

    public String access_token;

    public String expires_in;

    public String refresh_token;

    public String openid;

    public String scope;
}
