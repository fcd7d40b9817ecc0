/*
 * Extends the binding view model with the Application passed at construction, returned both as a
 * plain Context and, through an unchecked cast, as whatever Application subtype the caller asks
 * for.
 */
package cn.uc.android.lib.valuebinding.mvvm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

public class BaseAndroidViewModel extends BaseViewModel {
    @SuppressLint("StaticFieldLeak")
    private Application application;
    
    public BaseAndroidViewModel(@NonNull Application application) {
        this.application = application;
    }
    
    public Context getContext() {
        return application;
    }
    
    @NonNull
    public <T extends Application> T getApplication() {
        return (T)application;
    }
}
