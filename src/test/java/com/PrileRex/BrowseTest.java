package com.PrileRex;

import static com.PrileRex.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private static String shownImage(android.app.Activity activity) {
        ImageView image = activity.findViewById(R.id.focusimage);
        return shadowOf(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void latestTabListsNewestFirstAndPreviews() {
        File old = saved("reddit", "a_com.reddit.frontpage.img", 1000000000000L);
        File video = saved("vimeo", "b_com.vimeo.android.videoapp.mp4", 1600000000000L);
        File newest = saved("instagram", "c_com.instagram.android.img", 1700000000000L);
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        RecyclerView grid = activity.findViewById(R.id.latestFilesRecycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        View focus = activity.findViewById(R.id.focusContainer);

        tap(grid.getChildAt(0));
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(newest.getPath(), shownImage(activity));
        activity.onBackPressed();
        assertEquals(View.GONE, focus.getVisibility());
        assertFalse(activity.isFinishing());

        tap(grid.getChildAt(1));
        VideoView player = activity.findViewById(R.id.focusVideo);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
    }
}
