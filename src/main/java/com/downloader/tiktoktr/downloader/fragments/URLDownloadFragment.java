/*
 * Downloads a video from a link typed or pasted into a text field. The download button checks the
 * text loosely and sends it to RequestManager, then cuts one mp4 address out of the returned text.
 * downloadVideo hands that address to PRDownloader and shows progress in a dialog that init builds
 * once. downloadId is shared between the button handler and the PRDownloader callbacks, and its
 * status decides whether a call starts, pauses or resumes a job.
 */
package com.downloader.tiktoktr.downloader.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.tiktoktr.downloader.R;
import com.downloader.tiktoktr.downloader.RequestManager;
import com.downloader.tiktoktr.downloader.Response;
import com.downloader.tiktoktr.downloader.Utils;
import com.downloader.tiktoktr.downloader.activities.HomeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class URLDownloadFragment extends BaseFragment {

    private View mView;
    private EditText mInput;
    private TextView mActionPaste;
    private TextView mActionDownload;
    private AlertDialog alertDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Id of the current PRDownloader job; it is 0 before the first download and again after a
     * cancel or an error.
     */
    private int downloadId;
    private AdView mAdView;


    public URLDownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_url, container, false);
        // init must run before initListeners because the listeners use the views and the progress
        // dialog that init assigns.
        init();
        initListeners();
        return mView;
    }


    private void init() {
        mInput = mView.findViewById(R.id.input_fragment_url);
        mActionPaste = mView.findViewById(R.id.acition_fragment_url_paste);
        mActionDownload = mView.findViewById(R.id.acition_fragment_url_download);

        // The progress dialog is built once and reused by every download; downloadVideo only shows
        // it and resets its bar and text.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        builder.setView(dialogView);
        progressText = dialogView.findViewById(R.id.textViewProgress);
        progressBar = dialogView.findViewById(R.id.progressBar);
        alertDialog = builder.create();

        mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Sets the input and clicks the download button in code, so an incoming link gets the same
     * check and request as a typed one; mInput is null until onCreateView has run.
     */
    public void receiveIntent(String url) {
        mInput.setText(url);
        mActionDownload.performClick();
    }


    private void initListeners() {

        mActionPaste.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            mInput.setText(clipboard.getText());
        });

        mActionDownload.setOnClickListener(v -> {
            String videoURL = mInput.getText().toString();

            if (videoURL.length() >= 15 && videoURL.contains("https")) {
                mActivity.showProgressDialog();
                RequestManager.getInstance().getUrl(videoURL, new Response() {
                    @Override
                    public void onError(String error) {
                        mActivity.hideProgressDialog();
                        Toast.makeText(mActivity, "Sorry, something went wrong.We are working on it and we'll get it fixed as soon as we ca", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        mActivity.hideProgressDialog();
                        try {
                            // keep the last "https://..." segment that precedes the first "mp4"
                            String[] segments = response.split("mp4")[0].split("https://");
                            String lastUrl = "https://" + segments[segments.length - 1] + "mp4";
                            downloadVideo(lastUrl);

                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


            } else {
                Toast.makeText(mActivity, "Please enter correct URL", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void downloadVideo(String videoUrl) {

        // downloadId holds the id of the last job and is reset to 0 on cancel or error. While that
        // job runs, a new call pauses it. While it is paused, a new call resumes it and ignores
        // the new URL.
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            PRDownloader.pause(downloadId);
            return;
        }
        // The dialog is shown after the pause check, so pausing leaves it as it is, and before the
        // resume check, so a resumed job shows it again.
        alertDialog.show();

        mActionDownload.setEnabled(false);

        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN);
        progressText.setText("");

        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }
        // A new job saves to HomeActivity.dirPath under the current time in milliseconds plus
        // ".mp4", and its id replaces downloadId.
        downloadId = PRDownloader.download(videoUrl, HomeActivity.dirPath, System.currentTimeMillis() + ".mp4")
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
                    // Multiplies before dividing in long arithmetic so the integer percent
                    // survives: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                    progressBar.setProgress((int) progressPercent);
                    progressText.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                    // The bar stays indeterminate until the first progress report switches it to a
                    // percentage.
                    progressBar.setIndeterminate(false);
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        mActionDownload.setEnabled(true);
                        Toast.makeText(mActivity, "Successfully Downloaded!!", Toast.LENGTH_SHORT).show();
                        // The delayed steps run 1000 ms later and cast mActivity, so the host must
                        // be a HomeActivity.
                        new Handler().postDelayed(() -> {
                            mInput.setText("");
                            alertDialog.dismiss();
                            ((HomeActivity) mActivity).notifyData();
                            ((HomeActivity) mActivity).showAd();
                        }, 1000);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(mActivity, getString(R.string.some_error_occurred) + " 1", Toast.LENGTH_SHORT).show();
                        progressBar.setProgress(0);
                        // A zero id and an enabled button let the next tap start a new job for
                        // whatever URL is entered.
                        downloadId = 0;
                        mActionDownload.setEnabled(true);
                        alertDialog.dismiss();

                    }
                });
    }

}
