/*
 * A transparent popup that shows the loading_alert layout with the loading drawable animated by
 * Glide, and does not close on outside taps. The constructor stores the context and sets the view
 * built by onCreateContentView as content.
 */
package com.galnoza.framework.dialog.loadingDialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnoza.framework.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Loading框样式，取决于项目和美工
 */
public class LoadingPopWindow extends BasePopupWindow {

    private Context context;

    public LoadingPopWindow(Context context) {
        super(context);
        this.context = context;
        setContentView(onCreateContentView());
    }


    public View onCreateContentView() {
        setBackgroundColor(Color.TRANSPARENT);
        View contentView = createPopupById(R.layout.loading_alert);
        ImageView loadingImage = contentView.findViewById(R.id.loading);

        // Glide is started only when the inflated view has a context; otherwise the image is left
        // empty.
        if(contentView.getContext() != null){
            Glide.with(contentView.getContext()).load(R.drawable.loading).into(loadingImage); // 使用Glide加载gif图片
        }

        // 点击空白处不退出
        setOutSideDismiss(false);
        return contentView;
    }

}
