/*
 * Runtime-retained field annotation with a required string value, a lazy flag off by default, a
 * listener class defaulting to void.class and an empty listenerTypes array.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewName {
	String value();
	boolean lazy() default false;
	Class listener() default void.class;
	Class[] listenerTypes() default {};
}
