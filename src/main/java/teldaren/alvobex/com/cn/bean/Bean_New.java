/*
 * Serializable record of a cover image path and its link, both Strings; these are the same two
 * fields as the cover pair in Bean_NewImg.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_New implements Serializable{
    private String cover_path;
    private String cover_link;

    public String getCover_link() {
        return cover_link;
    }

    public void setCover_link(String cover_link) {
        this.cover_link = cover_link;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }
}
