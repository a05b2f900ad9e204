/*
 * Plays one video address, passed in the intent, in a VideoView with a MediaController bar. start
 * puts the address in the intent under EXTRA_URL. onCreate reads it back, closes at once if it is
 * empty, and otherwise starts playback. onDestroy stops playback.
 */
package com.fentelin.organ.ui.school;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 播放一个视频地址，带播放控制条。
 */
public class PlayerActivity extends BaseCompatActivity {

    public static final String EXTRA_URL = "url";

    private VideoView videoView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty address closes the activity before the layout is set, so videoView
        // stays null in that case.
        if (TextUtils.isEmpty(url)) {
            XLTToast.makeText(this, R.string.player_no_url).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        videoView = (VideoView) findViewById(R.id.player_video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                XLTToast.makeText(PlayerActivity.this, R.string.player_error).show();
                // Returning true marks the error as handled, so VideoView shows only this toast
                // and not its own error dialog.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // videoView is null here when onCreate returned early on an empty address.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
