/*
 * Runtime field annotation that binds a resource to a field. It takes a required resource id, and
 * a ResType that says which kind of resource it is.
 */
package cn.zp.view.annotation;

import cn.zp.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**绑定资源
 * Activity{R.xx.name}
 * Service{R.xx.nam}
 * Fragment{R.xx.name}
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ResInject {

    int id();

    ResType type();
}
