/*
 * A FrameLayout that adjusts the one image view registered through setChildView from
 * onSizeChanged, but only on older Android versions. The view must be registered before the
 * layout's size changes, because calling setChildView does not re-run the adjustment.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 系统版本低于14时，将子View的尺寸调整为比本布局小4像素并居中
 *
 */
public class mFrameLayout extends FrameLayout {

    public mFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public mFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mFrameLayout(Context context) {
        super(context);
    }
    private SmartRoundAngleImageView mView;
    /**
     * 设置需要调整的View，唯一。
     * @param view 要调整的View
     */
    public void setChildView(SmartRoundAngleImageView view){
        mView = view;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On API 14 and later, or with no view set, only FrameLayout's own handling runs.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if(mView!=null){
                // Example: a 100×80 layout gives the child 96×76, so once centered it leaves 2
                // pixels on each side.
                LayoutParams params = new LayoutParams(w-4, h-4);
                params.gravity = Gravity.CENTER;
                mView.setLayoutParams(params);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
