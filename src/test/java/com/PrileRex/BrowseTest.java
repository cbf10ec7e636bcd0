/*
 * Drives the two browsing tabs and FolderActivity under Robolectric with real files created by
 * Phone.saved, checking ordering, previews, folder cards, ad rows, selection mode, and the export
 * and delete dialogs. Small helpers open folders, bring grid cards into view, press toolbar menu
 * items and answer the latest dialog, each followed by idle so that posted work finishes before
 * the assertions.
 */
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

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Returns the path that the shadow bitmap of the focus image was decoded from; this fails with
     * a cast error if the preview is not a BitmapDrawable.
     */
    private static String shownImage(android.app.Activity activity) {
        ImageView image = activity.findViewById(R.id.focusimage);
        return shadowOf(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void latestTabListsNewestFirstAndPreviews() {
        // The last argument rises from old to newest, and the grid is expected to list the files
        // in the reverse of that order.
        File old = saved("reddit", "a_com.reddit.frontpage.img", 1000000000000L);
        File video = saved("vimeo", "b_com.vimeo.android.videoapp.mp4", 1600000000000L);
        File newest = saved("instagram", "c_com.instagram.android.img", 1700000000000L);
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        RecyclerView grid = activity.findViewById(R.id.latestFilesRecycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        View focus = activity.findViewById(R.id.focusContainer);

        // Child 0 must be the file with the largest value, which is the Instagram image.
        tap(grid.getChildAt(0));
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(newest.getPath(), shownImage(activity));
        // Back first closes the focus view instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, focus.getVisibility());
        assertFalse(activity.isFinishing());

        // Child 1 is the second newest file, which is the video, so it opens in the VideoView
        // rather than the image view.
        tap(grid.getChildAt(1));
        VideoView player = activity.findViewById(R.id.focusVideo);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());
    }

    @Test
    public void foldersTabShowsNonEmptyFoldersRescansAndOpensOne() {
        saved("reddit", "a_com.reddit.frontpage.img", 1600000000000L);
        saved("reddit", "b_com.reddit.frontpage.mp4", 1600000000000L);
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        activity.findViewById(R.id.urltextfield).requestFocus(); // as a tap on the link field does
        pager.setCurrentItem(2);
        idle();
        RecyclerView folders = activity.findViewById(R.id.recycleview);
        // Of the folders the app creates, only reddit holds files, so exactly one card is
        // expected.
        assertEquals(1, folders.getChildCount());
        View card = folders.getChildAt(0);
        assertEquals("reddit", ((TextView) card.findViewById(R.id.appname)).getText().toString());
        assertEquals("Files: 2", ((TextView) card.findViewById(R.id.countfiles)).getText().toString());
        // The two test files hold only a few bytes, so their size shows as 0mb.
        assertEquals("0mb", ((TextView) card.findViewById(R.id.size)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.latestchange)).getText().toString().matches("Last change: \\d{4}-\\d{2}-\\d{2}"));
        assertNotNull(((ImageView) card.findViewById(R.id.appicon)).getDrawable());

        // The new file is added after the list was built; switching away and back must rescan,
        // which gives two cards.
        saved("tiktok", "c_com.zhiliaoapp.musically.mp4", 1600000000000L);
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        folders = activity.findViewById(R.id.recycleview);
        assertEquals(2, folders.getAdapter().getItemCount());

        tap(folders.getChildAt(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), opened.getComponent().getClassName());
        // The order of the two folders is not asserted, so either name is accepted.
        assertTrue(opened.getStringExtra("appname").matches("reddit|tiktok"));
    }

    @Test
    public void aFolderOpensAtOnce() {
        saved("reddit", "a_com.reddit.frontpage.img", 1600000000000L);
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        tap(((RecyclerView) activity.findViewById(R.id.recycleview)).getChildAt(0));
        assertEquals("reddit", shadowOf(activity).getNextStartedActivity().getStringExtra("appname"));
    }

    /**
     * FolderActivity reads the name of the folder to show from the appname extra.
     */
    private static FolderActivity openFolder(String folder) {
        return launch(FolderActivity.class, new Intent().putExtra("appname", folder));
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a position that has
     * no bound view.
     */
    private static View card(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void folderScreenShowsEveryFileAndPreviews() {
        Set<String> files = new HashSet<>();
        for (int i = 0; i < 20; i++) files.add(saved("reddit", i + "_com.reddit.frontpage.img", 1600000000000L).getPath());
        FolderActivity activity = openFolder("reddit");
        assertEquals("reddit", ((TextView) activity.findViewById(R.id.toolbartext)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.filesRecycler);
        Set<String> shown = new HashSet<>();
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            View card = card(grid, position);
            if (position > 0 && position % 7 == 0) {
                assertTrue(card instanceof AdView);
                continue;
            }
            tap(card);
            shown.add(shownImage(activity));
            activity.onBackPressed();
        }
        assertEquals(files, shown);
        assertEquals(View.GONE, activity.findViewById(R.id.focusContainer).getVisibility());
        assertFalse(activity.isFinishing());

        // The long press opens selection mode with nothing selected, and the tap then selects the
        // last file at position 22.
        card(grid, 22).performLongClick(); // the grid redraws every card it holds after a delete
        tap(card(grid, 22));
        tap(activity.findViewById(R.id.actionMode_delete_menu_item));
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the delete, 19 files remain and ads sit at 7, 14 and 21, which makes 22 rows.
        assertEquals(22, grid.getAdapter().getItemCount());
        // With the focus view closed and no selection active, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs the toolbar action as if the user had picked it, then idles so that the dialog it opens
     * is ready to be answered.
     */
    private static void menu(FolderActivity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Presses a button on the most recent dialog, then lets the resulting work run.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The path in the public Downloads folder that an export of the given file should produce.
     */
    private static File exported(String folder, String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder + "/" + name);
    }

    @Test
    public void folderMenuExportsAndDeletesAllFiles() {
        File image = saved("vimeo", "a_com.vimeo.android.videoapp.img", 1600000000000L);
        File video = saved("vimeo", "b_com.vimeo.android.videoapp.mp4", 1600000000000L);
        FolderActivity activity = openFolder("vimeo");

        // The negative answer to both dialogs must leave both files in place and must export
        // nothing.
        menu(activity, R.id.delete_folder);
        answer(DialogInterface.BUTTON_NEGATIVE);
        menu(activity, R.id.export_folder);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(image.exists() && video.exists());
        assertFalse(exported("vimeo", video.getName()).exists());

        menu(activity, R.id.export_folder);
        answer(DialogInterface.BUTTON_POSITIVE);
        // An exported image gets .jpg appended to its saved name, while the video keeps its name
        // unchanged.
        assertTrue(exported("vimeo", image.getName() + ".jpg").exists());
        assertTrue(exported("vimeo", video.getName()).exists());

        menu(activity, R.id.delete_folder);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The folder itself stays, with no files left in it, and the screen closes.
        assertEquals(0, image.getParentFile().list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectionModeDeletesAndExportsSelectedFiles() {
        File first = saved("tumblr", "a_com.tumblr.img", 1600000000000L);
        saved("tumblr", "b_com.tumblr.img", 1600000000000L);
        saved("tumblr", "c_com.tumblr.mp4", 1600000000000L);
        FolderActivity activity = openFolder("tumblr");
        RecyclerView grid = activity.findViewById(R.id.filesRecycler);
        // The colors expected as the card background for an unselected card and for a selected
        // card.
        int normal = activity.getResources().getColor(R.color.icons);
        int selected = activity.getResources().getColor(R.color.primary_dark);

        // A long press starts selection mode with a count of 0; taps then add a card to the
        // selection or remove it, as the title shows.
        card(grid, 0).performLongClick();
        idle();
        ActionBarContextView bar = activity.findViewById(R.id.action_mode_bar);
        assertEquals("Selected:0", bar.getTitle().toString());
        tap(card(grid, 0));
        tap(card(grid, 1));
        assertEquals("Selected:2", bar.getTitle().toString());
        tap(card(grid, 1));
        assertEquals("Selected:1", bar.getTitle().toString());
        assertEquals(selected, ((ColorDrawable) card(grid, 0).getBackground()).getColor());
        assertEquals(normal, ((ColorDrawable) card(grid, 1).getBackground()).getColor());

        tap(activity.findViewById(R.id.actionMode_delete_menu_item));
        answer(DialogInterface.BUTTON_POSITIVE);
        // One of the three files was deleted, from both the grid and the disk.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, first.getParentFile().list().length);

        // Selection mode starts over here with one card selected, so exactly one file must appear
        // in the export folder.
        card(grid, 1).performLongClick();
        idle();
        tap(card(grid, 1));
        tap(activity.findViewById(R.id.actionMode_export_menu_item));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, exported("tumblr", "").list().length);
    }
}
