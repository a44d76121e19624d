/*
 * Shows an ad and a button that opens another app by its package name, and offers a download path
 * that goes through a chooser dialog to PRDownloader. openDownloadDialog asks the user to confirm,
 * and downloadVideoFile then starts, pauses or resumes a job based on the status of downloadId, in
 * the same way as URLDownloadFragment. Progress appears in a dialog built once in init. Unlike
 * that fragment, no button is disabled and no input is cleared, and on completion only
 * HomeActivity's data is refreshed.
 */
package com.downloader.tiktoktr.downloader.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.tiktoktr.downloader.R;
import com.downloader.tiktoktr.downloader.Utils;
import com.downloader.tiktoktr.downloader.activities.HomeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WebViewFragment extends BaseFragment {

    private View mView;
    private View gotoView;
    /**
     * Progress dialog reused by every download; the chooser in openDownloadDialog uses its own
     * local dialog of the same name.
     */
    private AlertDialog alertDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Id of the last PRDownloader job, 0 before the first one and after a cancel or error; its
     * status chooses pause, resume or a new start.
     */
    private int downloadId;
    private AdView mAdView;
    private long startClickTime = 0;
    private boolean wasClicked = false;




    public WebViewFragment() {
        // Required empty public constructor
    }

    private String clickedUrlForDownload = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_webview, container, false);
        init();
        initListeners();



        return mView;
    }

    private void init() {



        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        builder.setView(dialogView);
        progressText = dialogView.findViewById(R.id.textViewProgress);
        progressBar = dialogView.findViewById(R.id.progressBar);
        alertDialog = builder.create();

        gotoView = mView.findViewById(R.id.view_goto);

        mView.findViewById(R.id.action_goto_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when no app with this package is
                // installed, which leads to the toast branch.
                Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.zhiliaoapp.musically");
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    Toast.makeText(mActivity, "There is no Tiktok app installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Makes the goto view visible again; the null check allows a call before onCreateView has
     * assigned it.
     */
    public void resetView() {
        if (gotoView != null) gotoView.setVisibility(View.VISIBLE);
    }

    private void openDownloadDialog(final String videoUrlToDownload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_chooser, null);
        builder.setView(dialogView);


        TextView actionDownloadVideo = dialogView.findViewById(R.id.action_dialog_chooser_download);
        TextView actionCancel = dialogView.findViewById(R.id.action_dialog_chooser_cancel);

        AlertDialog alertDialog = builder.create();
        // Not cancelable, so a back press or an outside tap does not close it; only its two
        // buttons dismiss it.
        alertDialog.setCancelable(false);
        alertDialog.show();

        actionDownloadVideo.setOnClickListener(v -> {
            // Starts or toggles the download, then closes the chooser; the progress dialog that
            // downloadVideoFile shows is the field, not this local one.
            downloadVideoFile(videoUrlToDownload);
            alertDialog.dismiss();
        });
        actionCancel.setOnClickListener(v -> alertDialog.dismiss());
    }

    private void downloadVideoFile(String videoDownloadUrl) {
        // A running job is paused and nothing else happens, so a second confirm from the chooser
        // acts as a pause.
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            PRDownloader.pause(downloadId);
            return;
        }

        alertDialog.show();

        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN);
        progressText.setText("");

        // Resuming continues the paused job's own file and ignores videoDownloadUrl.
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }

        downloadId = PRDownloader.download(videoDownloadUrl, HomeActivity.dirPath, System.currentTimeMillis() + ".mp4")
                .build()
                .setOnStartOrResumeListener(() -> {
                })
                .setOnPauseListener(() -> {
                })
                .setOnCancelListener(() -> {
                    downloadId = 0;
                    alertDialog.dismiss();
                })
                .setOnProgressListener(progress -> {
                    // Multiplies first in long arithmetic: 512 of 2048 bytes gives 51,200 / 2048 =
                    // 25 percent.
                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                    progressBar.setProgress((int) progressPercent);
                    progressText.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                    progressBar.setIndeterminate(false);
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(mActivity, "Successfully Downloaded!!", Toast.LENGTH_SHORT).show();
                        // Dismissal and refresh wait 1000 ms; the cast requires the host activity
                        // to be a HomeActivity.
                        new Handler().postDelayed(() -> {
                            alertDialog.dismiss();
                            ((HomeActivity) mActivity).notifyData();
                        }, 1000);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(mActivity, getString(R.string.some_error_occurred) + " 1", Toast.LENGTH_SHORT).show();
                        progressBar.setProgress(0);
                        // Resetting to 0 makes the next call start a new job instead of resuming
                        // one.
                        downloadId = 0;
                        alertDialog.dismiss();
                    }
                });
    }



    private void initListeners() {
    }

}
