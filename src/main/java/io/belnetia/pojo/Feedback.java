/*
 * Holds one feedback report in final public fields set once by the constructor; @Keep keeps code
 * shrinking from removing or renaming them.
 */
package io.belnetia.pojo;

import android.support.annotation.Keep;

@Keep
public class Feedback {

    public final String appName;
    public final String content;
    public final String email;
    public final String model;
    public final String networkType;
    public final int apiLevel;

    /**
     * The apiLevel argument comes fourth, before model and networkType, which differs from the
     * field order.
     */
    public Feedback(String appName, String content, String email, int apiLevel, String model, String networkType) {
        this.appName = appName;
        this.content = content;
        this.email = email;
        this.apiLevel = apiLevel;
        this.model = model;
        this.networkType = networkType;
    }
}
