/*
 * Drives the main download screen: a URL field with a download button, plus a path for items
 * shared from other apps. A host activity may pass a share intent through download() before the
 * fragment starts, and onStart then runs a Downloader task on it once. The download button starts
 * a nested asynkDownload task for typed URLs. Both tasks fetch or resolve the media in the
 * background, insert an image or video preview at index 1 of the linear layout, and turn the
 * download button into a confirm button next to a new discard button. The downloadres and source
 * fields carry the pending result from the task to the click handler that saves or discards it.
 */
package com.PrileRex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileNotFoundException;

public class MainFragment extends Fragment {

    /**
     * Share intent waiting to be processed; onStart hands it to a Downloader and sets it back to
     * null.
     */
    public Intent intent;
    /**
     * Activity that received the share; its referrer host becomes the source id and its content
     * resolver reads shared streams.
     */
    public Activity calledActivity;
    private AdView mAdView;
    /**
     * True while a shared-item preview and its control buttons are on screen. While it is set, the
     * Downloader shows no progress bar and adds no new preview. It is cleared again when the
     * control buttons are removed.
     */
    public Boolean insertElement=false;

    /**
     * Only stores the arguments; nothing runs until the next onStart, which is where the intent is
     * handed to a Downloader.
     */
    public void download(Intent intent, Activity calledActivity)
    {
        this.intent=intent;
        this.calledActivity=calledActivity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, even though the screen holds a
        // text field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    public void onStart()
    {
        super.onStart();
        // Views are looked up through the host activity rather than this fragment's own view, so
        // they must already be in the activity's hierarchy when onStart runs.
        TextInputLayout urlfield=getActivity().findViewById(R.id.textinputlayout);
        EditText urlText=getActivity().findViewById(R.id.urltextfield);
        // A fresh Downloader is made on every start, since a task can run only once. The same
        // object is the one-shot task for a shared intent and the download button's click
        // listener, so its downloadres and source fields outlive the task run.
        Downloader downloader=new Downloader(getActivity());



        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Validates only on the keyboard action: text that urlidentifier cannot match
                // shows the parse error, and any other text clears it. Returning false lets the
                // default editor action run too.
                if(downloader.urlidentifier(v.getText().toString())=="Parse Error")
                    urlfield.setError(getResources().getText(R.string.url_parse_error));
                else
                    urlfield.setError(null);
                return false;
            }
        });


        getActivity().findViewById(R.id.erasebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text; an error already shown on the surrounding layout stays.
                urlText.setText("");
            }
        });




        // This button later doubles as the save confirmation; onClick tells the two modes apart by
        // its current text.
        getActivity().findViewById(R.id.downloadbutton).setOnClickListener(downloader);


        //This is for other app check. The intent is handed to the task once, so a later start
        // does not fetch the same item again.
        if(intent!=null) {
            downloader.execute(intent);
            intent=null;
        }

        // Ads are initialized and a banner is requested on every start. The completion callback is
        // empty, and loadAd is called right after without waiting for it.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



    }

    /**
     * Handles a shared intent as an AsyncTask and also serves as the click listener for the
     * download and discard buttons. Result arrays hold the file path or content Uri first and a
     * type string second. The third element is the error text, or Boolean true for shared streams.
     */
    private class Downloader extends AsyncTask<Intent,Void,Object[]> implements View.OnClickListener
    {
        private Activity context;
        /**
         * Source id passed to FileSystem when saving: the matched app package name for typed URLs,
         * or the referrer host for shared items.
         */
        private String source;
        /**
         * Pending save data whose element 0 is a downloaded file path or a content Uri string;
         * onClick reads it when the user confirms.
         */
        private String[] downloadres;

        public Downloader(Activity context)
        {
            this.context=context;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progress bar appears only when no preview is showing, which matches
            // onPostExecute skipping the whole insert in that case.
            if(!insertElement)
                getActivity().findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
        }

        protected Object[] doInBackground(Intent... intents)
        {
            // Element 1 chooses the branch: "text" means a shared link that still has to be
            // fetched, and anything else means a shared stream already on the device.
            Object[] res=sourceIdentifier(intents[0]);
            if(res[1]=="text")
            {
                // The referrer host serves as the source id and the shared text as the link;
                // getDirectLink resolves it before the actual fetch.
                Download d=new Download(context,(String)res[0],intents[0].getStringExtra(Intent.EXTRA_TEXT));
                String urllink=d.getDirectLink(res[0].toString(),intents[0].getStringExtra(Intent.EXTRA_TEXT));
                System.out.println(urllink);
                // When resolution gives "Source Error", control falls through to the final check,
                // whose false flag yields the all-"error" array and so no preview.
                if (urllink!="Source Error") {
                    String[] params = d.downloadfromurl(urllink);
                    // Lack of space and download or parse errors all return null, which
                    // onPostExecute reports as a parse error toast.
                    if(params[1]=="lack of space" || params[2]=="download error")
                        return null;

                    if(params[2]=="parse error")
                        return null;

                    //Here should be saving file after this function
                    downloadres=new String[]{params[0],res[0].toString(),params[1]};
                    // downloadres, set just above, and source are what the confirm click later
                    // saves. The returned params drive the preview: for example, {path,
                    // "video/mp4", ""} reaches the video branch and is played by path.
                    source=res[0].toString();

                    return params;
                }
            }
            else
            {
                //Here should be saving file after this function
                System.out.println("error checked");
                System.out.println(res[0]);
                // For a shared stream only the Uri string is kept; its "content:" prefix later
                // selects the stream copy when saving.
                downloadres=new String[]{res[0].toString()};
                source= ActivityCompat.getReferrer(calledActivity).getHost();
            }

            // Only shared streams carry Boolean true here and are returned unchanged; a text share
            // that reaches this point failed link resolution.
            if((Boolean) res[2]==true)
                return res;
            else
                return new Object[]{"error","error","error"};

        }

        protected void onPostExecute(Object[] res)
        {
            super.onPostExecute(res);
            // The screen was closed or rotated while the task ran: there is nothing to show on.
            if(getActivity()==null)
                return;

            //Error manager
            if(res==null)
            {
                getActivity().findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), getResources().getString(R.string.parse_error), Toast.LENGTH_SHORT).show();
                return;
            }

            // While a preview already shows, the result is dropped without touching the layout or
            // the progress bar.
            if(!insertElement)
            {
                LinearLayout linearLayout;
                try {
                    linearLayout=getActivity().findViewById(R.id.linearLayout);
                }catch(Exception e)
                {
                    return;
                }
                getActivity().findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
                //video source from link and activity
                if(res[1].toString().indexOf("video")!=-1 || res[1].equals("binary/octet-stream") || res[2].toString().indexOf("video")!=-1)
                {
                    // Video is chosen when the type mentions video, is the generic binary type, or
                    // the third element mentions video. For example, a shared stream gives {uri,
                    // "video", true} and lands here.
                    VideoView videoView=(VideoView) getLayoutInflater().inflate(R.layout.videov,linearLayout,false);

                    // Downloaded MP4 files play from their local path; any other video, shared
                    // content Uris included, is parsed into a Uri first.
                    if(res[1].toString().indexOf("video/mp4")!=-1)
                        videoView.setVideoPath((String) res[0]);
                    else
                        videoView.setVideoURI(Uri.parse(res[0].toString()));

                    // Index 1 places the preview right after the layout's first child; save and
                    // discard later remove whatever sits at index 1.
                    linearLayout.addView(videoView,1);
                    videoView.start();

                    // Each touch toggles between play and pause; returning false leaves the event
                    // to other handlers.
                    videoView.setOnTouchListener(new View.OnTouchListener() {


                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            VideoView videoView=(VideoView) v;
                            if(videoView.isPlaying())
                                videoView.pause();
                            else
                                videoView.start();
                            return false;
                        }
                    });


                }
                else if(res[2].toString().indexOf("error") != -1) {
                    // Catches the all-"error" array: the progress bar is already hidden, and no
                    // preview, buttons or flag change follow.
                    return;
                }

                else {
                // Anything else is shown as an image. Boolean true in the third slot marks a
                // shared content Uri; otherwise the first slot is a local file path to decode.
                ImageView imageView=(ImageView) getLayoutInflater().inflate(R.layout.imagev,linearLayout,false);
                    //Shared stream from another application
                    if(res[2] instanceof Boolean)
                        imageView.setImageURI((Uri) res[0]);
                    //File downloaded from a shared link
                    else
                        imageView.setImageBitmap(BitmapFactory.decodeFile((String) res[0]));

                    linearLayout.addView(imageView,1);
                }

                // Setting the flag once the buttons are in place stops later shared results from
                // stacking a second preview.
                addControlButtons(linearLayout);
                insertElement=true;
            }
        }


        //INSERT TWO BUTTON AFTER IMAGE
        private void addControlButtons(LinearLayout linearLayout)
        {
            // Reuses the existing download button as the confirm button. Its text becomes the
            // confirm string, which onClick compares against to choose saving over a new download.
            MaterialButton downloadBtn=context.findViewById(R.id.downloadbutton);
            downloadBtn.setText(getResources().getText(R.string.download_confirm));
            downloadBtn.setIcon(null);
            downloadBtn.setTextColor(getResources().getColor(R.color.primary_light));

            // The discard button is appended at the end of the layout and recognised in onClick by
            // its tag, since it has no id check.
            MaterialButton btnDiscard=(MaterialButton) getLayoutInflater().inflate(R.layout.button, linearLayout, false);
            btnDiscard.setText(getResources().getText(R.string.cancel_download));
            btnDiscard.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#212121")));
            btnDiscard.setTag("discardbtn");
            linearLayout.addView(btnDiscard);

            // Both buttons route to this Downloader's onClick, so the downloadres and source of
            // this instance are what get saved.
            downloadBtn.setOnClickListener(this);
            btnDiscard.setOnClickListener(this);
        }

        private void removeControlButtons(LinearLayout linearLayout, View button)
        {
            // Empties the text so the button no longer matches the confirm string, and restores
            // the download icon, so the next click starts a URL download again.
            MaterialButton downloadBtn=context.findViewById(R.id.downloadbutton);
            downloadBtn.setText("");
            downloadBtn.setIcon(getResources().getDrawable(R.drawable.ic_file_download_black_24dp));

            // Removes only the given button; the caller must already have removed the preview.
            linearLayout.removeView(button);
            // The preview is gone, so the next shared result may show its own.
            insertElement=false;
        }

        public void onClick(View v)
        {
            // The view is cast before its id is checked, so this listener suits only
            // MaterialButton views such as the download and discard buttons.
            MaterialButton downloadButton=(MaterialButton) v;
            if(v.getId()==R.id.downloadbutton)
            {
                // Chooses the mode by the button's current text. addControlButtons sets it to the
                // confirm string while a preview waits, and removeControlButtons empties it.
                if(downloadButton.getText()==getResources().getText(R.string.download_confirm))//if button has this text(true), else (false)
                {
                    //Save Data to memory
                    boolean res;
                    // Content Uris from shared streams are copied through the resolver's input
                    // stream, and anything else is treated as a downloaded file path. A stream
                    // that cannot be opened counts as a failed save.
                    if(downloadres[0].indexOf("content:")!=-1){
                        try {
                            res=FileSystem.fileCopy(getActivity().getFilesDir().getPath(),source,
                            getActivity().getContentResolver().openInputStream(Uri.parse(downloadres[0])),downloadres[0]);
                        } catch (FileNotFoundException e) {
                            res=false;
                            e.printStackTrace();
                        }
                    }
                    else
                        res = FileSystem.writeDownloadedFile(getActivity().getFilesDir().getPath(),source,downloadres[0]);

                    // A failed save only shows a toast; the preview and buttons are still removed
                    // below.
                    if(!res)
                    {
                        Toast.makeText(getActivity(), getResources().getText(R.string.download_error), Toast.LENGTH_SHORT).show();
                    }

                    LinearLayout layout = getActivity().findViewById(R.id.linearLayout);
                    // The preview goes first, so the view passed next is whatever then sits at
                    // index 2, which this code takes to be the discard button.
                    layout.removeViewAt(1);
                    removeControlButtons(layout,layout.getChildAt(2));
                }
                else
                {
                    //Start downloading from the entered URL
                    EditText text=getActivity().findViewById(R.id.urltextfield);
                    TextInputLayout url=getActivity().findViewById(R.id.textinputlayout);

                    // The typed text is the link, and its matched package name is the source id,
                    // kept in source for the later save.
                    String input = text.getText().toString();
                    String res=urlidentifier(input);
                    source = res;

                    if(res=="Parse Error")
                        url.setError(getResources().getText(R.string.url_parse_error));
                    else
                        {
                            url.setError(null);
                            try {
                                // Runs the fetch in the nested task with {source id, link}; that
                                // task shows its own progress bar and preview.
                                new asynkDownload().execute(new String[]{res, input});
                            }catch (Exception e )
                            {
                                e.printStackTrace();
                            }
                        }

                }
            }

            //Discard button onClickListener
            if(v.getTag()=="discardbtn")
            {
                // Discard removes the preview and this button without saving; downloadres keeps
                // its value until the next successful result overwrites it.
                LinearLayout linearLayout=getActivity().findViewById(R.id.linearLayout);
                linearLayout.removeViewAt(1);
                removeControlButtons(linearLayout,v);

            }
        }


        //Downloader section
        class asynkDownload extends AsyncTask<String,Void,String[]> {

            /**
             * Fetches a typed URL off the main thread, given {source id, link}; the progress bar
             * is shown before the fetch starts.
             */
            protected void onPreExecute()
            {
                super.onPreExecute();
                getActivity().findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
            }

            protected String[] doInBackground(String... params)
            {
                // An empty error slot means success, and the result is stored as the pending save
                // before it is returned. A failure whose source id contains the checked site text
                // returns a one-element array for its own toast. Every other failure returns null.
                String[] res = download(params[0], params[1]);
                if(res[2]=="")
                {
                    downloadres=res;
                    return res;
                }

                else if (params[0].indexOf("youtube") != -1)//if Youtube , return youtube Error
                {
                    return new String[]{params[0]};
                }


                return null;

            }

            protected void onPostExecute(String[] res)
            {

                super.onPostExecute(res);
                // The screen was closed or rotated while the task ran: there is nothing to show on.
                if(getActivity()==null)
                    return;
                // The bar is hidden before any result check, so every outcome below leaves it
                // hidden.
                getActivity().findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);

                if(res==null)
                {
                    Toast.makeText(getActivity(), getResources().getText(R.string.parse_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (res[0].indexOf("youtube") != -1)
                {
                    Toast.makeText(getActivity(), getResources().getText(R.string.youtube_error), Toast.LENGTH_SHORT).show();
                    return;
                }



                LinearLayout linearLayout = getActivity().findViewById(R.id.linearLayout);

                // The type slot decides the view: {path, "image/jpeg", ""} decodes the file as a
                // bitmap, and any type without "image" plays as video from the path.
                if (res[1].indexOf("image") != -1)
                {
                    ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.imagev, linearLayout, false);
                    imageView.setImageBitmap(BitmapFactory.decodeFile(res[0]));
                    linearLayout.addView(imageView,1);
                }
                else
                {
                    VideoView videoView = (VideoView) getLayoutInflater().inflate(R.layout.videov, linearLayout, false);
                    videoView.setVideoPath(res[0]);

                    // Tapping toggles playback, as in the shared-item preview.
                    videoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            VideoView videoView = (VideoView) v;
                            if (videoView.isPlaying())
                                videoView.pause();
                            else
                                videoView.start();

                            return false;
                        }
                    });

                    // Added at index 1 so that save and discard can remove it by position.
                    linearLayout.addView(videoView,1);

                    videoView.start();

                }





                //INSERT TWO BUTTON AFTER IMAGE
                addControlButtons(linearLayout);
            }

        }

        //Return general information about download link
        public String[] download(String app, String url)
        {
            // Resolves the app-specific link, fetches it and reduces a failure to {"", "",
            // reason}. It checks in order for lack of space, download error and parse error.
            Download loader=new Download(getActivity(),app,url);
            String res=loader.getDirectLink(app,url);
            if(res!="Source Error")
            {
                String[] params=loader.downloadfromurl(res);
                if(params[2]=="")
                    return params;

                else if (params[1] != "")
                    return new String[]{"","","lack of space"};

                else if(params[2] == "download error")
                    return new String[]{"","","download error"};

                else if(params[2]=="parse error")
                    return new String[]{"","","parse error"};

            }

            // Fallback for a link that cannot be resolved, or an error that none of the checks
            // above recognised.
            return new String[]{"","","Source Error"};
        }

        //URL sources identifier
        public String urlidentifier(String res)
        {
            // Maps a link to an app package name by plain substring search, so the fragment may
            // appear anywhere in the input, and the first match in this order wins. For example,
            // input "hello" matches nothing and yields "Parse Error", which the editor listener
            // and the download button both show as a field error.
            if(res.indexOf("https://www.instagram.com/")!=-1)
                return "com.instagram.android";
            else if(res.indexOf("https://www.facebook.com/")!=-1)
                return "com.facebook.katana";
            else if(res.indexOf("https://m.facebook.com/",0)!=-1)
                return "com.facebook.katana";
            else if (res.indexOf("https://www.linkedin.com/posts/")!=-1)
                return "com.linkedin.android";
            else if(res.indexOf("https://www.reddit.com/")!=-1)
                return "com.reddit.frontpage";
            else if(res.indexOf("https://www.tiktok.com/")!=-1)
                return "com.zhiliaoapp.musically";
            else if(res.indexOf(".tumblr.com/post/")!=-1)
                return "com.tumblr";
            else if(res.indexOf("https://vimeo.com/")!=-1)
                return "com.vimeo.android.videoapp";
            else if(res.indexOf("https://pin.it/")!=-1 || res.indexOf("https://www.pinterest.")!=-1)
                return "com.pinterest";
            else if(res.indexOf("https://vk.com/video")!=-1)
                return "com.vkontakte.android";
            else if(res.indexOf("ok.ru/live/")!=-1 || res.indexOf("ok.ru/video")!=-1 || res.indexOf("ok.ru/group/")!=-1)
                return "ru.ok.android";
            else if(res.indexOf("https://www.twitch.tv/")!=-1 || res.indexOf("https://m.twitch.tv/")!=-1 || res.indexOf("https://clips.twitch.tv/")!=-1)
                return "tv.twitch.android.app";
            return "Parse Error";
        }

        //download identifier
        private Object[] sourceIdentifier(Intent intent)
        {
            // A stream extra takes precedence over text. Any MIME type not containing "video/",
            // or none known to the resolver, is treated as an image.
            if(intent.hasExtra(Intent.EXTRA_STREAM))
            {
                //Check the type of content
                ContentResolver cR = calledActivity.getContentResolver();

                // Reads the MIME type the resolver reports for the shared Uri; a null type falls
                // to the image case.
                String type = cR.getType((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                if(type!=null && type.indexOf("video/")!=-1)
                    return new Object[]{intent.getParcelableExtra(Intent.EXTRA_STREAM),"video",true};
                else
                    return new Object[]{intent.getParcelableExtra(Intent.EXTRA_STREAM),"image",true};
            }

            // Text shares use the referrer host of calledActivity as the source id; the false flag
            // tells doInBackground it must still fetch the link.
            return new Object[]{ActivityCompat.getReferrer(calledActivity).getHost(),"text",false};
        }
    }



}
