/*
 * Holds a splash image's id and image path as strings, with getters only.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

/** A splash image from getSplashList. */
public class Bean_WelImg implements Serializable {
    private String id;
    private String imgpath;

    public String getId() {
        return id;
    }

    public String getImgpath() {
        return imgpath;
    }
}
