/*
 * Lists the non-empty subfolders of filesDir/Downloads as cards, each showing a source icon, a
 * file count, the total size and the last-modified time. scan builds five parallel lists, indexed
 * alike, with icon ids, names, count text, size text and time text, and passes them in that order
 * to folderAdapter. Tapping a card opens FolderActivity with that folder's name as "appname". On
 * any focus change, the fragment rescans and swaps a fresh adapter into the activity's
 * R.id.recycleview. The layout's tag decides the column count, with "LAND" giving two columns.
 */
package com.PrileRex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

public class FolderFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView)inflater.inflate(R.layout.fragment_folder, container,false);
        // This snapshot is what the click listener below reads folder names from.
        ArrayList[] data = scan();
        // Runs on both gaining and losing focus, rescanning the folders each time.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RecyclerView view = getActivity().findViewById(R.id.recycleview);
                ArrayList[] data = scan();
                folderAdapter adapter = new folderAdapter(data[0], data[1], data[2], data[3], data[4]);
                view.swapAdapter(adapter, false);
                adapter.setListener(new folderAdapter.Listener() {
                    @Override
                    public void onClick(int position) {
                        Intent intent = new Intent(getActivity(), FolderActivity.class);
                        // Uses the fresh scan's names, so positions match the swapped-in adapter.
                        intent.putExtra("appname", data[1].get(position).toString());
                        startActivity(intent);
                    }
                });
            }
        });
        folderAdapter adapter = new folderAdapter(data[0], data[1], data[2], data[3], data[4]);
        adapter.setListener(new folderAdapter.Listener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getActivity(), FolderActivity.class);
                intent.putExtra("appname", data[1].get(position).toString());
                startActivity(intent);
            }
        });

        // The tag comes from the inflated layout. "LAND" gives two columns, and any other tag or
        // no tag gives one.
        GridLayoutManager layoutManager = (view.getTag() != null ) ?
                ( (view.getTag().equals("LAND")) ? new GridLayoutManager(getActivity(), 2) : new GridLayoutManager(getActivity(), 1) ) :
                new GridLayoutManager(getActivity(), 1);

        view.setAdapter(adapter);
        view.setLayoutManager(layoutManager);

        return view;
    }
    /**
     * Returns five lists that must stay the same length and order, because folderAdapter reads
     * them by shared index.
     */
    private ArrayList[] scan(){
        ArrayList<Integer> fileImage = new ArrayList<>();
        ArrayList<String> folderName = new ArrayList<>();
        ArrayList<String> count = new ArrayList<>();
        ArrayList<String> size = new ArrayList<>();
        ArrayList<String> time = new ArrayList<>();
        File downloads = new File(getActivity().getFilesDir() + "/Downloads");
        // downloads.list() is called again on each use, so the loop relies on it returning the
        // same names in the same order.
        for(int i = 0; i < downloads.list().length; i++){
            File folder = new File(downloads.toString() + "/" + downloads.list()[i]);

            // Only non-empty folders are listed
            if( folder.list().length > 0) {
                folderName.add(downloads.list()[i]);
                int icon;
                // The names match the subfolders FileSystem writes. Any other name, "different"
                // included, gets the question icon.
                switch (downloads.list()[i]) {
                    case "instagram":
                        icon = R.drawable.ic_instagram;
                        break;
                    case "vkontakte":
                        icon = R.drawable.ic_vk;
                        break;
                    case "facebook":
                        icon = R.drawable.ic_facebook;
                        break;
                    case "reddit":
                        icon = R.drawable.ic_reddit;
                        break;
                    case "linkedin":
                        icon = R.drawable.ic_linkedin;
                        break;
                    case "pinterest":
                        icon = R.drawable.ic_pinterest;
                        break;
                    case "youtube":
                        icon = R.drawable.ic_youtube;
                        break;
                    case "vimeo":
                        icon = R.drawable.ic_vimeo;
                        break;
                    case "tiktok":
                        icon = R.drawable.ic_tiktok;
                        break;
                    case "odnoklassniki":
                        icon = R.drawable.ic_odnoklassniki;
                        break;
                    case "tumblr":
                        icon = R.drawable.ic_tumblr;
                        break;
                    case "twitch":
                        icon = R.drawable.ic_twitch;
                        break;
                    default:
                        icon = R.drawable.ic_question;
                        break;
                }
                fileImage.add(icon);
            }
        }

        // A second pass over only the kept names keeps count, size and time aligned with
        // folderName.
        for(int i = 0; i < folderName.size(); i++){
            File folder = new File(getActivity().getFilesDir() + "/Downloads/" + folderName.get(i));

            count.add(getResources().getString(R.string.file_fragment_count_files)+ ": " + folder.list().length);

            long sizeAll = 0;
            for(int j = 0; j < folder.list().length; j++){
                File tempFile = new File(getActivity().getFilesDir() + "/Downloads/" + folderName.get(i) + "/" + folder.list()[j]);
                sizeAll += tempFile.length();
            }
            // Integer division by 1,000,000 truncates, so 2,500,000 bytes shows as "2mb" and
            // anything under 1,000,000 bytes shows as "0mb".
            size.add(sizeAll/1000000 + "mb");

            // java.sql.Date.toString prints only the date, as yyyy-mm-dd, with no time of day.
            time.add(getResources().getString(R.string.file_fragment_last_change)+ ": " + new Date(folder.lastModified()).toString());
        }

        // The order here is the order the adapter constructor takes its arguments.
        return new ArrayList[]{fileImage, folderName, count, size,time};
    }
}
