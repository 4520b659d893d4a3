/*
 * Declares this package's custom permission string as a constant.
 */
package teldaren.alvobex.com.cn.amore;

public final class Manifest {
    public static final class permission {
        public static final String amore = "getui.permission.GetuiService.teldaren.alvobex.com.cn.amore";
    }
}
