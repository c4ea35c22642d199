/* Stand-in for the old WeChat SDK's SendAuth (not served as a jar): the auth request the app sends. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override public int getType() {
            return 1;
        }
    }
}
