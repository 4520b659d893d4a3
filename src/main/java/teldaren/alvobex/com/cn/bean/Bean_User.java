/*
 * Serializable customer profile: identity, authenticated nickname, phone and email, point balance
 * and grade, and personal details. All fields are Strings with plain getters and setters.
 * remainPt, gradeCd and convertibleRMB repeat the fields of Bean_Point. No accessor checks its
 * value, so any field may be null until set.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_User implements Serializable {
    private String cstmNo;//고객번호,
    private String cstmNm;//고객이름,
    private String cstmNickNm;//인증받은 닉네임,
    /**
     * The auth-prefixed fields are stored apart from cstmNickNm, mbl and email; setting one never
     * changes its counterpart.
     */
    private String authCstmNickNm;
    private String authMblNum;
    private String authEmail;
    private String remainPt;//가용 포인트잔액,
    private String gradeCd;//고객의 Grading 명칭,
    private String convertibleRMB;//가용 탄비액(RMB),

    /**
     * sex holds the code as a String, e.g. "01" or "02", so compare it with equals rather than as
     * a number.
     */
    private String sex;// 성별 값은 01(남성) 또는 02(여성)가 됩니다. ,
    /**
     * age and brthdate are stored independently; nothing here derives one from the other.
     */
    private String age;//연령,
    private String brthdate;//생년월일,
    private String mbl;//휴대폰번호,
    private String email;//이메일,

    public String getAuthMblNum() {
        return authMblNum;
    }

    public void setAuthMblNum(String authMblNum) {
        this.authMblNum = authMblNum;
    }

    public String getAuthCstmNickNm() {
        return authCstmNickNm;
    }

    public void setAuthCstmNickNm(String authCstmNickNm) {
        this.authCstmNickNm = authCstmNickNm;
    }

    public String getAuthEmail() {
        return authEmail;
    }

    public void setAuthEmail(String authEmail) {
        this.authEmail = authEmail;
    }

    public String getRemainPt() {
        return remainPt;
    }

    public void setRemainPt(String remainPt) {
        this.remainPt = remainPt;
    }

    public String getGradeCd() {
        return gradeCd;
    }

    public void setGradeCd(String gradeCd) {
        this.gradeCd = gradeCd;
    }

    public String getConvertibleRMB() {
        return convertibleRMB;
    }

    public void setConvertibleRMB(String convertibleRMB) {
        this.convertibleRMB = convertibleRMB;
    }

    public String getCstmNickNm() {
        return cstmNickNm;
    }

    public void setCstmNickNm(String cstmNickNm) {
        this.cstmNickNm = cstmNickNm;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBrthdate() {
        return brthdate;
    }

    public void setBrthdate(String brthdate) {
        this.brthdate = brthdate;
    }

    public String getCstmNm() {
        return cstmNm;
    }

    public void setCstmNm(String cstmNm) {
        this.cstmNm = cstmNm;
    }

    public String getCstmNo() {
        return cstmNo;
    }

    public void setCstmNo(String cstmNo) {
        this.cstmNo = cstmNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMbl() {
        return mbl;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }
}
