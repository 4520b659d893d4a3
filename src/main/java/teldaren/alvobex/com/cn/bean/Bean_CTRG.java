package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

/**
 * Product card. The flags hold the strings "Y" or "N", so compare them as text, not as booleans.
 * The price is also a string.
 */
public class Bean_CTRG implements Serializable{
    /**
     * No serialVersionUID is declared, so adding or renaming fields changes the serialized form
     * and older stored copies no longer read back.
     */
    private String freegiftFl ;//  상품의 사은품 여부  Y = 사은품 O, N =  사은품 X
    private String bestFl ;//  상품의  BEST 여부  Y = BEST 상품 맞음
    private String newFl;//     상품의 NEW 여부  Y = NEW 상품 맞음
    private String prdNm;//     상품 이름
    private String salPrc;//    상품 가격
    private String imgUrl;//    상품 이미지 URL
    private String productUrl;//     상품의 상세 화면 URL
    private String skncpnseq;//     상품 번호
    private String cpnFl;//     할인 여부 N=  할인 적용 X, Y= 할인 적용 가능
    private String seq;//     스킨케어 시퀀스 번호

    public String getFreegiftFl() {
        return freegiftFl;
    }

    public void setFreegiftFl(String freegiftFl) {
        this.freegiftFl = freegiftFl;
    }

    public String getBestFl() {
        return bestFl;
    }

    public void setBestFl(String bestFl) {
        this.bestFl = bestFl;
    }

    public String getNewFl() {
        return newFl;
    }

    public void setNewFl(String newFl) {
        this.newFl = newFl;
    }

    public String getPrdNm() {
        return prdNm;
    }

    public void setPrdNm(String prdNm) {
        this.prdNm = prdNm;
    }

    public String getSalPrc() {
        return salPrc;
    }

    public void setSalPrc(String salPrc) {
        this.salPrc = salPrc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getSkncpnseq() {
        return skncpnseq;
    }

    public void setSkncpnseq(String skncpnseq) {
        this.skncpnseq = skncpnseq;
    }

    public String getCpnFl() {
        return cpnFl;
    }

    public void setCpnFl(String cpnFl) {
        this.cpnFl = cpnFl;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
