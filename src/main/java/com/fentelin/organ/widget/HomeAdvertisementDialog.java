/*
 * Shows the head of the cached home advertisement list in a title-less dialog, as a title, a large
 * image and a close button. The static fetch and the dialog share nothing but the CacheManager
 * list. The fetch has to finish with at least one ad before an instance is shown, because
 * onCreateView reads the first entry without checking.
 */
package com.fentelin.organ.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.AdApi;
import com.fentelin.organ.server.bean.operation.HomeAdvertisement;
import com.fentelin.organ.server.bean.operation.RspHomeAdvertisement;
import com.fentelin.organ.util.CacheManager;

import java.util.LinkedList;

/**
 * 启动后的首页广告，内容取自 CacheManager；getHomeAdvertisement() 预先把广告取到缓存里。
 */
public class HomeAdvertisementDialog extends DialogFragment {

    public static HomeAdvertisementDialog newInstance() {
        return new HomeAdvertisementDialog();
    }

    public static void getHomeAdvertisement(int advPosition) {
        AdApi.fetchAdvertisement(advPosition, new ResponseCallback<RspHomeAdvertisement>() {
            @Override
            public void onResponse(RspHomeAdvertisement response, ServerError error) {
                // Only a successful answer with a list replaces the cache; on an error or a null
                // list the earlier ads stay in place.
                if (error == null && response != null && response.list != null) {
                    LinkedList<HomeAdvertisement> cache = CacheManager.getInstance().getHomeAdvertisement();
                    // The list returned by CacheManager is emptied and refilled in place rather
                    // than replaced.
                    cache.clear();
                    cache.addAll(response.list);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With theme 0 the default dialog theme is kept, and only the title bar is dropped.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_home_advertisement, container, false);
        // LinkedList.getFirst throws NoSuchElementException on an empty list, so showing the
        // dialog before any ad was cached fails here.
        HomeAdvertisement ad = CacheManager.getInstance().getHomeAdvertisement().getFirst();
        ((TextView) root.findViewById(R.id.tv_advertisement_title)).setText(ad.title);
        ImageLoaderManager.getInstance().displayImage(ad.imgurl,
                (ImageView) root.findViewById(R.id.iv_advertisement),
                ImageLoaderManager.BIG_IMAGE_DISPLAYER, null, null);
        root.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the button close the dialog even after the host
                // has saved its state, where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        return root;
    }
}
