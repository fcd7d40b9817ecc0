/*
 * The id is read by reflection when the view is created, and it takes precedence over LayoutId on
 * the same class.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The page's outer layout; a @FragmentId layout is inflated into it.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageLayout {
	int value();
}
