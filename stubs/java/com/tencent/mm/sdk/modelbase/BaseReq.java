// Stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk), not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
