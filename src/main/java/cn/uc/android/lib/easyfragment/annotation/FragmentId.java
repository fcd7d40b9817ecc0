/*
 * Runtime-retained class annotation carrying a required int value and an int parent that defaults
 * to 0.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentId {
	int value();
	int parent() default 0;
}
