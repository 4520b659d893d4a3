package com.alipay.b.a.a.c.b;

/**
 * 描述：日志上传器
 */
public interface a {
    /**
     * 功能描述：上传日志json，成功返回true
     */
    boolean a(String json);
}
