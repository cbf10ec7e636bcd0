/*
 * Shows the help screen: four bundled demo videos play on a loop inside a scroll view, under a
 * toolbar whose up arrow, like any menu item, leaves the screen.
 */
package com.PrileRex;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.include2);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set empty, so the toolbar shows no text beside the up arrow.
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onStart() {
        super.onStart();

        final VideoView shareIntent = findViewById(R.id.ShareIntentVideo);
        final VideoView linkDownload = findViewById(R.id.LinkDWVideo);
        final VideoView viewFile = findViewById(R.id.ViewFileVideo);
        final VideoView manageFile = findViewById(R.id.ManageFileVideo);
        final ScrollView scrollView = findViewById(R.id.scrollView2);

        // The scroll is posted so it runs after layout, when the scroll view's content has been
        // measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_FORWARD);
            }
        });

        // Each video is a raw resource reached through an android.resource URI built from the
        // package name and the resource id. The three blocks below repeat the same pattern.
        linkDownload.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.link_download));
        linkDownload.start();
        // Looping can be set only on the MediaPlayer handed over once preparation completes. That
        // happens later, so a listener set right after start is still in place when it fires.
        linkDownload.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        viewFile.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.view_file));
        viewFile.start();
        viewFile.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        manageFile.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.manage_file));
        manageFile.start();
        manageFile.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        shareIntent.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.share_intent));
        shareIntent.start();
        shareIntent.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, closes the screen as Back would.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
