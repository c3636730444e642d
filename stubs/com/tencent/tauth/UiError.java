/* Stand-in for QQ Connect's error (com.tencent.tauth.UiError): its detail text. */
package com.tencent.tauth;

public class UiError {
	public String errorDetail;
}
