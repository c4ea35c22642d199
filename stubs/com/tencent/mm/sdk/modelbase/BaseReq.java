/* Stand-in for the old WeChat SDK's BaseReq (not served as a jar). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
