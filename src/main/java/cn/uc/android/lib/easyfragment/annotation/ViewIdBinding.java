/*
 * Runtime-retained constructor annotation with a required int view, lazy off by default, listener
 * defaulting to void.class and empty listenerTypes. ViewIds groups several of these.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.CONSTRUCTOR)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewIdBinding {
	int view();
	boolean lazy() default false;
	Class listener() default void.class;
	Class[] listenerTypes() default {};
}
