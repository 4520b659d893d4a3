/*
 * Serializable entry for one point transaction with change amount, member and date as Strings.
 * chngPt carries its sign inside the text rather than in a separate field.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_Points implements Serializable{
    private String chngPt;//	거래 포인트 (적립다면 +xx,사용이면 -xx),
    private String prtnrnm;//	회원 ID,
    private String regDate;//	거래 일자,

    public String getChngPt() {
        return chngPt;
    }

    public void setChngPt(String chngPt) {
        this.chngPt = chngPt;
    }

    public String getPrtnrnm() {
        return prtnrnm;
    }

    public void setPrtnrnm(String prtnrnm) {
        this.prtnrnm = prtnrnm;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}
