/*
 * Runtime-retained constructor annotation whose value is an array of ViewIdBinding entries, empty
 * by default.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.CONSTRUCTOR)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewIds {
	ViewIdBinding[] value() default {};
}
