/*
 * Runtime-retained marker for classes that names one FragmentAnimator implementation class. It has
 * no default and holds no other settings.
 */
package cn.uc.android.lib.easyfragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import cn.uc.android.lib.easyfragment.transition.FragmentAnimator;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentAnimation {
    Class<? extends FragmentAnimator> value();
}
