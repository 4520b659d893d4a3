/*
 * Holds one store as received: name, address and phone, plus latitude and longitude kept as
 * strings, which Dialog_Map parses to doubles for its map.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

/** A store: name, address, phone and position. */
public class Bean_Store implements Serializable {
    private String shopNm;
    private String address;
    private String tel;
    private String latitude;
    private String longitude;

    public String getShopNm() {
        return shopNm;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
