/*
 * Builds one ExoPlayer in onCreate, binds it to the layout's PlayerView and starts streaming the
 * extra's URL at once. The same instance lives for the whole screen: onStop only pauses it, and
 * onDestroy releases it.
 */
package com.calvatix.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.calvatix.R;

/**
 * Plays the one video given as the "video_url" extra, with the same player setup as
 * CourseLecturesActivity2. The player is released when the screen is destroyed.
 */
public class PlayVideoActivity extends AppCompatActivity {
    PlayerView playerView;
    SimpleExoPlayer simpleExoPlayer;
    String stringVideoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        playerView = findViewById(R.id.playerView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra or key leaves the URL as "", and the player is still built and
            // prepared with that parsed Uri.
            stringVideoUrl = extras.getString("video_url", "");
        }

        LoadControl loadControl = new DefaultLoadControl();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The track selector, load control and bandwidth meter are all set here, before the player
        // is bound to the view and given a source.
        simpleExoPlayer = new SimpleExoPlayer.Builder(PlayVideoActivity.this).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(simpleExoPlayer);

        // The argument is the user agent sent with each HTTP request. The progressive source
        // fetches the file as one stream, and the default extractors pick the container format.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(stringVideoUrl));
        simpleExoPlayer.prepare(mediaSource);
        // Playback starts as soon as enough is buffered, and onStop clears this flag again.
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback while the screen is hidden; the play control resumes it.
        simpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be used again, so it is done here, where the screen
        // itself is ending.
        simpleExoPlayer.release();
    }
}
