/*
 * Shows the files of one download folder in a grid and lets the user select several of them to
 * delete or export. The path list is set through bindpath before onStart builds a FilesAdapter
 * over it. The adapter and the action mode callback share pathmap, which maps an adapter position
 * to the file path selected there. A long press starts the action mode, during which taps toggle
 * entries in pathmap; outside it a tap opens the file in the activity's focus views. A menu item
 * opens a confirm dialog, and a yes runs deleteFiles or exportFiles before the mode ends and the
 * selection is cleared.
 */
package com.PrileRex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class FragmentFiles extends Fragment {

    /**
     * Paths shown by the grid. They must be set by bindpath before onStart, because the adapter is
     * built from them there.
     */
    private String[] path;
    private RecyclerView recyclerView;
    /**
     * Holds the running action mode in slot 0, or null when none is active. The click listeners
     * test it to choose between selecting a file and opening it.
     */
    private ActionMode[] mActionMode = {null};
    private FilesAdapter filesAdapter;
    /**
     * Selected items, keyed by adapter position. Taps fill and empty it during the action mode,
     * deleteFiles and exportFiles read it, and it is cleared when the mode ends.
     */
    private HashMap<Integer,String> pathmap = new HashMap<>();
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater  menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.actionmenu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs again on each mode.invalidate() after a tap, so the title tracks the count; two
            // selected items give the title text followed by ":2".
            mode.setTitle(getResources().getText(R.string.action_mode_title)+":"+pathmap.size());
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            MenuActionConfirmDialog menuActionConfirmDialog = new MenuActionConfirmDialog();
            menuActionConfirmDialog.setListener(new MenuActionConfirmDialog.Listener() {
                @Override
                public void onClick(boolean confirmed) {
                    if(confirmed) {
                        // One dialog class serves both actions, so the choice is made by which tag
                        // is still in the fragment manager.
                        if (getFragmentManager().findFragmentByTag("deleteActionModeDialog") != null)
                            deleteFiles();
                        else if (getFragmentManager().findFragmentByTag("exportActionModeDialog") != null)
                            exportFiles(pathmap);
                    }
                    // Finishing comes after the action because onDestroyActionMode clears pathmap.
                    // It also runs when the user declines, which ends the mode with nothing
                    // changed.
                    mActionMode[0].finish();
                }
            });
            switch (item.getItemId()) {

                case R.id.actionMode_delete_menu_item: {
                    menuActionConfirmDialog.setMessage(getResources().getText(R.string.delete_dialog_title).toString(), getResources().getText(R.string.delete_dialog_text).toString());
                    menuActionConfirmDialog.show(getFragmentManager().beginTransaction(), "deleteActionModeDialog");
                    break;
                }
                case R.id.actionMode_export_menu_item: {
                    menuActionConfirmDialog.setMessage(getResources().getText(R.string.export_dialog_title).toString(), getResources().getText(R.string.export_dialog_text).toString());
                    menuActionConfirmDialog.show(getFragmentManager().beginTransaction(), "exportActionModeDialog");
                    break;
                }
                default: {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A fresh array with a null slot marks the mode as over, so the next long press can
            // start a new one.
            mActionMode = new ActionMode[]{null};
            pathmap.clear();
            filesAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    };

    public FragmentFiles() {
        //required empty constructor
    }

    public void bindpath(String[] path_){
        path = path_;
    }

    /**
     * Below API 23 the check is skipped and true is returned, as it is for a null context or list.
     * Otherwise the first permission not granted gives false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_files,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looked up in the activity on every start; the adapter is rebuilt each time from the
        // current path and pathmap.
        recyclerView = getActivity().findViewById(R.id.filesRecycler);
        int adDelta;

        // A "LARGE" tag picks 16 instead of 7, the same test that chooses four columns rather than
        // two below.
        if(recyclerView.getTag() != null && recyclerView.getTag().equals("LARGE"))
            adDelta = 16;
        else
            adDelta = 7;

        FilesAdapter filesAdapter = new FilesAdapter(path,pathmap,adDelta);
        this.filesAdapter=filesAdapter;
        filesAdapter.setListener(new FilesAdapter.Listener() {
            @Override
            public void onClick(String filepath,View view,int index) {

                // In action mode a tap toggles the item: a selected item turns primary_dark and is
                // stored by position, and a second tap restores the icons colour and drops it.
                if(mActionMode[0]!=null){
                    if(pathmap.containsKey(index)) {
                        view.setBackgroundColor(getResources().getColor(R.color.icons));
                        pathmap.remove(index);
                    }
                    else {
                        view.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                        pathmap.put(index,filepath);
                    }
                    mActionMode[0].invalidate();
                    return;
                }
                else {
                    ImageView image = getActivity().findViewById(R.id.focusimage);
                    VideoView video = getActivity().findViewById(R.id.focusVideo);
                    getActivity().findViewById(R.id.focusContainer).setVisibility(View.VISIBLE);

                    // A path containing ".mp4" anywhere is played as video; any other file is
                    // decoded as a bitmap, and the unused view is hidden.
                    if (filepath.indexOf(".mp4") == -1) {
                          image.setImageBitmap(BitmapFactory.decodeFile(filepath));
                          video.setVisibility(View.GONE);
                          image.setVisibility(View.VISIBLE);
                    }
                    else {
                        video.setVideoPath(filepath);
                        image.setVisibility(View.GONE);
                        video.setVisibility(View.VISIBLE);
                        video.start();
                    }
                }
            }
        });
        filesAdapter.setLongListener(new FilesAdapter.ListenerLong() {
            @Override
            public void onClick(View view) {
                // A mode starts only when none is active, so repeated long presses do not stack
                // modes.
                if(mActionMode[0] == null)
                    mActionMode[0] = getActivity().startActionMode(mActionModeCallback);
            }
        });
        recyclerView.setAdapter(filesAdapter);

        GridLayoutManager  gridLayout ;

        if(recyclerView.getTag() != null && recyclerView.getTag().equals("LARGE"))
            gridLayout = new GridLayoutManager(getActivity(), 4);
        else
            gridLayout = new GridLayoutManager(getActivity(), 2);

         gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Ad rows take two spans: full width in the 2-column grid, half width in the
                // 4-column grid.
                if(filesAdapter.getItemViewType(i) == FilesAdapter.AD)
                    return 2;
                 return 1;
                  }  }
        );

        recyclerView.setLayoutManager(gridLayout);
    }



    /**
     * Removes each selected file from the adapter and from storage. HashMap.values() and keySet()
     * iterate in the same order, so paths[i] and keysArray[i] come from the same entry.
     */
    private void  deleteFiles() {
        int n = pathmap.size();
        String[] paths = new String[n];
        pathmap.values().toArray(paths);
        Set<Integer> keys = pathmap.keySet();
        Integer[] keysArray = new Integer[keys.size()];
        keys.toArray(keysArray);
        for (int i = 0; i < n; i++) {
                filesAdapter.removeItem(paths[i]);
                filesAdapter.notifyItemRemoved(keysArray[i]);
                File file = new File(paths[i]);
                file.delete();
            }
    }
    public void exportFiles(HashMap<Integer,String> map) {
        int n = map.size();
        String[] paths = new String[n];
        map.values().toArray(paths);
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

        if(!hasPermissions(getActivity(),perms)) ActivityCompat.requestPermissions(getActivity(),perms,112);

        String name;
        File dir;
        InputStream in = null;
        OutputStream out = null;
        try {
             // The folder name comes from the first path only, taken between "Downloads/" (10
             // characters) and the last slash; ".../files/Downloads/instagram/a.mp4" gives
             // "instagram". An empty map throws here, the catch prints it, and nothing is copied.
             name = paths[0].substring( paths[0].indexOf("Downloads/") + 10, paths[0].lastIndexOf("/"));
             dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+name);
             if(!dir.exists()){
                 dir.mkdirs();
             }
             for( int i=0;i<n;i++){
                 String suffix ="";
                 // A path containing ".img" gets ".jpg" appended, so "a.img" is written as
                 // "a.img.jpg"; other names are kept.
                 if(paths[i].indexOf(".img")!=-1) suffix =".jpg";
                 in = new FileInputStream(paths[i]);
                 out = new FileOutputStream(dir+"/"+paths[i].substring(paths[i].lastIndexOf("/")+1)+suffix);
                 byte[] buffer = new byte[1024];
                 int read;
                 while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                 // Each pair of streams is closed before the next file. An exception stops the
                 // loop, so the files after it are not copied.
                 in.close();
                 out.close();
             }
        }
        catch (Exception e){e.printStackTrace();}
        finally {
            // A copy that failed part way leaves its two streams open.
            try {
                if(in != null) in.close();
                if(out != null) out.close();
            } catch (Exception e){e.printStackTrace();}
        }
    }
}
