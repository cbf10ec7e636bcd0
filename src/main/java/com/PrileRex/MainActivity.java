package com.PrileRex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        ViewPager pager = findViewById(R.id.pager);
        SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), this);
        // The pager adapter's fragment instance is kept so onStart can pass it intents.
        mainFragment = pagerAdapter.mainFragment;
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        initializeDirectory();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent =getIntent();
        // Runs on every start, before any shared intent is handled. The launching intent must
        // carry a non-null action.
        mainFragment.download(null,this);
        // onStart repeats on each return, so a SEND intent is handed over once and then marked as
        // handled, and a return does not download the same item again.
        if(intent.getAction().equals(Intent.ACTION_SEND)) {
            mainFragment.download(intent,this);
            intent.setAction(Intent.ACTION_MAIN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbarmenu,menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.question){
            Intent intent = new Intent(this,HelpActivity.class);
            startActivity(intent);
        }else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            // Depth-first, since a directory can be deleted only once empty. The first failure
            // returns false.
            for(int i = 0 ;i<children.length;i++){
                boolean success = deleteDir(new File(dir,children[i]));
                 if(!success) return false;
            }
            return dir.delete();
        }
        else if(dir!=null && dir.isFile()) {
            return dir.delete();
        }
        else return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache is cleared on stop and again on destroy. The temp folders are made again
        // once it is empty, for the downloads after a return.
        deleteDir(getCacheDir());
        initializeDirectory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteDir(getCacheDir());
    }

    private boolean initializeDirectory(){
        File file = new File(getFilesDir()+"/Downloads" );
        if(!file.isDirectory()) file.mkdirs();
        // One folder per source plus "different"; LatestFragment lists all of them.
        String [] folders={"vimeo","vkontakte","instagram","facebook","reddit","pinterest","linkedin","youtube","odnoklassniki","tiktok","tumblr","twitch","different"};
        if(file.isDirectory())
            for(int i=0;i<folders.length;i++) (new File(file + "/" + folders[i])).mkdirs();
        // The temp folders live in the cache, are recreated when missing, and are removed by
        // deleteDir on stop and made again after it.
        file = new File(getCacheDir()+"/Downloads/tempvideo");
        if(!file.exists()) file.mkdirs();

        file = new File(getCacheDir()+"/Downloads/tempimage");
        if(!file.exists()) file.mkdirs();

        // Always returns false.
        return false;
    }

     @Override
    public void onBackPressed() {
         FrameLayout focusContainer = findViewById(R.id.focusContainer);
         // Back first closes an open full-screen preview; only otherwise does it leave the
         // activity.
         if(focusContainer != null && focusContainer.getVisibility() == View.VISIBLE) {
             focusContainer.setVisibility(View.GONE);
             focusContainer.findViewById(R.id.focusVideo).setVisibility(View.GONE);
         }else{
               super.onBackPressed();
         }
    }
}
