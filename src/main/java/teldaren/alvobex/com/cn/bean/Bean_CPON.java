package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

/**
 * Coupon record. Amount coupons and rate coupons fill different fields, so the fields for the
 * other type stay null. Amounts and dates are strings that callers must parse.
 */
public class Bean_CPON implements Serializable {
    private String cpnNm ;//쿠폰명 (쿠폰 타입이 금액쿠폰일 경우에만 내려주는 값),
    private String cpnNo ;//쿠폰번호,
    private String cpnPrc ;//쿠폰금액 (쿠폰 타입이 금액쿠폰일 경우에만 내려주는 값),
    private String regDate ;//쿠폰등록일자,
    private String unitMaxPrc ;//단위최대금액 (예를 들면 20, 20분위형Q),
    private String unitPrc ;//단위금액 (예를 들면 100, 1%) (쿠폰 타입이 비율쿠폰일 경우에만  내려주는 값),
    private String useEndDate ;//쿠폰유효기간 (끝날자),
    private String useStDate ;//쿠폰유효기간 (시작일자),

    public String getCpnNm() {
        return cpnNm;
    }

    public void setCpnNm(String cpnNm) {
        this.cpnNm = cpnNm;
    }

    public String getCpnNo() {
        return cpnNo;
    }

    public void setCpnNo(String cpnNo) {
        this.cpnNo = cpnNo;
    }

    public String getCpnPrc() {
        return cpnPrc;
    }

    public void setCpnPrc(String cpnPrc) {
        this.cpnPrc = cpnPrc;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUnitMaxPrc() {
        return unitMaxPrc;
    }

    public void setUnitMaxPrc(String unitMaxPrc) {
        this.unitMaxPrc = unitMaxPrc;
    }

    public String getUnitPrc() {
        return unitPrc;
    }

    public void setUnitPrc(String unitPrc) {
        this.unitPrc = unitPrc;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public String getUseStDate() {
        return useStDate;
    }

    public void setUseStDate(String useStDate) {
        this.useStDate = useStDate;
    }
}
