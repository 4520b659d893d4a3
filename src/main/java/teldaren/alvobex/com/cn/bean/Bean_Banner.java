/*
 * Serializable banner entry holding an image URL and an htmlMap string; fields start null and the
 * accessors pass values in and out unchecked.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_Banner implements Serializable {
    private  String bannerImgUrl;
    private  String htmlMap;

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public String getHtmlMap() {
        return htmlMap;
    }

    public void setHtmlMap(String htmlMap) {
        this.htmlMap = htmlMap;
    }
}
