/*
 * Client side of the IPC layer. It binds to a RemoteService class, turns calls on interface
 * proxies into IpcMethod messages, and publishes results pushed by the service to subscribers
 * keyed by name. The fields remote, connection, binding and pendingCalls are guarded by lock, and
 * RemoteConnection updates them. Calls made before binding completes are queued and later replayed
 * one-way. Synchronous calls from background threads block until connected.
 */
package cn.uc.android.library.easyipc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import cn.uc.android.library.easyipc.a.PrimitiveDefaults;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class RemoteManager {

    private static final String TAG = "cn.uc.android.library.easyipc.n";

    private final Class<? extends RemoteService> serviceClass;

    // Event Subscription
    final PublishSubject<IpcArgs> resultSubject;
    private final Observable<IpcArgs> resultObservable;
    final boolean reconnect;

    // Connections
    final Context context;
    IpcRemoteCall remote;
    ServiceConnection connection;
    /**
     * True from bindService until RemoteConnection reports connected or disconnected. While it is
     * set, connect reports not ready, and callers either queue or wait.
     */
    boolean binding;
    final private List<IpcMethod> pendingCalls = new ArrayList<>();

    final Object lock = new Object();


    /**
     * Ctor
     */
    public RemoteManager(Context context,
                         Class<? extends RemoteService> remoteService) {
        this(context, remoteService, false);
    }

    /**
     * Ctor
     */
    public RemoteManager(Context context,
                         Class<? extends RemoteService> remoteService,
                         boolean autoReconnect) {
        if (context == null || remoteService == null) {
            throw new IllegalArgumentException("unexpected args: " + context + ", " + remoteService);
        }
        this.context = context.getApplicationContext();
        this.serviceClass = remoteService;
        this.reconnect = autoReconnect;

        resultSubject = PublishSubject.create();
        resultObservable = Observable.wrap(resultSubject);
        // Starts binding at once with async set, so the constructing thread never blocks.
        connect(true);
    }


    /**
     * Wait for bind service
     */
    private void waitForBinding(final boolean async) {
        // Only a synchronous caller off the main thread waits. The ServiceConnection callbacks
        // arrive on the main thread, so waiting there would never be released. lock.wait releases
        // the lock while blocked.
        if (!async && Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (lock) {
                // 等待连接成功
                if (null == this.remote && binding) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    final void flushPending() {
        // 如果有调用，先执行挂起的调用
        for (IpcMethod data : pendingCalls) {
            // Replayed with async set, so even calls that were made synchronously go out one-way
            // and their return values are dropped.
            callRemote(data, true);
        }
        pendingCalls.clear();
    }

    /**
     * 创建代理对象
     */
    public <T> T createProxy(Class<T> clz) {
        if (!clz.isInterface()) {
            throw new IllegalArgumentException("interfaceClass is not the Class of an interface");
        }

        // 构建方法执行的代理
        return (T) Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, (proxy, method, args) -> {
            IpcMethod data = new IpcMethod(clz.getName(), method.getName(), args);

            Class<?> returnClass = method.getReturnType();

            // Void methods go out as one-way calls. Every other return type uses invoke and waits
            // for the reply.
            Object result = RemoteManager.this.invokeCall(data, returnClass == void.class);

            // 如果是基本类型，则需要返回一个默认值
            if (result == null
                    && (returnClass.isPrimitive())
                    && (returnClass != void.class)) {
                // Returning null for a primitive return type would make the proxy throw a
                // NullPointerException on unboxing. An int method answered with null therefore
                // returns whatever PrimitiveDefaults gives for int.
                return PrimitiveDefaults.getDefault(returnClass);
            }
            return result;
        });
    }

    /**
     * 调用远程方法，同步或异步由参数取决.
     */
    private IpcArgs callRemote(IpcMethod data, boolean async) {
        try {
            if (!async) {
                // Requires remote to be non-null. Callers arrive here only after connect returned
                // true, or from onServiceConnected, which has just set it.
                return this.remote.invoke(data);
            } else {
                this.remote.callOneway(data);
            }
        } catch (RemoteException e) {
            // A RemoteException is printed and becomes a null result, which the proxy maps to a
            // default for primitive returns.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the service a new CallbackBinder on every connect, so pushed results flow into
     * resultSubject. Any failure is only printed.
     */
    final void registerCallback() {
        try {
            // 向远程注册一个回调
            remote.registerCallback(new CallbackBinder(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅一个事件
     */
    public <DataType> Disposable subscribe(String type, ResultCallback<DataType> callback) {
        if (type == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        // Only the first value of a matching result reaches the callback, and an empty list
        // delivers null. For example, IpcArgs("progress", 42, 7) delivers 42 to a subscriber of
        // "progress".
        return resultObservable.filter((Predicate<IpcArgs>) result -> result.getKey().equals(type)).subscribe((result) -> {
            if (result.getArgs().size() == 0) {
                callback.onResult(null);
            } else {
                callback.onResult((DataType) result.getArgs().get(0));
            }
        });
    }

    /**
     * Ensure that bind to remote service
     */
    public void ensureBound() {
        connect(Looper.myLooper() != Looper.getMainLooper());
    }

    /**
     * Invoke method
     */
    private Object invokeCall(IpcMethod data, boolean async) {
        if (context == null || serviceClass == null) {
            throw new IllegalStateException("remember to call init() first");
        }
        synchronized (lock) {
            // The lock is held across the whole remote call, so calls through this manager from
            // different threads run one at a time.
            if (!connect(async)) {
                // 如果连接没有建立，先加入挂起队列
                if (!async) {
                    Log.w(TAG, "!!! Calling synchronous method before service is bound: " + data.getMethodName() + ", default value will be returned. Call this method from background threads to have it truly synchronized.");
                }
                // A queued call returns null here, so a synchronous proxy call made before binding
                // yields null or the primitive default.
                pendingCalls.add(data);
                return null;
            } else {
                // 填充序列化对象
                IpcArgs reply = callRemote(data, async);
                if (reply != null && reply.getArgs().size() > 0) {
                    return reply.getArgs().get(0);
                }
                return null;
            }
        }
    }

    /**
     * Returns true only once remote is set. The first wait lets a background caller ride out a
     * bind already in progress. If binding is still set afterwards, the call is not ready;
     * otherwise a new bind starts. A failed bindService clears binding at once, so the second wait
     * returns immediately with false.
     */
    private boolean connect(boolean async) {
        // 判断远程是否存在
        if (remote != null) {
            return true;
        }

        // 等待连接结果
        waitForBinding(async);

        // 判断连接过程是否处于连接中
        if (binding) {
            return false;
        }

        // 再次判断远程是否存在
        if (remote != null) {
            return true;
        }

        // 创建连接
        binding = true;
        connection = new RemoteConnection(this);
        if (!context.bindService(new Intent(context, serviceClass),
                connection,
                Context.BIND_AUTO_CREATE)) {
            // 绑定失败，不再等待连接
            binding = false;
        }

        // 等待连接结果
        waitForBinding(async);

        return remote != null;
    }

}
