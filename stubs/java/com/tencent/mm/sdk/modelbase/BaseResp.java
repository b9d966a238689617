// Stand-in for the WeChat SDK's response base class (com.tencent.mm.sdk), not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
