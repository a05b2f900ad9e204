/*
 * Switches between a content view and an overlay container whose progress, error and empty
 * children stand for the other three states. The constructor looks those children up once and
 * wires the empty-action and reload buttons to the given listeners. showView then sets every
 * visibility from the single state value, so exactly one state shows after each call.
 */
package com.fentelin.base.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentelin.organ.R;

/**
 * 在内容和加载容器之间切换：1 空，2 出错，3 内容，4 加载中。容器里 empty_action 的点击交给
 * emptyListener，btn_reload 的点击交给 reloadListener。
 */
public class LoadingViewHolder {
    public static final int STATE_EMPTY = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_CONTENT = 3;
    public static final int STATE_LOADING = 4;
    private final View content;
    private final View container;
    private final View loadingView;
    private final View errorView;
    private final View emptyView;

    /**
     * The container must hold views with all five ids, because each view found is used directly.
     */
    public LoadingViewHolder(View content, View container, View.OnClickListener emptyListener,
            View.OnClickListener reloadListener) {
        this.content = content;
        this.container = container;
        loadingView = container.findViewById(R.id.loading_progress);
        errorView = container.findViewById(R.id.loading_error);
        emptyView = container.findViewById(R.id.loading_empty);
        container.findViewById(R.id.empty_action).setOnClickListener(emptyListener);
        container.findViewById(R.id.btn_reload).setOnClickListener(reloadListener);
    }

    public void showView(int state) {
        // STATE_CONTENT shows the content and hides the whole container. Any other value hides the
        // content and shows the container, where only the matching child is visible. A value
        // outside 1 to 4 leaves the container shown with all three children hidden.
        content.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        container.setVisibility(state == STATE_CONTENT ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * 空状态的说明：标题和一段 HTML 提示；showAction 为 true 时显示 empty_action 按钮。
     */
    public View createEmptyView(Context context, String title, String htmlTips, boolean showAction) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_empty_tips, null);
        ((TextView) view.findViewById(R.id.empty_title)).setText(title);
        TextView tips = (TextView) view.findViewById(R.id.empty_tips);
        tips.setText(Html.fromHtml(htmlTips));
        // The tips line is hidden when there is no tip text, so an empty line takes no space.
        tips.setVisibility(TextUtils.isEmpty(htmlTips) ? View.GONE : View.VISIBLE);
        emptyView.findViewById(R.id.empty_action).setVisibility(showAction ? View.VISIBLE : View.GONE);
        return view;
    }
}
