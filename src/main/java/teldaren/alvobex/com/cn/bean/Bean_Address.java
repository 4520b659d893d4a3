/*
 * Serializable pair of Strings for a delivery address with plain accessors and no checks, so
 * either field stays null until set.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_Address implements Serializable {
    private String areaCd;//用户收货地址id,
    private String dlvArea;//收货地址详细地址,

    public String getAreaCd() {
        return areaCd;
    }

    public void setAreaCd(String areaCd) {
        this.areaCd = areaCd;
    }

    public String getDlvArea() {
        return dlvArea;
    }

    public void setDlvArea(String dlvArea) {
        this.dlvArea = dlvArea;
    }
}
