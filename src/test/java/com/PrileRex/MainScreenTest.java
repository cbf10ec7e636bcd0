/*
 * Robolectric tests of MainActivity's download page and HelpActivity. Phone.serve answers network
 * requests with fixed pages or media, and the tests check link validation, the preview row added
 * under the link field, saving into the app's folder, discarding, error toasts and the cleanup of
 * temporary files. They also drive the activity's lifecycle through an ActivityController to check
 * what happens to a download that ends after the screen has closed.
 */
package com.PrileRex;

import static com.PrileRex.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The download screen: typing a link, previewing, saving or discarding; the toolbar's help. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The post has two resolutions; the test serves only the address of the larger, last one,
     * whose query uses an HTML-escaped ampersand.
     */
    private static final String REDDIT_JSON = "[{\"data\":{\"children\":[{\"data\":{\"preview\":{\"images\":[{\"resolutions\":"
            + "[{\"url\":\"https://i.redd.it/small.png\"},{\"url\":\"https://i.redd.it/large.png?a=1&amp;b=2\"}]}]}}}]}}]";
    private static final String TIKTOK_LINK = "https://www.tiktok.com/@someone/video/7";

    private static void type(MainActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.urltextfield)).setText(link);
    }

    private static ViewGroup previewAfterDownload(MainActivity activity) {
        tap(activity.findViewById(R.id.downloadbutton));
        return waitForPreview(activity);
    }

    /**
     * Serves a page whose script holds a JSON contentUrl, together with the video it points to,
     * and returns the activity with the link typed but not yet downloaded.
     */
    private static MainActivity tiktokPreview() {
        serve(TIKTOK_LINK, "<script>{\"contentUrl\":\"https://v16.tiktokcdn.com/7.mp4\",\"name\":\"x\"}</script>");
        serve("https://v16.tiktokcdn.com/7.mp4", MP4);
        MainActivity activity = launch();
        type(activity, TIKTOK_LINK);
        return activity;
    }

    @Test
    public void launchShowsTabsDownloadScreenAndMakesFolders() {
        MainActivity activity = launch();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.question));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Folders", tabs.getTabAt(2).getText().toString());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        for (int id : new int[]{R.id.urltextfield, R.id.erasebtn, R.id.downloadbutton, R.id.adView})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // Before any preview, the link layout holds two children; a preview adds children to it,
        // which are read by index in later tests.
        assertEquals(2, children(activity.findViewById(R.id.linearLayout)));
        String[] folders = new File(activity.getFilesDir(), "Downloads").list();
        Arrays.sort(folders);
        // All 13 app folders are created at launch, including the folder for packages that are not
        // listed.
        assertEquals("[different, facebook, instagram, linkedin, odnoklassniki, pinterest, reddit, tiktok, tumblr, twitch, "
                + "vimeo, vkontakte, youtube]", Arrays.toString(folders));
        assertTrue(new File(activity.getCacheDir(), "Downloads/tempvideo").isDirectory());
        assertTrue(new File(activity.getCacheDir(), "Downloads/tempimage").isDirectory());
    }

    @Test
    public void typedLinkDownloadsPreviewsAndSaves() {
        // The served address is the typed link with its query removed and .json appended, so the
        // download succeeds only if the app builds that address.
        serve("https://www.reddit.com/r/pics/comments/abc/cat/.json", REDDIT_JSON);
        serve("https://i.redd.it/large.png", PNG);
        MainActivity activity = launch();
        MaterialButton download = activity.findViewById(R.id.downloadbutton);
        type(activity, "https://www.reddit.com/r/pics/comments/abc/cat/?utm_source=share");
        ViewGroup layout = previewAfterDownload(activity);
        // After a download, child 1 is the preview, and the button changes to a confirm label.
        assertTrue(layout.getChildAt(1) instanceof ImageView);
        assertEquals(activity.getString(R.string.download_confirm), download.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBarWrapper).getVisibility());

        // A second tap saves the file, removes the preview, and returns the button to its icon
        // with no text.
        tap(download);
        assertEquals(2, layout.getChildCount());
        assertEquals("", download.getText().toString());
        assertNotNull(download.getIcon());
        String[] saved = new File(activity.getFilesDir(), "Downloads/reddit").list();
        assertEquals(1, saved.length);
        // The saved name has two blocks of six digits, a number, the source package and .img.
        assertTrue(saved[0], saved[0].matches("\\d{6}-\\d{6}_\\d+_com\\.reddit\\.frontpage\\.img"));
    }

    @Test
    public void discardDropsThePreviewAndSavesNothing() {
        MainActivity activity = tiktokPreview();
        ViewGroup layout = previewAfterDownload(activity);
        assertTrue(layout.getChildAt(1) instanceof VideoView);
        // Child 3 of the preview row is the discard control.
        tap(layout.getChildAt(3));
        assertEquals(2, layout.getChildCount());
        assertEquals("", ((MaterialButton) activity.findViewById(R.id.downloadbutton)).getText().toString());
        assertEquals(0, new File(activity.getFilesDir(), "Downloads/tiktok").list().length);
    }

    @Test
    public void failedSaveShowsDownloadError() {
        MainActivity activity = tiktokPreview();
        ViewGroup layout = previewAfterDownload(activity);
        // Removing the target folder makes the save fail, which is reported with a toast.
        new File(activity.getFilesDir(), "Downloads/tiktok").delete();
        tap(activity.findViewById(R.id.downloadbutton));
        assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, layout.getChildCount());
    }

    @Test
    public void harmlessMistakesAreReported() {
        serve("https://www.tiktok.com/@someone/video/8", "<html>no media here</html>");
        serve("https://www.tiktok.com/@someone/video/9", "{\"contentUrl\":\"https://v16.tiktokcdn.com/gone.mp4\"}");
        MainActivity activity = launch();
        TextInputLayout field = activity.findViewById(R.id.textinputlayout);
        EditText text = activity.findViewById(R.id.urltextfield);
        String notASite = activity.getString(R.string.url_parse_error);

        // Links that are not recognized set an error on the field itself, both from the button and
        // from the keyboard's Go action.
        type(activity, "https://example.com/some/video");
        tap(activity.findViewById(R.id.downloadbutton));
        assertEquals(notASite, field.getError().toString());
        type(activity, "https://vk.com/wall1");
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(notASite, field.getError().toString());

        // These links are accepted, but one page has no media and the other points to a video that
        // is never served, so the failure shows as a toast after the background work instead of as
        // a field error.
        for (String link : new String[]{"https://www.tiktok.com/@someone/video/8", "https://www.tiktok.com/@someone/video/9"}) {
            ShadowToast.reset();
            type(activity, link);
            tap(activity.findViewById(R.id.downloadbutton));
            assertNull(field.getError());
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBarWrapper).getVisibility());
            assertEquals(2, children(activity.findViewById(R.id.linearLayout)));
        }
    }

    @Test
    public void linksOfKnownSitesAreAcceptedOthersNot() {
        MainActivity activity = launch();
        TextInputLayout field = activity.findViewById(R.id.textinputlayout);
        EditText text = activity.findViewById(R.id.urltextfield);
        // The last entry checks that a link is still found when other text comes before it.
        String[] known = {"https://www.instagram.com/p/x/", "https://www.facebook.com/watch/?v=1", "https://m.facebook.com/story.php",
                "https://www.linkedin.com/posts/a", "https://www.reddit.com/r/a/", "https://www.tiktok.com/@a",
                "https://blog.tumblr.com/post/1", "https://vimeo.com/1", "https://pin.it/a", "https://www.pinterest.de/pin/1",
                "https://vk.com/video1_2", "https://ok.ru/live/1", "https://ok.ru/video/1", "https://ok.ru/group/1",
                "https://www.twitch.tv/a/clip/b", "https://m.twitch.tv/a", "https://clips.twitch.tv/a", "see https://vimeo.com/1"};
        for (String link : known) {
            text.setText(link);
            text.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertNull(link, field.getError());
        }
        // Rejected: a site that is not supported, a vk link that is not a video, the linkedin and
        // tumblr hosts without their www or blog subdomain, plain http, and an empty field.
        for (String link : new String[]{"https://www.youtube.com/watch?v=1", "https://vk.com/wall1", "https://linkedin.com/posts/a",
                "https://tumblr.com/blog", "http://www.reddit.com/r/a/", ""}) {
            text.setText(link);
            text.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertNotNull(link, field.getError());
        }
    }

    @Test
    public void eraseEmptiesTheLinkField() {
        MainActivity activity = launch();
        type(activity, "https://vimeo.com/1");
        tap(activity.findViewById(R.id.erasebtn));
        assertEquals("", ((EditText) activity.findViewById(R.id.urltextfield)).getText().toString());
    }

    @Test
    public void helpPlaysTheFourClipsAndUpReturns() {
        MainActivity main = launch();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.question, 0);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity activity = launch(HelpActivity.class, help);
        // The test ties the four clips to consecutive raw ids, from R.raw.share_intent to
        // R.raw.manage_file, which the video URI is built from.
        int[] clips = {R.id.ShareIntentVideo, R.id.LinkDWVideo, R.id.ViewFileVideo, R.id.ManageFileVideo};
        for (int i = 0; i < clips.length; i++) {
            VideoView clip = activity.findViewById(clips[i]);
            assertEquals("android.resource://com.PrileRex/" + (2131623936 + i), shadowOf(clip).getVideoURIString());
            assertTrue(clip.isPlaying());
            android.media.MediaPlayer player = new android.media.MediaPlayer();
            // Calling the prepared listener by hand shows that each clip is set to loop.
            shadowOf(clip).getOnPreparedListener().onPrepared(player);
            assertTrue(player.isLooping());
            assertTrue(activity.getResources().openRawResource(2131623936 + i) != null);
        }
        assertEquals(2131623936, R.raw.share_intent);
        assertEquals(2131623939, R.raw.manage_file);
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadThatEndsAfterTheScreenClosedIsDropped() {
        java.util.List<Runnable> running = new java.util.ArrayList<>();
        // Background tasks are only collected here, so the test decides when the download runs.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        type(controller.get(), TIKTOK_LINK);
        tap(controller.get().findViewById(R.id.downloadbutton));
        // The background work runs while the screen is still open, and its result is delivered
        // only by idle() after destroy; the test passes as long as that delivery does not throw.
        running.forEach(Runnable::run);
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void stoppingDeletesTheDownloadedTempFiles() {
        serve(TIKTOK_LINK, "{\"contentUrl\":\"https://v16.tiktokcdn.com/7.mp4\"}");
        serve("https://v16.tiktokcdn.com/7.mp4", MP4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity activity = controller.get();
        type(activity, TIKTOK_LINK);
        previewAfterDownload(activity);
        // The downloaded video is held in the cache as tempvideo/video2 until it is saved or the
        // screen stops.
        File temp = new File(activity.getCacheDir(), "Downloads/tempvideo/video2");
        assertTrue(temp.exists());
        controller.pause().stop();
        assertFalse(temp.exists());
    }
}
