/* Stand-in for the Weibo SDK's share response (com.sina.weibo.sdk.api.share.BaseResponse): its error code, 0 when the share went through. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
