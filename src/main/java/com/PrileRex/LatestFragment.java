/*
 * Lists the downloaded files of every source folder, newest first, with the same grid sizing as
 * FragmentFiles. A tapped file opens in the activity's focus views. getLatestPath walks the app's
 * files/Downloads folder two levels deep, and onStart feeds its result into a new FilesAdapter on
 * each start, so the list picks up files saved since the last visit. No selection map or
 * long-press listener is given, so this list has no action mode.
 */
package com.PrileRex;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class LatestFragment extends Fragment {


    public LatestFragment(){
        //Required empty constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_latest, container, false);
    }

    /**
     * Each entry of Downloads is read as a folder, and only its direct children are collected;
     * deeper files are not listed.
     */
    public String[] getLatestPath(){
        File dir = new File(getActivity().getFilesDir()+"/Downloads");
        ArrayList<File> files = new ArrayList<>();
        for(int i = 0 ; i < dir.list().length  ; i++){
            File folder = new File(dir+"/" +dir.list()[i]);
            for(int j = 0 ; j < folder.list().length ; j++)
                files.add(new File(folder+"/"+folder.list()[j]));
        }
        int n = files.size();
        File[] listarray = new File[n];
        files.toArray(listarray);

        class Sort implements Comparator<File>{
            @Override
            public int compare(File i , File j){
                // j is compared before i, which puts the newest first: files changed at times 100
                // and 200 sort as 200, then 100.
                return Long.compare(j.lastModified(), i.lastModified());
            }
        }

        Arrays.sort(listarray,new Sort());
        String[] paths = new String[n];
        for(int i =0;i<n;i++) paths[i] = listarray[i].getAbsolutePath();
        return paths;
    }

    @Override
    public void onStart() {
        super.onStart();

        RecyclerView recyclerView = getActivity().findViewById(R.id.latestFilesRecycler);
        FilesAdapter filesAdapter = new FilesAdapter(getLatestPath(),null,59);
        filesAdapter.setListener(new FilesAdapter.Listener() {
            @Override
            public void onClick(String path,View view,int index) {
                ImageView image = getActivity().findViewById(R.id.focusimage);
                VideoView video = getActivity().findViewById(R.id.focusVideo);
                getActivity().findViewById(R.id.focusContainer).setVisibility(View.VISIBLE);
                // Same rule as in FragmentFiles: ".mp4" anywhere in the path means video, and
                // anything else is decoded as an image.
                if (path.indexOf(".mp4") == -1) {
                    image.setImageBitmap(BitmapFactory.decodeFile(path));
                    video.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
                else {
                    video.setVideoPath(path);
                    image.setVisibility(View.GONE);
                    video.setVisibility(View.VISIBLE);
                    video.start();
                }

            }
        });
        recyclerView.setAdapter(filesAdapter);

        GridLayoutManager gridLayoutManager;
        // A "LARGE" tag on the recycler picks four columns instead of two, the same test
        // FragmentFiles uses.
        if(recyclerView.getTag() != null && recyclerView.getTag().equals("LARGE"))
            gridLayoutManager = new GridLayoutManager(getContext(), 4);
        else
            gridLayoutManager = new GridLayoutManager(getContext(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Ad rows span two columns, as in FragmentFiles.
                if(filesAdapter.getItemViewType(i) == FilesAdapter.AD)
                    return 2;
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
