package com.PrileRex;

import static com.PrileRex.Phone.*;
import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/** Another app shares a file or a link with this one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the shared image for its preview
public class ShareTest {

    /** The sending app's provider: serves the files under its cache, typed by their extension (none for others). */
    public static class SenderProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only .mp4 and .png get a type. The untyped file shared in the twitch test gets null
            // here and is still expected to preview as an image.
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : uri.getPath().endsWith(".png") ? "image/png" : null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Queries and writes are not served: query and insert return null, and delete and update
         * report zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Intent share(String sender) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + sender));
    }

    /** Shares a file of the sender and confirms; returns the folder the app saved into. */
    private static File shareFileAndConfirm(String sender, String name, byte[] bytes, Class<?> preview) throws IOException {
        // Registered under sender.files, the authority of the EXTRA_STREAM URIs used below.
        Robolectric.setupContentProvider(SenderProvider.class, "sender.files");
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).toPath(), bytes);
        MainActivity activity = launch(share(sender).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://sender.files/" + name)));
        ViewGroup layout = waitForPreview(activity);
        assertTrue(preview.isInstance(layout.getChildAt(1)));
        tap(activity.findViewById(R.id.downloadbutton));
        // Confirming removes the preview, leaving two rows.
        assertEquals(2, layout.getChildCount());
        return new File(activity.getFilesDir(), "Downloads");
    }

    @Test
    public void sharedFileIsPreviewedAndCopiedIntoTheSendersFolder() throws IOException {
        File downloads = shareFileAndConfirm("com.instagram.android", "photo.png", PNG, ImageView.class);
        File[] saved = new File(downloads, "instagram").listFiles();
        assertEquals(1, saved.length);
        // The file is saved under instagram with a name ending _<package>.img, and its bytes are
        // copied unchanged.
        assertTrue(saved[0].getName().endsWith("_com.instagram.android.img"));
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void sharedFilesOfTwitchAndUnknownAppsGoToTheirFolders() throws IOException {
        File downloads = shareFileAndConfirm("tv.twitch.android.app", "clip.mp4", MP4, VideoView.class);
        // An mp4 keeps its .mp4 ending, while a package with no folder of its own goes to
        // different.
        assertTrue(new File(downloads, "twitch").list()[0].endsWith("_tv.twitch.android.app.mp4"));
        downloads = shareFileAndConfirm("org.example.gallery", "photo.png", PNG, ImageView.class);
        assertTrue(new File(downloads, "different").list()[0].endsWith("_org.example.gallery.img"));
        downloads = shareFileAndConfirm("org.example.notes", "untyped", PNG, ImageView.class);
        // Both unknown senders share the different folder, so it now holds two files.
        assertEquals(2, new File(downloads, "different").list().length);
    }

    private static Intent shareVimeoLink(String id) {
        serve("https://vimeo.com/" + id, "<script>window.x={\"config_url\":\"https:\\/\\/player.vimeo.com\\/video\\/" + id + "\\/config?s=1\"}</script>");
        serve("https://player.vimeo.com/video/" + id + "/config", "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"https://vod.vimeocdn.com/" + id + ".mp4\"}]}}}");
        // The video bytes are served too, so the preview has something to load.
        serve("https://vod.vimeocdn.com/" + id + ".mp4", MP4);
        return share("com.vimeo.android.videoapp").setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://vimeo.com/" + id);
    }

    @Test
    public void sharedLinkIsScrapedByTheSendersSiteAndSavedInItsFolder() {
        MainActivity activity = launch(shareVimeoLink("42"));
        ViewGroup layout = waitForPreview(activity);
        assertTrue(layout.getChildAt(1) instanceof VideoView);
        tap(activity.findViewById(R.id.downloadbutton));
        assertTrue(new File(activity.getFilesDir(), "Downloads/vimeo").list()[0].endsWith("_com.vimeo.android.videoapp.mp4"));
    }

    @Test
    public void aSharedItemIsFetchedOnceAndTheNextOneIsPreviewedToo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shareVimeoLink("43")).setup();
        MainActivity activity = controller.get();
        ViewGroup layout = waitForPreview(activity);
        // Child 3 is the discard row.
        tap(layout.getChildAt(3)); // discard
        for (int i = 0; i < 2; i++) {
            // After the discard, two stop-and-restart cycles must not show the progress bar,
            // meaning the same shared intent is not fetched again.
            controller.pause().stop().restart().start().resume();
            assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progressBarWrapper).getVisibility());
        }
        // This is the tag FragmentPagerAdapter gives to the pager's first page.
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // A new share handed straight to the fragment is expected to be previewed after the next
        // resume.
        fragment.download(shareVimeoLink("44"), activity);
        controller.pause().stop().restart().start().resume();
        waitForPreview(activity);
    }
}
