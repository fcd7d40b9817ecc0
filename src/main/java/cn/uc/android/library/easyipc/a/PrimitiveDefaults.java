/*
 * Builds, once at class load, a map from each of the eight primitive classes to its default value,
 * and looks values up in it.
 */
package cn.uc.android.library.easyipc.a;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.reflect.Array;
import java.util.Map;

public class PrimitiveDefaults {

	/**
	 * The RxJava stream keys each class by itself and blocks on the resulting Single, so the map
	 * is complete before getDefault can run; int.class maps to 0 and boolean.class to false.
	 */
	private final static Map<Class<?>, Object>
			PRIMITIVE_DEFAULTS = Observable.<Class<?>>fromArray(new Class<?>[]{
					byte .class, int    .class,
					short.class, long   .class,
					float.class, double .class,
					boolean.class, char .class

	}).toMap(
			ClassInitializer.INSTANCE,
			c -> (Object) newDefaultValue(c)

	).to(Single::blockingGet);

	@SuppressWarnings("unchecked")
	public static <T> T getDefault(Class<T> aClass) {
		// Classes not in the map, including wrappers such as Integer.class, yield null.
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
