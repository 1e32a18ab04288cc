/*
 * Drives the assistant screen under Robolectric and checks the sign-in card, the URL the web view
 * loads, and how the page's client handles commands and errors. Every test starts signed out, with
 * the activity opened to the chat. The first test walks a full sign-in through the login screen
 * and hands the login's result back to the activity. The loaded URL carries the user id, the
 * language and the app name as query parameters, so the assertions read it back from the web
 * view's shadow.
 */
package app.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private SecondMainActivity activity;
    private WebView webView;

    @Before
    public void openSignedOut() {
        // Signing out first makes each test start from an empty user id, whatever an earlier test
        // left signed in.
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("openTo", "chat");
        activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.assistantWebView);
    }

    @Test
    public void signedOutShowsTheSignInCardAndAfterSignInLoadsThePageForTheUser() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        // Signed out, the userId parameter is empty; startsWith leaves any later parameters free.
        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().startsWith("https://assistant-chat.example/?userId=&lang=en&appname=com.ixnonor.crafts&"));

        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewLoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("signIn", request.intent.getStringExtra("dataAction"));
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, request.intent).setup().get();
        // Waits until the login screen finishes, which is when its result and result intent can be
        // read.
        TestSupport.waitFor("the sign-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("signInSuccess", shadowOf(login).getResultIntent().getStringExtra("status"));

        // The login's result is handed back against the same request intent; that is what should
        // hide the card and reload the page for the signed-in user.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        // The expected id is built from the current uid and the package name, and the reloaded URL
        // must carry it.
        String user = UserIdEncoder.encode(FirebaseAuth.getInstance().getCurrentUser().getUid(), "com.ixnonor.crafts");
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl()
                .startsWith("https://assistant-chat.example/?userId=" + user + "&lang=en&appname=com.ixnonor.crafts&"));

        // after an error, try again keeps the user signed in
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        activity.findViewById(R.id.try_again_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        // contains is enough here, since only the user part of the reloaded URL matters after the
        // retry.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("?userId=" + user + "&"));
    }

    @Test
    public void backLeavesTheScreenWhileTheErrorCardIsShown() {
        // A null request and a null error are enough to raise the error card.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With the error card up, back finishes the activity instead of staying on the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAssistantMessageReachesThePageWhole() {
        // Unlike the other tests, this one starts from an anonymous signed-in user.
        FirebaseAuth.getInstance().signInAnonymously();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class).putExtra("assistantMessage", "soup & bread #2");
        WebView web = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get().findViewById(R.id.assistantWebView);
        // getQueryParameter decodes the value, so getting back the raw text with its & and # shows
        // the message was escaped rather than splitting the query or starting a fragment.
        assertEquals("soup & bread #2", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("ai-asks"));
    }

    @Test
    public void theClientTurnsPageCommandsAndErrorsIntoTheFragmentsCalls() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false leaves ordinary pages of the assistant site for the web view to load itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://assistant-chat.example/chat"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://assistant-chat.example/appSettings"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings command opens this app's details page, addressed with the package: scheme
        // and the package name.
        assertEquals(Uri.parse("package:com.ixnonor.crafts"), settings.getData());

        client.onReceivedError(webView, null, null);
        // Any received error shows the error card, whatever its arguments.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message_layout_card).getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://assistant-chat.example/closeAssistant"));
        // The close command is handled by the client and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
