/*
 * Serializable video entry with title, image, link and content text, each a String with a plain
 * getter and setter and no validation, so any field may be null until set. The getters are
 * declared in a different order from the fields.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_mVideo implements Serializable{
    private String video_titl;
    private String video_img;
    private String video_link;
    private String video_cont;

    public String getVideo_cont() {
        return video_cont;
    }

    public void setVideo_cont(String video_cont) {
        this.video_cont = video_cont;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getVideo_titl() {
        return video_titl;
    }

    public void setVideo_titl(String video_titl) {
        this.video_titl = video_titl;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }
}
