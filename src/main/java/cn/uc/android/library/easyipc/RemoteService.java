/*
 * Service side of the IPC layer. It maps interface names to implementation objects and turns each
 * incoming IpcMethod into a reflective call. onCreate builds the executor, registers the service
 * itself, then calls onInitialize, where subclass registrations replace earlier entries of the
 * same name. dispatch finds the target by interface name, the method by name, and an overload by
 * argument types. Void methods run on the executor; others return their value in an IpcArgs.
 */
package cn.uc.android.library.easyipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class RemoteService extends Service {

    private ThreadPoolExecutor executor;

    /**
     * Keyed by Class.getName of each interface, the same form RemoteManager puts into IpcMethod. A
     * later registration for the same name replaces the earlier one.
     */
    private final Map<String, Object> implementations = new ArrayMap<>();
    /**
     * For each interface name, its public methods grouped by method name, so overloads share one
     * list. loadMethods fills it lazily.
     */
    private final Map<String, Map<String, List<Method>>> interfaceMethods = Collections.synchronizedMap(new ArrayMap<>());
    private final Map<Method, Class[]> paramTypeCache = Collections.synchronizedMap(new ArrayMap<>());

    private void registerInterfaces(Object impl, boolean checkInterface) {
        Class<?>[] interfaces = impl.getClass().getInterfaces();
        if (checkInterface && interfaces.length == 0) {
            throw new IllegalArgumentException("obj '" + impl.getClass().getName() + "' not implementing any interfaces");
        }
        for (Class<?> anInterface : interfaces) {
            // an interface has no superclass: its parents are its own interfaces
            List<Class<?>> chain = new ArrayList<>();
            chain.add(anInterface);
            // Breadth-first walk over the interface and its superinterfaces, with the list growing
            // while it is scanned. For an impl of A where A extends B, both A and B map to impl.
            for (int i = 0; i < chain.size(); i++) {
                Class<?> clazz = chain.get(i);
                implementations.put(clazz.getName(), impl);
                Collections.addAll(chain, clazz.getInterfaces());
            }
        }
    }

    protected final void register(Object impl) {
        registerInterfaces(impl, true);
    }

    protected void onInitialize() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Zero core threads, an unbounded maximum and a SynchronousQueue. Each void call goes to
        // an idle thread or starts a new one, and threads idle for 60 seconds exit.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                new RemoteServiceThreadFactory(this));

        // register itself as default impl
        registerInterfaces(this, false);

        // Runs after self-registration, so subclass registrations win over the service for any
        // shared interface name.
        onInitialize();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new RemoteServiceStub(this);
    }

    @Nullable
    private List<Method> getCachedMethods(IpcMethod ipcMethod) {
        Map<String, List<Method>> map = interfaceMethods.get(ipcMethod.getInterfaceName());
        // Null covers both an interface not cached yet and a cached interface without that method
        // name, so loadMethods reloads before giving up.
        return map == null || map.isEmpty() ? null : map.get(ipcMethod.getMethodName());
    }

    @NonNull
    private Object resolveTarget(IpcMethod data) {
        String ifaceName = data.getInterfaceName();
        Object target;
        if (ifaceName != null) {
            target = implementations.get(ifaceName);
            if (target == null) {
                throw new IllegalArgumentException("No implementation for interface '" + ifaceName + "' registered");
            }
        } else {
            target = this;
        }
        return target;
    }

    final IpcArgs dispatch(IpcMethod data) {
        String methodName = data.getMethodName();
        if (methodName == null) {
            return null;
        }
        Object target = resolveTarget(data);

        // cached methods
        List<Method> candidates = loadMethods(data);
        if (candidates == null) {
            throwNotFound(target, methodName);
            return null;
        }

        Method targetMethod = null;

        Object[] args = data.getArgs().toArray();
        // A single candidate is used without checking its arguments. Only overloads are matched,
        // and the first match in list order wins.
        if (candidates.size() != 1) {
            // matching params
            Class[] argTypes = toClasses(args);
            for (Method candidate : candidates) {
                if (matchParamTypes(argTypes, getParamTypes(candidate))) {
                    targetMethod = candidate;
                    break;
                }
            }
        } else {
            targetMethod = candidates.get(0);
        }

        if (targetMethod == null) {
            throwNotFound(target, methodName);
            return null;
        }

        // method call
        if (targetMethod.getReturnType() == void.class) {
            // Void methods run on the executor so they do not hold the calling thread. The caller
            // gets null at once, before the method has run.
            Method finalTargetMethod = targetMethod;
            executor.execute(() -> invokeMethod(target, finalTargetMethod, args));
            return null;
        }

        // The return value becomes the single element of an IpcArgs with a null key. A null return
        // still gives a one-element list.
        return new IpcArgs(null, invokeMethod(target, targetMethod, args));
    }

    private static Object invokeMethod(Object target, Method method, Object... args) {
        try {
            // Any failure, including wrong argument types or an exception thrown by the method, is
            // printed and yields null.
            return method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Class<?>[] getParamTypes(Method method) {
        Class[] out = paramTypeCache.get(method);
        if (out != null) {
            return out;
        }
        out = method.getParameterTypes();
        // wrapPrimitives edits the array in place. getParameterTypes returns a fresh copy, so the
        // Method itself is unaffected.
        wrapPrimitives(out);
        paramTypeCache.put(method, out);
        return out;
    }

    private List<Method> loadMethods(IpcMethod data) {
        List<Method> cached = getCachedMethods(data);
        if (cached != null) {
            return cached;
        }
        // Second lookup under the lock, so two threads do not scan the same interface at once.
        synchronized (this) {
            cached = getCachedMethods(data);
            if (cached != null) {
                return cached;
            }

            Class ipcInterface = null;
            try {
                ipcInterface = Class.forName(data.getInterfaceName());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("interface not found: " + data.getInterfaceName());
            }

            Map<String, List<Method>> allMethods = new ArrayMap<>();

            for (Method method : ipcInterface.getMethods()) {
                List<Method> methods = allMethods.get(method.getName());
                if (methods == null) {
                    methods = new ArrayList<>();
                    allMethods.put(method.getName(), methods);
                }
                methods.add(method);
            }
            // published only when full, since readers check the cache outside the lock
            interfaceMethods.put(data.getInterfaceName(), allMethods);
        }
        return getCachedMethods(data);
    }

    private static boolean matchParamTypes(Class[] argTypes, Class<?>[] paramTypes) {
        if (argTypes.length != paramTypes.length) {
            return false;
        }
        if (argTypes.length == 0) {
            return true;
        }
        for (int i = 0; i < argTypes.length; i++) {
            Class argType = argTypes[i];
            Class paramType = paramTypes[i];
            // A null argument matches any parameter, and exact matches skip the assignability
            // test. For example, args (5, "a") have types (Integer, String). These match a method
            // (int, CharSequence), because int was wrapped to Integer and String is assignable to
            // CharSequence.
            if (argType == null || argType == paramType) {
                continue;
            }
            if (!paramType.isAssignableFrom(argType)) {
                return false;
            }
        }
        return true;
    }

    private static Class[] toClasses(Object[] args) {
        Class[] classes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                classes[i] = args[i].getClass();
            }
        }
        return classes;
    }

    private static Class<?>[] wrapPrimitives(Class<?>[] paramTypes) {
        for (int i = 0; i < paramTypes.length; i++) {
            // Boxed arguments never equal a primitive class, so this wrapping is what lets an
            // Integer argument match an int parameter.
            if (paramTypes[i].isPrimitive()) {
                if (paramTypes[i] == int.class) {
                    paramTypes[i] = Integer.class;
                } else if (paramTypes[i] == short.class) {
                    paramTypes[i] = Short.class;
                } else if (paramTypes[i] == long.class) {
                    paramTypes[i] = Long.class;
                } else if (paramTypes[i] == double.class) {
                    paramTypes[i] = Double.class;
                } else if (paramTypes[i] == float.class) {
                    paramTypes[i] = Float.class;
                } else if (paramTypes[i] == byte.class) {
                    paramTypes[i] = Byte.class;
                } else if (paramTypes[i] == char.class) {
                    paramTypes[i] = Character.class;
                } else if (paramTypes[i] == boolean.class) {
                    paramTypes[i] = Boolean.class;
                }
            }
        }
        return paramTypes;
    }

    private static void throwNotFound(Object target, String methodName) {
        throw new IllegalStateException("Remote method <" + target.getClass().getSimpleName() + "." + methodName + "> not found");
    }
}
