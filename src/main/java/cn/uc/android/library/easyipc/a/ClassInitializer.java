package cn.uc.android.library.easyipc.a;

import c.c.d.g_2;

public final class ClassInitializer implements g_2<Class<?>, Class<?>> {

	public static final ClassInitializer
			INSTANCE = new ClassInitializer();

	private ClassInitializer() { }

	@Override
	public final Class<?> apply(Class<?> aClass) {
		return aClass;
	}
}
