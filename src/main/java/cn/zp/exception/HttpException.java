package cn.zp.exception;

/**
 * A request that failed: no connection, or an HTTP error status.
 */
public class HttpException extends Exception {
	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
