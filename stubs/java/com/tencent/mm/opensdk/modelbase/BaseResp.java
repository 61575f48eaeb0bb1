// Stand-in for the WeChat open SDK's response base (billing stand-in): errCode 0 ok, -1 failed, -2 cancelled.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
