package com.alipay.b.a.a.e;

import org.json.JSONException;

/**
 * 描述：执行日志文件清理的线程
 */
final class c implements Runnable {
    private final b cleaner;

    c(b cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        try {
            cleaner.a();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
