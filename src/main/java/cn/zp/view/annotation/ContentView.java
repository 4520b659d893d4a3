/*
 * Runtime annotation for types that carries a single int layout value, which reflection can read
 * back at run time.
 */
package cn.zp.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {

    /**获取布局*/
    int value();

}
