package com.alipay.b.a.a.a;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 描述：日志文件读取
 */
public final class b {
    /**
     * 功能描述：读取日志文件的内容，读取失败返回空串
     */
    public static String a(String dirPath, String fileName) {
        try {
            return new String(Files.readAllBytes(new File(dirPath, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
