package cn.zp.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
