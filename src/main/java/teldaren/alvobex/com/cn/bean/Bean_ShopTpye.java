package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A product category of the side menu (catCd, or catCd02 for a sub-category, and its name); as a
 * row of the menu, the one or two categories it shows (cShopTpye).
 */
public class Bean_ShopTpye implements Serializable {
    private String catCd;
    private String catCd02;
    private String catNm;
    private List<Bean_ShopTpye> cShopTpye;

    public String getCatCd() {
        return catCd;
    }

    public String getCatCd02() {
        return catCd02;
    }

    public String getCatNm() {
        return catNm;
    }

    /**
     * Returns the list itself, not a copy. A caller's changes alter this row's categories.
     */
    public List<Bean_ShopTpye> getcShopTpye() {
        return cShopTpye;
    }

    /**
     * The row keeps the given list as is, with no copy and no null check.
     */
    public void setcShopTpye(List<Bean_ShopTpye> cShopTpye) {
        this.cShopTpye = cShopTpye;
    }
}
