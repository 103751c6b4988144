/*
 * Plays a video from the address given in the videoURL intent extra, with a MediaController giving
 * play, pause and seek controls.
 */
package com.dalralia.company.android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalralia.company.android.R;

/**
 * 播放服务视频
 */
public class VideoAuthActivity extends BaseAppCompatActivity {
    private VideoView video_view;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_video_auth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        title.setText(R.string.screen_video_title);
        video_view = (VideoView) findViewById(R.id.video_view);
        video_view.setMediaController(new MediaController(this));
    }

    private void initData() {
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra("videoURL")));
        // VideoView begins playback once the source is prepared, so start can be called straight
        // after setting the URI.
        video_view.start();
    }
}
