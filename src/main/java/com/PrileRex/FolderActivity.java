/*
 * Shows the files of one download subfolder, named by the "appname" extra, in a FragmentFiles. It
 * offers menu actions to delete every file in that folder or to export all of them. onCreate lists
 * the folder, builds full paths, hands them to the fragment and commits it. currentPath and
 * childFragment are kept for the menu callbacks. Both actions run only after a
 * MenuActionConfirmDialog returns confirmed. Back first hides a visible focus overlay and its
 * video before leaving the screen.
 */
package com.PrileRex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.HashMap;

public class FolderActivity extends AppCompatActivity {
    private File currentPath;
    private FragmentFiles childFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        TextView title = findViewById(R.id.toolbartext);
        Intent intent = getIntent();
        // The extra is the bare subfolder name under filesDir + "/Downloads/", as sent by
        // FolderFragment.
        currentPath = new File(getFilesDir() + "/Downloads/" + intent.getStringExtra("appname"));
        String[] names = currentPath.list();
        String[] path = new String[names.length];
        for(int i = 0; i < names.length; i++) {
            // Absolute paths follow the order of list(), so index i here matches file index i in
            // the adapter.
            path[i] = getFilesDir() + "/Downloads/" + intent.getStringExtra("appname") + "/" + names[i];
        }
        FragmentFiles files = new FragmentFiles();
        // The paths are bound before the transaction is committed.
        files.bindpath(path);
        childFragment = files;
        getSupportFragmentManager().beginTransaction().replace(R.id.fileReplace, files).commit();
        title.setText(intent.getStringExtra("appname"));
    }

    @Override
    public void onBackPressed() {
        FrameLayout focusContainer = findViewById(R.id.focusContainer);
        // While the overlay is shown, back only hides it and its video; otherwise the activity
        // handles back normally.
        if(focusContainer.getVisibility() == View.VISIBLE){
            focusContainer.setVisibility(View.GONE);
            VideoView video = focusContainer.findViewById(R.id.focusVideo);
            video.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.folderactivitymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is ignored, and this method returns true for every item.
        super.onOptionsItemSelected(item);
        MenuActionConfirmDialog dialog = new MenuActionConfirmDialog();

        // The action is chosen by comparing the item's title with string resources rather than by
        // item id.
        if(TextUtils.equals(item.getTitle(), getResources().getText(R.string.delete_folder_icon_text))){
            dialog.setMessage(getResources().getString(R.string.delete_confirm_dialog_title),
                    getResources().getString(R.string.delete_confirm_dialog_message));
            dialog.setListener(new MenuActionConfirmDialog.Listener(){
                @Override
                public void onClick(boolean confirmed) {
                    if(confirmed){
                        // Deletes each entry in the folder, ignoring each delete result. It then
                        // calls onBackPressed, which leaves the screen unless the overlay is
                        // visible.
                        String[] files = currentPath.list();
                        for (int i = 0; i < files.length; i++) {
                            File f = new File(currentPath + "/" + files[i]);
                            f.delete();
                        }
                        onBackPressed();
                    }

                }
            });
            dialog.show(getSupportFragmentManager().beginTransaction(), "tg");
        }else {
            if(TextUtils.equals(item.getTitle(), getResources().getText(R.string.export_folder_data))) {
                dialog.setMessage(getResources().getString(R.string.export_dialog_title), getResources().getString(R.string.export_dialog_text_all));
                dialog.setListener(new MenuActionConfirmDialog.Listener() {
                    @Override
                    public void onClick(boolean confirmed) {
                        if(confirmed){

                            // Keys run 0 to n-1 in list() order, so the map has the same
                            // index-to-path shape the adapter uses for pathmap.
                            HashMap<Integer, String> exportmap = new HashMap<>();

                            String[] files = currentPath.list();
                            for(int i = 0; i < files.length; i++){
                                exportmap.put(i, currentPath + "/" + files[i]);
                            }
                            childFragment.exportFiles(exportmap);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager().beginTransaction(), "tg");
            }else {
                // Any other item, such as the up arrow, behaves like back.
                onBackPressed();
            }
        }
        return true;
    }
}
