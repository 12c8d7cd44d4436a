// Stand-in for the titlebar library's CommonTitleBar (not served): a title bar with a back button at its left.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class CommonTitleBar extends RelativeLayout {
    private final ImageButton leftImageButton;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        // The attributes reach only RelativeLayout here; the library's bar also builds its title
        // and right side from them.
        super(context, attrs);
        leftImageButton = new ImageButton(context);
        leftImageButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftImageButton.setBackground(null);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        leftImageButton.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        addView(leftImageButton, lp);
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }
}
