package io.belnetia.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class TouchViewPaper extends ViewPager {

    public TouchViewPaper(Context context) {
        super(context);
    }
}
