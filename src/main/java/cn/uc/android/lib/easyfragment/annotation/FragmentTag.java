/*
 * Runtime-retained class annotation carrying a required string value and a parent string that
 * defaults to empty.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentTag {
	String value();
	String parent() default "";
}
