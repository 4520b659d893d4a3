/*
 * Callback pair that receives a request's outcome as a raw string.
 */
package teldaren.alvobex.com.cn.dao;

public interface MyRequestInter {
	public void Successful(String result);
	public void Failure(String result);
}
