package cn.uc.android.library.easyipc.a;

import c.c.d.g_2;
import c.c.n;
import c.c.t;

import java.lang.reflect.Array;
import java.util.Map;

public class PrimitiveDefaults {

	private final static Map<Class<?>, Object>
			PRIMITIVE_DEFAULTS = n.a(new Class[]{
					byte .class, int    .class,
					short.class, long   .class,
					float.class, double .class,
					boolean.class, char .class

	}).a(
			ClassInitializer.INSTANCE,
			PrimitiveDefaults::newDefaultValue

	).a((g_2<t<Map>, Map>) t::a);

	@SuppressWarnings("unchecked")
	public static <T> T getDefault(Class<T> aClass) {
		return (T) PRIMITIVE_DEFAULTS.get(aClass);
	}

	// the element of a fresh primitive array holds the type's default value
	private static <T> T newDefaultValue(Class<T> aClass) {

		Object array = Array.newInstance(aClass, 1);
		@SuppressWarnings("unchecked")
		T elt = (T) Array.get(array, 0);

		return elt;
	}
}
