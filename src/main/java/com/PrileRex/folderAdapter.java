/*
 * Binds per-app folder cards for a RecyclerView from five parallel lists: icon resource ids, app
 * names, file counts, sizes and latest-change texts. Each position reads the same index from every
 * list, so every list must hold at least as many entries as appnames, whose size sets the item
 * count. A card tap hands its position to the listener if one has been set.
 */
package com.PrileRex;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class folderAdapter extends RecyclerView.Adapter<folderAdapter.ViewHolder>{

    private ArrayList<Integer> appicons;
    /**
     * These initial empty lists are replaced by the constructor, which stores the given lists
     * without copying them.
     */
    private ArrayList<String> appnames=new ArrayList<>();
    private ArrayList<String> countfiles=new ArrayList<>();
    private ArrayList<String> sizes=new ArrayList<>();
    private ArrayList<String> latestchanges=new ArrayList<>();

    private Listener listener;

    interface Listener
    {
        void onClick(int position);
    }

    folderAdapter(ArrayList<Integer> appicons, ArrayList<String> appnames, ArrayList<String> countfiles, ArrayList<String> sizes,
                  ArrayList<String> latestchanges)
    {
        this.appicons=appicons;
        this.appnames=appnames;
        this.countfiles=countfiles;
        this.sizes=sizes;
        this.latestchanges=latestchanges;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private CardView cardView;

        public ViewHolder(CardView v){
            super(v);
            cardView=v;
        }

    }

    @Override
    public folderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the card without attaching it, because the RecyclerView adds it itself.
        CardView cv=(CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_folder,parent,false);
        return new ViewHolder(cv);
    }

    public void setListener(Listener listener)
    {
        this.listener=listener;
    }


    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        CardView cv=holder.cardView;
        ImageView imageView= cv.findViewById(R.id.appicon);
        // appicons holds drawable resource ids, resolved against the card's context on every bind.
        Drawable drawable=ContextCompat.getDrawable(cv.getContext(),appicons.get(position));
        imageView.setImageDrawable(drawable);
        // The app name doubles as the icon's content description.
        imageView.setContentDescription(appnames.get(position));

        TextView appname=cv.findViewById(R.id.appname);
        appname.setText(appnames.get(position));

        TextView countfiles=cv.findViewById(R.id.countfiles);
        countfiles.setText(this.countfiles.get(position));

        TextView size=cv.findViewById(R.id.size);
        size.setText(sizes.get(position));

        TextView latestChange=cv.findViewById(R.id.latestchange);
        latestChange.setText(latestchanges.get(position));


        // The position is captured when the card is bound; while no listener is set, a tap does
        // nothing.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only appnames sets the count; the other lists are read at the same positions.
        return appnames.size();
    }
}
