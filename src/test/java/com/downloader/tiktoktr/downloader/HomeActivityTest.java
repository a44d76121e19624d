/*
 * Drives HomeActivity under Robolectric against a local HTTPS MockWebServer that serves fake pages
 * and one fixed random video, then checks dialogs, toasts, buttons and the downloaded files. setUp
 * installs a localhost certificate that the default HttpsURLConnection factory trusts, so both the
 * page fetch and the downloader reach the server; tearDown restores the old factory. Background
 * threads post to the main looper, which Robolectric runs only when idled, so waitFor idles it in
 * a polling loop until a condition holds. Each test builds its own activity through start.
 */
package com.downloader.tiktoktr.downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.downloader.tiktoktr.downloader.activities.HomeActivity;
import com.downloader.tiktoktr.downloader.fragments.*;
import com.downloader.tiktoktr.downloader.managers.PreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.net.ssl.*;

import okhttp3.mockwebserver.*;
import okhttp3.tls.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Saved so tearDown can restore the process-wide default that setUp replaces.
     */
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final byte[] video = new byte[300_000];
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // The seed of 1 means every run serves the same 300,000 bytes, and downloaded files are
        // compared byte for byte against them.
        new Random(1).nextBytes(video);
        // This one self-signed certificate is both the server's identity and the client's only
        // trusted root.
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        // The false argument turns off proxy tunnelling, so the server just speaks TLS.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
        // Replaces the JVM-wide default that URL.openStream and HttpURLConnection use for https
        // links.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath(), range = request.getHeader("Range");
                if (path.startsWith("/page")) return new MockResponse().setBody("\"" + server.url("/v" + path.substring(5) + ".mp4") + "\"");
                // /none gives a page with no video link in it.
                if (path.equals("/none")) return new MockResponse().setBody("no video");
                // Any other path that does not end in .mp4, such as /missing, gets a 404.
                if (!path.endsWith(".mp4")) return new MockResponse().setResponseCode(404);
                // Strips every non-digit from the Range header, so the downloader's
                // "bytes=120000-" becomes 120000; with no header the body starts at 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A resumed request gets 206 with the remainder, and a plain request gets 200 with
                // all the bytes. Throttling to 32,000 bytes per 50 ms spreads the 300,000 bytes
                // over about 470 ms, long enough to see progress and to pause mid-transfer.
                return new MockResponse().setResponseCode(range == null ? 200 : 206).throttleBody(32_000, 50, TimeUnit.MILLISECONDS)
                        .setBody(new Buffer().write(video, from, video.length - from));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        server.shutdown();
    }

    private void start(Intent intent) {
        // setup() runs create, start, resume and visible, so the fragments and views exist on
        // return.
        activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with 25 ms sleeps, about ten seconds plus idling time, before
        // failing.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            // Runs the work that background threads have posted, such as response callbacks and
            // progress updates.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Advances the paused main looper one second, so work scheduled with a short delay after
        // the toast also runs before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void assertFilesAreTheVideo(int count) throws Exception {
        ListView files = activity.findViewById(R.id.list_files);
        assertEquals(count, files.getCount());
        for (int i = 0; i < count; i++) {
            // Each listed name must be a file equal to the served video, so partial or doubled
            // writes fail.
            assertArrayEquals(video, Files.readAllBytes(new File(HomeActivity.dirPath, (String) files.getItemAtPosition(i)).toPath()));
        }
    }

    @Test
    public void startShowsBothScreensAndAnEmptyList() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals("", view(R.id.input_fragment_url).getText().toString());
        // Both screens are live at once: the download button is enabled and the second screen's
        // button is shown.
        assertTrue(view(R.id.acition_fragment_url_download).isEnabled() && view(R.id.action_goto_facebook).isShown());
        assertFilesAreTheVideo(0);
    }

    @Test
    public void pastedLinksDownloadOneFileEach() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int n = 1; n <= 2; n++) {
            // Each round uses a different page, /page1 then /page2, so two distinct video links
            // are fetched.
            clipboard.setPrimaryClip(ClipData.newPlainText("link", server.url("/page" + n).toString()));
            view(R.id.acition_fragment_url_paste).performClick();
            // Cleared so that the success toast awaited below can only come from this round.
            ShadowToast.reset();
            view(R.id.acition_fragment_url_download).performClick();
            // The wait dialog must already be showing right after the click, before any looper
            // idling.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            // The download dialog replacing the wait dialog as the latest one marks the end of the
            // page fetch.
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            Dialog download = ShadowDialog.getLatestDialog();
            TextView progress = download.findViewById(R.id.textViewProgress);
            // Waits for the first progress line, so the dialog and the disabled button are checked
            // mid-download.
            waitFor(() -> progress.getText().length() > 0);
            assertTrue(download.isShowing() && !view(R.id.acition_fragment_url_download).isEnabled());
            waitForToast("Successfully Downloaded!!");
            assertFalse(download.isShowing());
            // The input is cleared after each success.
            assertEquals("", view(R.id.input_fragment_url).getText().toString());
        }
        // Two rounds must leave two files, which also shows that the file names did not collide.
        assertFilesAreTheVideo(2);
    }

    @Test
    public void sharedLinkIsDownloaded() throws Exception {
        // This is the same intent shape the share sheet sends, and no clicks are needed.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, server.url("/page1").toString()));
        waitForToast("Successfully Downloaded!!");
        assertFilesAreTheVideo(1);
    }

    @Test
    public void badLinksFailedRequestsAndPagesWithoutVideoAreReported() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // In order: a link rejected without any request, a localhost http link also rejected, a
        // server path that gives 404, and a page with no video link.
        String[] links = {"https://a.b", "http://localhost/page1", server.url("/missing").toString(), server.url("/none").toString()};
        String[] toasts = {"Please enter correct URL", "Please enter correct URL",
                "Sorry, something went wrong.We are working on it and we'll get it fixed as soon as we ca",
                activity.getString(R.string.some_error_occurred) + " 1"};
        for (int i = 0; i < links.length; i++) {
            view(R.id.input_fragment_url).setText(links[i]);
            view(R.id.acition_fragment_url_download).performClick();
            waitForToast(toasts[i]);
            // max(0, i - 1): the first two links never reach the server, and each later link adds
            // exactly one request, giving 0, 0, 1, 2.
            assertEquals(Math.max(0, i - 1), server.getRequestCount());
        }
        // After every failure the download button is enabled again.
        assertTrue(view(R.id.acition_fragment_url_download).isEnabled());
        assertFilesAreTheVideo(0);
    }

    @Test
    public void downloadAgainPausesThenResumesToAWholeFile() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        URLDownloadFragment fragment = (URLDownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_url_screen);
        String url = server.url("/v1.mp4").toString();
        // Called directly with the .mp4 link, which skips the page fetch.
        fragment.downloadVideo(url);
        File dir = new File(HomeActivity.dirPath);
        // Waits until the one file exists and holds some bytes, so the job is mid-transfer.
        waitFor(() -> dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        // A second call for the same link must pause the running job rather than start another.
        fragment.downloadVideo(url);
        // The 100 ms lets the job thread reach its next read and stop. The length must then hold
        // for 300 ms more, in which a running throttled job would write about six more chunks.
        Thread.sleep(100);
        long paused = dir.listFiles()[0].length();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(paused, dir.listFiles()[0].length());
        // Pausing must not show any toast.
        assertNull(ShadowToast.getLatestToast());
        // A third call resumes; the rest comes through a Range request and is appended, and the
        // whole file must still equal the video.
        fragment.downloadVideo(url);
        waitForToast("Successfully Downloaded!!");
        assertFilesAreTheVideo(1);
    }

    @Test
    public void goToButtonOpensTheVideoAppOrSaysItIsMissing() {
        start(new Intent(Intent.ACTION_MAIN));
        view(R.id.action_goto_facebook).performClick();
        // No app answers yet, so the button reports that the app is missing.
        assertEquals("There is no Tiktok app installed", ShadowToast.getTextOfLatestToast());
        ComponentName app = new ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Registering a launcher activity for this package lets the package manager resolve a
        // launch intent for it.
        packageManager.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(app, filter);
        view(R.id.action_goto_facebook).performClick();
        // The second click must start exactly that component.
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void resetViewShowsGoToViewAlsoBeforeTheViewExists() {
        // Called on a fragment that was never attached and has no view; it must return without
        // throwing.
        new WebViewFragment().resetView();
        start(new Intent(Intent.ACTION_MAIN));
        View gotoView = activity.findViewById(R.id.view_goto);
        // Hidden by hand so the call below can be seen to show it again.
        gotoView.setVisibility(View.GONE);
        ((WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_webview_screen)).resetView();
        assertEquals(View.VISIBLE, gotoView.getVisibility());
    }

    @Test
    public void preferencesReadDefaultsThenKeepWhatWasSet() {
        // Robolectric gives each test a fresh application, so stored values start at their
        // defaults.
        PreferencesManager preferences = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        // Both counts default to 0, and both flags default to true.
        assertEquals(0, preferences.getAppRunCount() + preferences.getVideoViewCount());
        assertTrue(preferences.isShowRateUs() && preferences.getFirstRun());
        preferences.setAppRunCount(3);
        preferences.setVideoViewCount(7);
        preferences.setShowRateUs(false);
        preferences.setFirstRun(false);
        assertEquals(3, preferences.getAppRunCount());
        assertEquals(7, preferences.getVideoViewCount());
        assertFalse(preferences.isShowRateUs() || preferences.getFirstRun());
    }
}
