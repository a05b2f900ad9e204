/*
 * Shows one help category's articles as a list, reading them from a parcelable ArrayList stored in
 * the fragment arguments. Tapping an article opens WebViewActivity at a relative URL ending in
 * that article's aid. Use newInstance to create it, because onCreate reads getArguments() without
 * a null check.
 */
package com.fentelin.organ.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.HelperData;
import com.fentelin.organ.ui.WebViewActivity;
import com.fentelin.organ.ui.user.adapter.HelperArticleAdapter;

import java.util.ArrayList;
import java.util.List;

public class HelperArticleFragment extends BaseCompatFragment implements AdapterView.OnItemClickListener{
    /**
     * The aid is appended directly; an aid of 12 gives "my.php?mod=helpinfo&aid=12".
     */
    private static final String ARTICLE_URL_PREFIX = "my.php?mod=helpinfo&aid=";

    private static String ARG_DATA = "data";
    private ListView listView;
    private List<HelperData.HelperArticle> articles;
    private HelperArticleAdapter adapter;

    public static Fragment newInstance(ArrayList<HelperData.HelperArticle> articles) {
        HelperArticleFragment fragment = new HelperArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_DATA, articles);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list becomes an empty one, so the adapter is never given null.
        articles = getArguments().getParcelableArrayList(ARG_DATA);
        if(articles == null){
            articles = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_helper_article, container, false);
        listView = (ListView) contentView.findViewById(R.id.list);
        // The adapter is given this same list instance, which it shows in the same order.
        adapter = new HelperArticleAdapter(getContext(), articles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = ARTICLE_URL_PREFIX + adapter.getItem(position).getAid();
        WebViewActivity.start(getContext(), url, true);
    }
}
