package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

/** One choice of a member's tag lists (skin problems, care products, job): its code and name. */
public class Bean_UserTpye implements Serializable {
    /**
     * There are only getters, so nothing here ever changes a choice.
     */
    private String cd;
    private String cdnm;

    public String getCd() {
        return cd;
    }

    public String getCdnm() {
        return cdnm;
    }
}
