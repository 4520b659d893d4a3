/*
 * Serializable record of a cover plus four numbered images, each kept as a path String and a link
 * String with plain getters and setters. The images are separate fields, not an array, so code
 * that walks them must name each index from 1 to 4. Adding a fifth image means a new field pair
 * and new accessors. No setter validates, so any path or link may be null.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_NewImg implements Serializable{
    private String cover_path;
    private String cover_link;
    /**
     * img_N_path and img_N_link belong together by their shared number N.
     */
    private String img_1_path;
    private String img_1_link;
    private String img_2_path;
    private String img_2_link;
    private String img_3_path;
    private String img_3_link;
    private String img_4_path;
    private String img_4_link;

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public String getCover_link() {
        return cover_link;
    }

    public void setCover_link(String cover_link) {
        this.cover_link = cover_link;
    }

    public String getImg_1_path() {
        return img_1_path;
    }

    public void setImg_1_path(String img_1_path) {
        this.img_1_path = img_1_path;
    }

    public String getImg_1_link() {
        return img_1_link;
    }

    public void setImg_1_link(String img_1_link) {
        this.img_1_link = img_1_link;
    }

    public String getImg_2_path() {
        return img_2_path;
    }

    public void setImg_2_path(String img_2_path) {
        this.img_2_path = img_2_path;
    }

    public String getImg_2_link() {
        return img_2_link;
    }

    public void setImg_2_link(String img_2_link) {
        this.img_2_link = img_2_link;
    }

    public String getImg_3_path() {
        return img_3_path;
    }

    public void setImg_3_path(String img_3_path) {
        this.img_3_path = img_3_path;
    }

    public String getImg_3_link() {
        return img_3_link;
    }

    public void setImg_3_link(String img_3_link) {
        this.img_3_link = img_3_link;
    }

    public String getImg_4_path() {
        return img_4_path;
    }

    public void setImg_4_path(String img_4_path) {
        this.img_4_path = img_4_path;
    }

    public String getImg_4_link() {
        return img_4_link;
    }

    public void setImg_4_link(String img_4_link) {
        this.img_4_link = img_4_link;
    }
}
