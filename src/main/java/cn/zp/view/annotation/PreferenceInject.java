/*
 * Runtime field annotation holding one required string value, for fields that are filled from
 * SharedPreferences.
 */
package cn.zp.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**注入SharedPreference*/
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceInject {

    String value();
}
