package com.valmefen.fituin.sns.wechat;

/**
 * Constants
 */
public class Constants
{

    /** WeChat APP ID */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** WeChat APP Secret */
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** Scope for login */
    public static final String SCOPE = "snsapi_userinfo";

    /** State for login */
    public static final String STATE = "fitUin";

    /** Access Token */
    public static final int ACCESS_TOKEN = 1;

    /** RefreshToken */
    public static final int REFRESH_TOKEN = 2;

    /** User Info */
    public static final int USER_INFO = 3;

    /**
     * Endpoint URLs under BASE. These String fields share names with the int request-type codes
     * above, but they are separate fields.
     */
    public static final class WeChatAPI {
        /** The system property "fituin.wechat.base" points it at another server. */
        public static final String BASE = System.getProperty("fituin.wechat.base", "https://api.weixin.qq.com/sns");
        public static final String ACCESS_TOKEN = BASE + "/oauth2/access_token";
        public static final String REFRESH_TOKEN = BASE + "/oauth2/refresh_token";
        public static final String USER_INFO = BASE + "/userinfo";
    }
}
