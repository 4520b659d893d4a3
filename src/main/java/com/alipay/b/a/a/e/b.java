/*
 * Cleans a log directory. Each run sorts the file names and picks the newest file that is not
 * today's log. It wraps that file's content in a JSON error record and passes it to the uploader,
 * then deletes every file sorted before it. The chosen file is deleted as well when the uploader
 * returns true, and kept when it returns false. a() is synchronized, so calls on one instance run
 * one after another; b() starts a new thread running c with this instance.
 */
package com.alipay.b.a.a.e;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：日志文件清理器
 */
@NBSInstrumented
public final class b {
    /**
     * 日志文件库
     */
    private File a = null;
    /**
     * Its boolean result decides whether the processed log file survives the deletion pass.
     */
    private com.alipay.b.a.a.c.b.a uploader = null;

    /**
     * 功能描述：构造函数
     *
     * @param logFileDirPath 日志文件库路径
     */
    public b(String logFileDirPath, com.alipay.b.a.a.c.b.a uploader) {
        this.a = new File(logFileDirPath);
        this.uploader = uploader;
    }

    /**
     * 功能描述：构造错误包含的json
     */
    private static String a(String error) {
        JSONObject json = new JSONObject();
        String content = "";
        try {
            json.put("type", "id");
            json.put("error", error);
        } catch (Exception e) {
            // A failed put yields an empty string rather than partial JSON.
            return content;
        }

        content = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);

        return content;
    }

    private static void a(b cleaner) throws JSONException {
        cleaner.a();
    }

    /**
     * 功能描述：执行日志文件清理的线程
     */
    private void b() {
        Thread thread = new Thread(new c(this));
        thread.start();
    }

    /**
     * 功能描述：清理老的日志文件
     */
    final synchronized void a() throws JSONException {
        // Nothing happens when the path is null, missing, not a directory or empty.
        if (null == a || !a.exists() || !a.isDirectory()) {
            return;
        }
        if (a.list().length == 0) {
            return;
        }

        // 封装成列表，排序
        List<String> userLogs = new ArrayList<String>();
        String logname[] = a.list();
        for (String log : logname) {
            userLogs.add(log);
        }
        // If names follow the yyyyMMdd.log pattern built below, string order matches date order,
        // so the last entry is the newest.
        Collections.sort(userLogs);

        //所有日志中的最后一个一般是今天的，这个是当前使用的日志文件
        String tailOfLog = userLogs.get(userLogs.size() - 1);
        int countOfLogs = userLogs.size();

        // 判断当前使用的日志文件是否是今日的日志文件
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        // 返回今天的日志文件名
        String currentLogFileName = dateFormat.format(today) + ".log";
        // 如果当前使用的日志文件处于今天
        if (tailOfLog.equals(currentLogFileName)) {
            // 这个特殊情况不能处理
            if (userLogs.size() < 2) {
                // A lone file that is today's log is neither read nor deleted.
                return;
            }
            // 今天的日志不删，改为处理倒数第二个
            tailOfLog = userLogs.get(userLogs.size() - 2);
            // Example: with files A < B < T and T today, B is processed and countOfLogs drops from
            // 3 to 2, so T lies outside the deletion range.
            countOfLogs--;
        }

        //读取日志数据
        String logData = com.alipay.b.a.a.a.b.a(a.getAbsolutePath(), tailOfLog);
        logData = toErrorJson(logData);

        // 处理失败时保留该日志文件
        if (!uploader.a(logData)) {
            // Shrinking the count by one leaves the processed file, which is last in the range,
            // undeleted. In the A, B, T case only A is deleted.
            countOfLogs--;
        }

        // 删除旧的日志文件
        for (int i = 0; i < countOfLogs; i++) {
            String logToDelete = userLogs.get(i);
            File file = new File(a, logToDelete);
            file.delete();
        }
    }

    private static String toErrorJson(String logData) {
        return a(logData);
    }
}
