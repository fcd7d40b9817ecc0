/*
 * ViewPager with only the Context constructor, so it can only be created in code.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class TouchViewPager extends ViewPager {

    public TouchViewPager(Context context) {
        super(context);
    }
}
