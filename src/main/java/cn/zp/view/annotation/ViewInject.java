/*
 * Runtime field annotation giving a view id in value. An optional parentId, which defaults to 0,
 * names a containing view.
 */
package cn.zp.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity{R.id.value,parentId}
 * Fragment{R.id.value,parentId}
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    int value();

    // Defaults to 0 when omitted.
    int parentId() default 0;
}
