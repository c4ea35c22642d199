/*
 * Holds the WeChat user-info JSON reply; Jackson skips unknown fields, errcode stays 0 when
 * absent, and the caller maps only sex values 1 and 2.
 */
package com.valmefen.fituin.sns.wechat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeChatUserInfo
{

    public int errcode;

    public String errmsg;

    public String openid;

    public String nickname;

    public int sex;

    public String province;

    public String city;

    public String country;

    public String headimgurl;

    public List<String> privilege;

    public String unionid;

}
