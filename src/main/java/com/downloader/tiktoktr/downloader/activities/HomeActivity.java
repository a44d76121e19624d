/*
 * Hosts the URL screen and a second screen, and lists the files already downloaded into the app's
 * external movies folder. It also preloads an interstitial ad. onCreate sets the static dirPath
 * before the list is built, then hands any text shared through ACTION_SEND to the URL fragment.
 * notifyData rebuilds the list from disk, and showAd shows the preloaded ad; both are public so
 * other code can call them.
 */
package com.downloader.tiktoktr.downloader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.downloader.tiktoktr.downloader.R;
import com.downloader.tiktoktr.downloader.fragments.URLDownloadFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Arrays;

/**
 * Start screen: the URL screen, the second screen and the list of downloaded videos.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Folder the videos are downloaded to; the app's own external files, so no permission is needed.
     */
    public static String dirPath;

    private ArrayAdapter<String> mFilesAdapter;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the layout and the list, so notifyData below, and any reader of the
        // static field, sees this folder.
        dirPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        // Both screens are inflated here, so their views exist from now on.
        setContentView(R.layout.activity_home);

        // The adapter holds plain file names, and notifyData fills it.
        mFilesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list_files)).setAdapter(mFilesAdapter);
        notifyData();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // A link shared from another app runs the same path as a pasted one.
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            // The fragment is declared in the layout, so it exists once setContentView has
            // returned.
            URLDownloadFragment urlFragment = (URLDownloadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_url_screen);
            urlFragment.receiveIntent(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /**
     * Lists the files in dirPath again.
     */
    public void notifyData() {
        // list returns null when the folder is missing or unreadable, and the list is then left
        // empty.
        String[] names = new File(dirPath).list();
        mFilesAdapter.clear();
        if (names != null) {
            // Sorting by name keeps the order independent of the file system.
            Arrays.sort(names);
            mFilesAdapter.addAll(names);
        }
    }

    public void showAd() {
        mInterstitialAd.show();
    }
}
