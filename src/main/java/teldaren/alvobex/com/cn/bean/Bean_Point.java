/*
 * Serializable snapshot of a customer's points: convertible RMB, grade code and remaining points,
 * all Strings, so callers must parse any number themselves. The same three fields also appear in
 * Bean_User.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_Point implements Serializable {
    private String convertibleRMB;//가용 탄비액(RMB),
    private String gradeCd;//고객의 Grading 명칭,
    private String remainPt;//가용 포인트잔액,

    public String getConvertibleRMB() {
        return convertibleRMB;
    }

    public void setConvertibleRMB(String convertibleRMB) {
        this.convertibleRMB = convertibleRMB;
    }

    public String getGradeCd() {
        return gradeCd;
    }

    public void setGradeCd(String gradeCd) {
        this.gradeCd = gradeCd;
    }

    public String getRemainPt() {
        return remainPt;
    }

    public void setRemainPt(String remainPt) {
        this.remainPt = remainPt;
    }
}
