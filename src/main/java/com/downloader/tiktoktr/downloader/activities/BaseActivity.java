/*
 * Gives every activity one wait dialog, created lazily and reused across show and hide calls.
 */
package com.downloader.tiktoktr.downloader.activities;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    /**
     * Modal wait dialog, shown while a link is fetched.
     */
    public void showProgressDialog() {
        // The dialog is built once and reused, so repeated shows never stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please wait...");
            // Not cancelable, so the back key cannot close it; only hideProgressDialog does.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never shown.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }
}
