/*
 * RecyclerView adapter that shows downloaded files as cards and inserts a banner ad row at every
 * positive multiple of LIST_AD_DELTA. getItemViewType decides the row kind, and onCreateViewHolder
 * builds either an inflated card or a new AdView that loads a request. onBindViewHolder maps the
 * adapter position back to a file index, tints the card by whether pathmap holds that index, shows
 * a thumbnail, and wires the click callbacks. LIST_AD_DELTA is static, so each constructor call
 * changes the spacing for every instance. pathmap is kept by reference, so entries the caller adds
 * or removes change card colors on the next bind.
 */
package com.PrileRex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder>  {
    /**
     * Keys are file indexes into paths. A present key draws the card in primary_dark, and an
     * absent key draws it in the icons color.
     */
    private HashMap<Integer, String> pathmap;
    private ArrayList<String> paths;
    static final int AD = 0;
    private static final int CONTENT = 1;
    /**
     * Static and overwritten by each constructor, so the most recently built adapter sets the
     * spacing for all of them.
     */
    public static int LIST_AD_DELTA = 7;
    private Listener listener;
    private  ListenerLong longListener;
    /**
     * Shared across binds; each bind overwrites it, so click handlers copy its value when they are
     * created.
     */
    private int trueposition = 0;
    /**
     * Holds either a card, with cardView set, or an ad, where cardView stays null and the AdView
     * is the item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private CardView cardView;
        public ViewHolder(View v, CardView cardView){
            // Passes whichever view is non-null to the base holder as its item view.
            super((v == null ? cardView : v));
            if(cardView != null)this.cardView = cardView;

        }
    }
    public FilesAdapter(String[] path, HashMap<Integer,String> pathmap ,int ad_delta){
        super();
        this.pathmap = pathmap;
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
        // removeItem needs to shrink it.
        this.paths = new ArrayList<String>(Arrays.asList(path));
        LIST_AD_DELTA = ad_delta;
    }
    @Override
    public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == CONTENT) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            CardView cardView = (CardView) inflater.inflate(R.layout.card_file, parent, false);
            return new ViewHolder(null, cardView);
        }else {
            AdView ad = new AdView(parent.getContext());
            ad.setAdSize(AdSize.BANNER);
            ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            if(adRequest != null){
                ad.loadAd(adRequest);
            }
            return new ViewHolder(ad,null);
        }

    }
    public void setListener(Listener listener){ this.listener = listener;}
    public void setLongListener(ListenerLong listener){ this.longListener = listener;}
    /**
     * Removes the first match. A name not in the list gives index -1 and remove throws
     * IndexOutOfBoundsException, and no notify method is called here.
     */
    public void removeItem(String name){paths.remove(paths.indexOf(name));}

    @Override
    public void onBindViewHolder(FilesAdapter.ViewHolder holder, int position) {
      // Ad holders have no cardView, so binding an ad row does nothing.
      if( holder.cardView != null) {
          // Skip the ad slots that precede this position
          trueposition = position - (position/LIST_AD_DELTA);
          // With delta 7, position 9 gives 9 - 9/7 = 8, and that index is the key looked up in
          // pathmap. When pathmap is null, neither branch runs and the card keeps whatever color
          // it had before.
          if( pathmap != null && !pathmap.containsKey(trueposition)){
              holder.cardView.setBackgroundColor( holder.cardView.getContext().getResources().getColor(R.color.icons));
          }else if(pathmap != null && pathmap.containsKey(trueposition)) {
              holder.cardView.setBackgroundColor(holder.cardView.getContext().getResources().getColor(R.color.primary_dark));
          }
          CardView cardView = holder.cardView;
          ImageView view = cardView.findViewById(R.id.filesImageView);

          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          ImageView icontype = cardView.findViewById(R.id.cardFileType);
          // Any path containing ".mp4" is treated as video, and its thumbnail is the frame at
          // 10000 microseconds (10 ms). Every other path is decoded directly as a bitmap.
          if (paths.get(trueposition).indexOf(".mp4") != -1) {
              view.setVisibility(View.VISIBLE);
              retriever.setDataSource(paths.get(trueposition));
              view.setImageBitmap(retriever.getFrameAtTime(10000));
              icontype.setImageDrawable(holder.cardView.getResources().getDrawable(R.drawable.ic_videocam_black_24dp));
          } else {
              view.setImageBitmap(BitmapFactory.decodeFile(paths.get(trueposition)));
              view.setVisibility(View.VISIBLE);
              icontype.setImageDrawable(holder.cardView.getResources().getDrawable(R.drawable.ic_image_black_24dp));
          }
          // Each bind makes its own retriever, so it is released once the frame is taken.
          try {
              retriever.release();
          } catch (Exception e) {
              e.printStackTrace();
          }

          cardView.setOnClickListener(new View.OnClickListener() {
              // Captures the file index at bind time, since trueposition changes as other rows
              // bind.
              private int innerpos = trueposition;
              @Override
              public void onClick(View v) {
                  // Reports the file index, not the adapter position, and needs setListener to
                  // have been called first.
                  listener.onClick(paths.get(innerpos), v, innerpos);
              }

          });
          cardView.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                  if(longListener != null)
                      longListener.onClick(v);
                  // Returns false, so the long press is reported as not consumed.
                  return false;
              }
          });
      }
    }

    @Override
    public int getItemCount() {
        int origSize = paths.size();
        int adCount = 0;
        // Ads are counted only when there are more files than LIST_AD_DELTA. Every multiple of
        // LIST_AD_DELTA is an ad, so one ad follows each LIST_AD_DELTA - 1 files after the first:
        // for example, 20 files with delta 7 give 3 ad rows (7, 14, 21), 23 items in total.
        if( origSize > 0 && LIST_AD_DELTA > 0){
            if( origSize > LIST_AD_DELTA)
                adCount = (paths.size() - 1)/(LIST_AD_DELTA - 1);
        }
        return origSize + adCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is never an ad; every later multiple of LIST_AD_DELTA is.
        if( (position > 0) && (position % LIST_AD_DELTA == 0)) {
            return AD;
        }else {
            return CONTENT;
        }
    }
    interface ListenerLong{
        void onClick(View v);
    }
    /**
     * Receives the file's path, the clicked card and the file's index in paths.
     */
    interface Listener{
        void onClick(String mediaPath, View cardView, int position);
    }
}
