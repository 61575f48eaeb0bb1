// Stand-in for the WeChat open SDK's version constants (billing stand-in).
package com.tencent.mm.opensdk.constants;

public final class Build {
	/** The lowest WeChat API level that can pay; the stand-in reports exactly this level. */
	public static final int PAY_SUPPORTED_SDK_INT = 1;
}
