/*
 * Identity function on Class objects, used as the key selector when building a map keyed by the
 * classes themselves.
 */
package cn.uc.android.library.easyipc.a;

import io.reactivex.functions.Function;

public final class ClassInitializer implements Function<Class<?>, Class<?>> {

	public static final ClassInitializer
			INSTANCE = new ClassInitializer();

	private ClassInitializer() { }

	@Override
	public final Class<?> apply(Class<?> aClass) {
		return aClass;
	}
}
