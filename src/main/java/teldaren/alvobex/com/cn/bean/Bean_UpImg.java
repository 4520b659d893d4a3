package teldaren.alvobex.com.cn.bean;

import java.io.File;

/** A file to upload and the form field it goes under. */
public class Bean_UpImg {
    private File file;
    private String name;

    /**
     * Neither argument is checked; a null file or name is kept as given.
     */
    public Bean_UpImg(File file, String name) {
        this.file = file;
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }
}
