// Stand-in for the flowlayout library's TagFlowLayout (not served): a FlowLayout of tags from a TagAdapter, reporting taps.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;
    private OnTagClickListener listener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(tag(adapter, i));
        }
    }

    private <T> View tag(TagAdapter<T> a, final int position) {
        final View view = a.getView(this, position, a.getItem(position));
        // A tap only calls the listener here, whereas the library's TagFlowLayout also toggles the
        // tag's selected state within its max_select limit.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(view, position, TagFlowLayout.this);
                }
            }
        });
        return view;
    }
}
