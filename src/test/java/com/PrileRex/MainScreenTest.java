package com.PrileRex;

import static com.PrileRex.Phone.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String REDDIT_JSON = "[{\"data\":{\"children\":[{\"data\":{\"preview\":{\"images\":[{\"resolutions\":"
            + "[{\"url\":\"https://i.redd.it/small.png\"},{\"url\":\"https://i.redd.it/large.png?a=1&amp;b=2\"}]}]}}}]}}]";

    @Test
    public void typedLinkDownloadsPreviewsAndSaves() {
        serve("https://www.reddit.com/r/pics/comments/abc/cat/.json", REDDIT_JSON);
        serve("https://i.redd.it/large.png", PNG);
        MainActivity activity = launch();
        ViewGroup layout = activity.findViewById(R.id.linearLayout);
        MaterialButton download = activity.findViewById(R.id.downloadbutton);
        ((EditText) activity.findViewById(R.id.urltextfield)).setText("https://www.reddit.com/r/pics/comments/abc/cat/?utm_source=share");
        tap(download);
        waitFor(() -> layout.getChildCount() == 4);
        assertTrue(layout.getChildAt(1) instanceof ImageView);
        assertEquals(activity.getString(R.string.download_confirm), download.getText().toString());

        tap(download);
        assertEquals(2, layout.getChildCount());
        assertEquals("", download.getText().toString());
        assertNotNull(download.getIcon());
        String[] saved = new File(activity.getFilesDir(), "Downloads/reddit").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("\\d{6}-\\d{6}_\\d+_com\\.reddit\\.frontpage\\.img"));
    }
}
