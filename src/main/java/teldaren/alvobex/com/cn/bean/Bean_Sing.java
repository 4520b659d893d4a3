/*
 * Serializable holder for a single sign date kept as an unparsed String.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_Sing implements Serializable {
    private String signdate;//체크신라한날,

    public String getSigndate() {
        return signdate;
    }

    public void setSigndate(String signdate) {
        this.signdate = signdate;
    }
}
