/*
 * A ViewPager with two constructors and a setAdapter override that passes the adapter straight to
 * ViewPager, so it behaves as a plain ViewPager.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ReuseViewPager extends ViewPager {

    public ReuseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReuseViewPager(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }
}
