/*
 * Launches HomeActivity under Robolectric, with an optional shared link taken from the link system
 * property. It then prints a depth-first walk of the view tree and the latest toast. With a link,
 * it idles the main looper in a loop so fetch and download callbacks run, stopping at the first
 * toast.
 */
package com.downloader.tiktoktr.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.downloader.tiktoktr.downloader.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app and prints what its screen shows; asserts nothing. mvn test -Dtest=Start, with
 * -Dlink=URL to share a link into the app as Android's share sheet does.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        String link = System.getProperty("link");
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Each path of a shared link ends in a toast; wait for it a minute at most.
        for (int i = 0; link != null && ShadowToast.shownToastCount() == 0 && i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last second of looper time lets delayed work finish before the screen is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.findViewById(android.R.id.content));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            // A Button is a TextView too, so it prints as button when it has a listener; other
            // TextViews print as text, with "(disabled)" added when disabled.
            System.out.println((view instanceof EditText ? "input: " : view.hasOnClickListeners() ? "button: " : "text: ")
                    + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ListView) {
            // This case comes before the ViewGroup one because a ListView is also a ViewGroup; its
            // rows are read from the adapter, not from child views.
            for (int i = 0; i < ((ListView) view).getCount(); i++) System.out.println("file: " + ((ListView) view).getItemAtPosition(i));
        } else if (view instanceof ViewGroup) {
            // Views that are neither text nor groups, such as an image or AdView, print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
