package cn.zp.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a form post: text fields, and files, which make it multipart.
 */
public class RequestParams {
	private String contentType = "application/x-www-form-urlencoded; charset=utf-8";
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	public String getContentType() {
		return contentType;
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	public List<Object[]> getFileParams() {
		return fileParams;
	}
}
