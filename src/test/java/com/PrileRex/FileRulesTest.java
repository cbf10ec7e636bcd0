/*
 * Unit tests, without Robolectric, for how FileSystem files a download or a shared stream into a
 * per-app folder named after the package it came from, and for where FilesAdapter places its ad
 * rows. Each test builds a files directory with one Downloads subfolder per known app, calls the
 * static method, and looks for the single file that results.
 */
package com.PrileRex;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** FileSystem's folder and extension rules, and FilesAdapter's ad positions. */
public class FileRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Pairs each package name with the folder its files must land in; the last pair checks that a
     * package that is not listed goes to the different folder.
     */
    private static final String[][] FOLDERS = {{"com.instagram.android", "instagram"}, {"com.vkontakte.android", "vkontakte"},
            {"com.facebook.katana", "facebook"}, {"com.reddit.frontpage", "reddit"}, {"com.pinterest", "pinterest"},
            {"com.linkedin.android", "linkedin"}, {"com.google.android.youtube", "youtube"}, {"ru.ok.android", "odnoklassniki"},
            {"com.zhiliaoapp.musically", "tiktok"}, {"com.tumblr", "tumblr"}, {"com.vimeo.android.videoapp", "vimeo"},
            {"tv.twitch.android.app", "twitch"}, {"org.example.other", "different"}};

    /**
     * Creates Downloads/<folder> for every pair, since a write into a missing folder is expected
     * to fail.
     */
    private File filesDir() throws IOException {
        File files = temp.newFolder("files");
        for (String[] folder : FOLDERS) new File(files, "Downloads/" + folder[1]).mkdirs();
        return files;
    }

    /**
     * Asserts that the folder holds exactly one file, so every loop deletes the file it has just
     * checked.
     */
    private static String onlyName(File folder) {
        String[] names = folder.list();
        assertEquals(1, names.length);
        return names[0];
    }

    @Test
    public void downloadedFilesGoToTheSitesFolderWithTheirKind() throws IOException {
        File files = filesDir();
        // The image source sits directly in the temporary root, while the video source is named
        // video2 and sits inside a tempvideo folder; the two must be saved with .img and .mp4
        // respectively.
        File image = temp.newFile("image1");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        File video = new File(temp.newFolder("tempvideo"), "video2");
        Files.write(video.toPath(), new byte[]{4});
        for (String[] folder : FOLDERS) {
            assertTrue(FileSystem.writeDownloadedFile(files.getPath(), folder[0], image.getPath()));
            File saved = new File(files, "Downloads/" + folder[1] + "/" + onlyName(new File(files, "Downloads/" + folder[1])));
            assertTrue(saved.getName().endsWith("_" + folder[0] + ".img"));
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
            saved.delete();
        }
        assertTrue(FileSystem.writeDownloadedFile(files.getPath(), "com.tumblr", video.getPath()));
        assertTrue(onlyName(new File(files, "Downloads/tumblr")).endsWith("_com.tumblr.mp4"));
        // A source that does not exist, and, two lines below, a destination folder that does not
        // exist, must both return false rather than throw.
        assertFalse(FileSystem.writeDownloadedFile(files.getPath(), "com.tumblr", new File(temp.getRoot(), "gone").getPath()));
        new File(files, "Downloads/vimeo").delete();
        assertFalse(FileSystem.writeDownloadedFile(files.getPath(), "com.vimeo.android.videoapp", image.getPath()));
    }

    @Test
    public void sharedStreamsGoToTheSendersFolderWithTheirKind() throws IOException {
        File files = filesDir();
        for (String[] folder : FOLDERS) {
            // The extension comes from the last argument, so an address ending in .mp4 gives an
            // .mp4 file, and the photo address checked below gives .img.
            assertTrue(FileSystem.fileCopy(files.getPath(), folder[0], new ByteArrayInputStream(new byte[]{7}), "content://p/clip.mp4"));
            File dir = new File(files, "Downloads/" + folder[1]);
            assertTrue(onlyName(dir).endsWith("_" + folder[0] + ".mp4"));
            assertArrayEquals(new byte[]{7}, Files.readAllBytes(new File(dir, onlyName(dir)).toPath()));
            new File(dir, onlyName(dir)).delete();
        }
        assertTrue(FileSystem.fileCopy(files.getPath(), "com.pinterest", new ByteArrayInputStream(new byte[]{8}), "content://p/photo"));
        assertTrue(onlyName(new File(files, "Downloads/pinterest")).endsWith("_com.pinterest.img"));
        new File(files, "Downloads/reddit").delete();
        assertFalse(FileSystem.fileCopy(files.getPath(), "com.reddit.frontpage", new ByteArrayInputStream(new byte[]{9}), "x"));
    }

    /**
     * Builds an adapter over count empty names, asserts that view type 0 appears exactly at the
     * positive multiples of delta, and returns how many rows are not ads.
     */
    private static int files(int count, int delta) {
        FilesAdapter adapter = new FilesAdapter(new String[count], null, delta);
        int files = 0;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            boolean ad = adapter.getItemViewType(position) == 0;
            assertEquals(position > 0 && position % delta == 0, ad);
            if (!ad) files++;
        }
        return files;
    }

    @Test
    public void adRowsSitAtMultiplesOfTheDeltaAndNoFileIsLost() {
        // Every count from 0 to 130 is checked. With delta 59, the larger counts reach the second
        // ad row at position 118.
        for (int count = 0; count <= 130; count++) {
            assertEquals(count, files(count, 7));
            assertEquals(count, files(count, 59));
        }
        // Worked example: 20 files with delta 7 put ads at positions 7, 14 and 21, which gives 23
        // rows.
        assertEquals(23, new FilesAdapter(new String[20], null, 7).getItemCount());
    }
}
