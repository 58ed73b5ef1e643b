/*
 * A ViewPager subclass whose two constructors only forward to ViewPager, and it overrides none of
 * ViewPager's methods.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ListView;

public class ViewPagerInVP extends ViewPager{

    public ViewPagerInVP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ListView mListView;

    public ViewPagerInVP(Context context) {
        super(context);
    }
}
