package com.JaltaTix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.JaltaTix.DisplayUtils;

/**
 * The root of the chat screen: each time it is laid out, it tells its listener how many pixels
 * the soft keyboard covers (0 when the keyboard is hidden).
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    private final Rect visibleFrame = new Rect();
    public SizeChangeListener sizeListener;

    public interface SizeChangeListener {
        void onSizeChanged(int height);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (sizeListener != null) {
            View rootView = getRootView();
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            // The window's height less the status bar and the stable bottom inset, less what is
            // still visible, is what the keyboard covers.
            int usableHeight = rootView.getHeight() - DisplayUtils.statusBarHeight
                    - DisplayUtils.getStableBottomInset(rootView);
            sizeListener.onSizeChanged(usableHeight - (visibleFrame.bottom - visibleFrame.top));
        }
    }
}
