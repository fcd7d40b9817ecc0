/*
 * Reads the first type argument a class gives its direct generic superclass, returning null, with
 * a warning, when that superclass is not parameterized.
 */
package cn.uc.android.lib.valuebinding.reflect;

import cn.uc.android.library.easylog.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypes {
    
    public static Class getFirstTypeArgument(Class clazz) {
        Type superclass = clazz.getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            Logger.warn("clazz '%s' is has no generic parameter", clazz);
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        Type[] types = parameterized.getActualTypeArguments();
        if (types.length == 0) {
            return null;
        }
        Type genericType = types[0];
        try {
            // A type variable or nested generic argument is not a Class, so the cast throws and
            // the method returns null.
            return (Class) genericType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
}
