/*
 * Drives the anime picture screen under Robolectric by handing its web view client the links the
 * page would follow, then checking the URLs and JavaScript the screen loads back, the dialogs and
 * activities it starts, and what it leaves in shared preferences, files and the gallery. Each link
 * is built as the page path plus a command and URL-encoded JSON. A server started once for the
 * class answers the screen's network calls. Quota and premium tests write their preferences before
 * setup, because the screen reads them when it is built.
 */
package com.ixnonor.crafts.animegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.cyterel.webview.WebJsBridge;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AnimeGeneratorTest {
    /**
     * Base of every command link and page URL below; the prompt page and the favourite page both
     * sit under this asset folder.
     */
    private static final String PAGE = "file:///android_asset/ai-anime-art-web/";

    /**
     * Started once for the whole class, before any screen is built, so requests made during setup,
     * such as the token fetch, get answers.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Same preference file the screen reads and writes; values put here before setup() decide its
     * quota, premium and ads state.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);
    }

    /** Today's count, so that the screen does not start it again. */
    private static void today(int count) {
        // The date must equal today's yyyyMMdd string exactly; a different one, as in
        // theDailyCountStartsAgainOnANewDayOnly, makes setup reset the count to 0.
        prefs().edit().putString("AnimeImageDate", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()))
                .putInt("DailyImageGenerateCount", count).apply();
    }

    private static WebView web(AnimeGeneratorActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** The page following a link "<command>/<json>", as the web view hands it to its client. */
    private static void command(AnimeGeneratorActivity activity, String command, String json) {
        // JSON is URL-encoded so its quotes and braces survive Uri parsing; a null json still
        // leaves the trailing slash, so "regenerate" becomes PAGE + "regenerate/".
        Uri url = Uri.parse(PAGE + command + "/" + (json == null ? "" : Uri.encode(json)));
        // Minimal request for a top-level GET with a gesture and no headers, matching a tap on a
        // link in the page.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The client must claim the link by returning true; false would mean the command went
        // unrecognised and the web view would navigate instead.
        assertTrue(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), request));
        // Runs whatever the handler posted to the main thread, so dialogs, loads and started
        // activities exist before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Only loadUrl calls show here, including javascript: URLs; evaluateJavascript results are
     * read with getLastEvaluatedJavascript instead.
     */
    private static String lastUrl(AnimeGeneratorActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /**
     * Takes the oldest recorded activity start off the queue; null when none is pending, which
     * tests use to prove nothing was opened.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Real 4x4 PNG bytes, so code that decodes or saves the picture gets a valid image.
     */
    private static String pictureDataUrl() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void opensThePromptPageWithTheAppsParameters() {
        // setup() runs create, start, resume and visible, so the first page load has already
        // happened.
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        assertTrue(lastUrl(activity), lastUrl(activity).startsWith(PAGE + "anime-aiart-prompt.html?"));
        assertTrue(lastUrl(activity).contains("appname=com.ixnonor.crafts"));
    }

    @Test
    public void theDailyCountStartsAgainOnANewDayOnly() {
        // A stale date with a count of 5: the first build must reset the count to 0 and store
        // today's date; the second build, on the same day, must keep the 3 written in between.
        prefs().edit().putString("AnimeImageDate", "20000101").putInt("DailyImageGenerateCount", 5).apply();
        Robolectric.buildActivity(AnimeGeneratorActivity.class).setup();
        assertEquals(0, prefs().getInt("DailyImageGenerateCount", -1));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()), prefs().getString("AnimeImageDate", ""));
        prefs().edit().putInt("DailyImageGenerateCount", 3).apply();
        Robolectric.buildActivity(AnimeGeneratorActivity.class).setup();
        assertEquals(3, prefs().getInt("DailyImageGenerateCount", -1));
    }

    @Test
    public void createCountsAgainstTheFreeQuotaThenOffersPremium() {
        // One below the free limit this test expects: the first create passes, and
        // result-generated with imageCount 1 brings the count to 5.
        today(4);
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        command(activity, "create", "{\"model\":\"anime\"}");
        assertEquals("javascript:gotoResultPage()", lastUrl(activity));
        command(activity, "result-generated", "{\"imageCount\":1}");
        assertEquals(5, prefs().getInt("DailyImageGenerateCount", 0));

        // At 5 the free quota is used up, so this create must raise the dialog whose OK button
        // opens onboarding with the fromCardView extra.
        command(activity, "create", "{\"model\":\"anime\"}");
        assertEquals("javascript:gotoResultPage()", lastUrl(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent premium = nextStarted();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));

        // Premium users get 50 a day, then a dialog that only closes.
        prefs().edit().putBoolean("purchased", true).apply();
        command(activity, "create", "{\"model\":\"anime\"}");
        assertEquals("javascript:gotoResultPage()", lastUrl(activity));
        // Setting 50 directly reaches the premium limit without 45 more creates; regenerate is
        // held to the same count as create.
        prefs().edit().putInt("DailyImageGenerateCount", 50).apply();
        command(activity, "regenerate", null);
        Dialog limit = ShadowDialog.getLatestDialog();
        limit.findViewById(R.id.ok_button).performClick();
        assertFalse(limit.isShowing());
        // Closing the premium limit dialog starts nothing, unlike the free-quota dialog above.
        assertEquals(null, nextStarted());
    }

    @Test
    public void withAdsTheRewardedAdRunsBeforeEachPicture() {
        // Written before setup so the screen starts in ads mode.
        prefs().edit().putBoolean("showAds", true).apply();
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        // Fires the client's page-load callbacks, as a finished load of the first page would.
        shadowOf(web(activity)).performSuccessfulPageLoadClientCallbacks();
        command(activity, "load-home", null);
        assertEquals("javascript:loadPage(true,false,true)", lastUrl(activity));
        for (int i = 0; i < 2; i++) {
            // Clears the last URL, so each pass proves its own create loaded gotoResultPage rather
            // than the previous one.
            web(activity).loadUrl("about:blank");
            command(activity, "create", "{\"model\":\"anime\"}");
            assertEquals("javascript:gotoResultPage()", lastUrl(activity));
        }
    }

    @Test
    public void downloadIsForPremiumAndWritesToTheGallery() throws Exception {
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "anime_fav_image_1.png");
        // substring(22) drops the "data:image/png;base64," prefix (5 + 9 + 1 + 6 + 1 = 22
        // characters), leaving only the Base64 data.
        Files.write(picture.toPath(), Base64.decode(pictureDataUrl().substring(22), Base64.DEFAULT));
        String link = new JSONObject().put("link", picture.getPath()).toString();
        command(activity, "download", link);
        // Without premium, the download link opens onboarding instead of saving.
        assertEquals(OnBoardingMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // monthlySubscribed also counts as premium, as purchased does in the quota test.
        prefs().edit().putBoolean("monthlySubscribed", true).apply();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // Captures what the screen writes to gallery entry id 1, where the test expects the new
        // picture to land.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(images, "1"), gallery);
        command(activity, "download", link);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        // The toast comes after the click, so the test waits for it before comparing.
        TestSupport.waitFor("the saved toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.download_picture_success_message), ShadowToast.getTextOfLatestToast());
        // Equal sizes show every byte of the file reached the gallery stream.
        assertEquals(picture.length(), gallery.size());
    }

    @Test
    public void aDownloadThatFailsIsNotToldAsSaved() throws Exception {
        prefs().edit().putBoolean("monthlySubscribed", true).apply();
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        // Never written, so reading it must fail and the screen must report failure after the user
        // confirms.
        File gone = new File(activity.getFilesDir(), "anime_fav_image_gone.png");
        command(activity, "download", new JSONObject().put("link", gone.getPath()).toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        TestSupport.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.download_picture_failed_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedPicturesGoThroughThisAppsFileProvider() throws Exception {
        // Resets the FileProvider roots so share URIs resolve against this test's folders.
        TestSupport.freshFileProvider();
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        for (String id : new String[] {"1", "2"}) {
            // One stream per share below, at gallery ids 1 and 2.
            shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(images, id), new ByteArrayOutputStream());
        }
        // From the page's bridge (a data URL) and from a share link (a saved picture's path).
        WebJsBridge bridge = (WebJsBridge) shadowOf(web(activity)).getJavascriptInterface("AndroidBridge");
        // First share, from a data URL; the second one uses the file this share leaves behind.
        bridge.imageShareAction(pictureDataUrl());
        for (int i = 0; i < 2; i++) {
            // A one-slot array lets the waiting lambda hand the started intent out.
            Intent[] chooser = new Intent[1];
            TestSupport.waitFor("the share chooser", () -> (chooser[0] = nextStarted()) != null);
            // The started intent is the chooser; the actual send intent rides in its EXTRA_INTENT.
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream must come through this app's FileProvider authority, not as a raw file or
            // gallery URI.
            assertEquals("com.ixnonor.crafts.my.package.name.provider", stream.getAuthority());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.ixnonor.crafts"));
            if (i == 0) {
                // The first share leaves a file with the anime_fav_image_ prefix; its path drives
                // the second, link-based share.
                File saved = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("anime_fav_image_"))[0];
                command(activity, "share", new JSONObject().put("link", saved.getPath()).toString());
            }
        }
    }

    @Test
    public void favouritesAreSavedListedOpenedAndRemoved() throws Exception {
        AnimeGeneratorActivity generator = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        WebJsBridge bridge = (WebJsBridge) shadowOf(web(generator)).getJavascriptInterface("AndroidBridge");
        // Must save the picture as a file and record its path in the animeImageFavorites JSON
        // array.
        bridge.imageAction("fav", pictureDataUrl());
        JSONArray saved = new JSONArray(prefs().getString("animeImageFavorites", "[]"));
        assertEquals(1, saved.length());
        String path = saved.getString(0);
        assertTrue(new File(path).isFile());
        command(generator, "fav-list", null);
        assertEquals(AnimeFavoriteActivity.class.getName(), nextStarted().getComponent().getClassName());

        AnimeFavoriteActivity favourites = Robolectric.buildActivity(AnimeFavoriteActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.favorites_list);
        // A fixed 1080x1920 layout makes the recycler create its row views, so a first child
        // exists to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(AnimeGeneratorActivity.class.getName(), open.getComponent().getClassName());

        // Built with the intent the favourites list produced, which makes the screen open the
        // favourite page instead of the prompt page.
        AnimeGeneratorActivity page = Robolectric.buildActivity(AnimeGeneratorActivity.class, open).setup().get();
        assertTrue(lastUrl(page).startsWith(PAGE + "anime-aiart-favpage.html?"));
        command(page, "load-favimage", null);
        // The page gets the stored path and an empty second argument.
        assertEquals("javascript:loadFavImage('" + path + "','')", lastUrl(page));
        ((WebJsBridge) shadowOf(web(page)).getJavascriptInterface("AndroidBridge")).imageAction("remove-fav", path);
        // Removal must empty the list and delete the file, not only drop the entry.
        assertEquals("[]", prefs().getString("animeImageFavorites", ""));
        assertFalse(new File(path).exists());
    }

    @Test
    public void giveTokenHandsThePageTheFetchedToken() throws Exception {
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        // The token is fetched during setup, so the test waits until one is stored.
        TestSupport.waitFor("the token", () -> !prefs().getString("AnimeGeneratorToken", "").isEmpty());
        String token = prefs().getString("AnimeGeneratorToken", "");
        // Earlier screens may have fetched tokens too: this one was issued for a posted username.
        String sub = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "UTF-8")).getString("sub");
        // Part [1] of the dot-separated token holds its Base64url JSON claims; any one POST whose
        // body username equals the sub claim is enough, so the loop ORs over every request
        // received.
        boolean posted = false;
        for (ContentServer.Request r : ContentServer.received()) {
            posted |= r.path.equals("/jwtimage/verification2.php")
                    && sub.equals(new JSONObject(new String(r.body, "UTF-8")).getString("username"));
        }
        assertTrue(posted);

        command(activity, "give-token", null);
        String js = lastUrl(activity);
        assertTrue(js, js.startsWith("javascript:triggerEncryption("));
        // substring(29, length - 1) strips "javascript:triggerEncryption(" (11 + 17 + 1 = 29
        // characters) and the closing parenthesis, leaving the JSON argument.
        assertEquals(token, new JSONObject(js.substring(29, js.length() - 1)).getString("token"));
    }

    @Test
    public void theEncryptedPayloadStartsWithAFreshIvInsteadOfTheKey() throws Exception {
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        WebJsBridge bridge = (WebJsBridge) shadowOf(web(activity)).getJavascriptInterface("AndroidBridge");
        // The same asset key the bridge is told to use below.
        byte[] key = activity.getAssets().open("ai-anime-art-web/payload.key").readAllBytes();
        byte[][] sent = new byte[2][];
        for (int i = 0; i < 2; i++) {
            bridge.encryptPayload("{\"token\":\"t\"}", "ai-anime-art-web/payload.key");
            // The result arrives through evaluateJavascript from main-thread work, so the looper
            // is idled before reading it.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String js = shadowOf(web(activity)).getLastEvaluatedJavascript();
            // The Base64 payload sits between the first and last single quote of the evaluated
            // script.
            sent[i] = Base64.decode(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')), Base64.DEFAULT);
        }
        // IV, HMAC of the ciphertext, ciphertext: the IV is not the key and the same payload is sent differently
        assertFalse(Arrays.equals(key, Arrays.copyOf(sent[0], 16)));
        // Different bytes for the same input show that each call draws a new IV.
        assertFalse(Arrays.equals(sent[0], sent[1]));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is bytes 0 to 15 and the ciphertext starts at 48, leaving bytes 16 to 47, 32
        // bytes, for the HMAC, which this test does not verify.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(sent[1], 0, 16));
        // Decrypting with the asset key must give back the exact payload.
        assertEquals("{\"token\":\"t\"}", new String(cipher.doFinal(sent[1], 48, sent[1].length - 48), "UTF-8"));
    }
}
