// Stand-in for Tencent's Open SDK error report.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
}
