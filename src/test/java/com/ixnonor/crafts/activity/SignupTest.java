/*
 * Tests the signup form. Invalid input must show field errors and send nothing, and a valid form
 * must post its fields to the server and close the screen. sent() counts the requests to
 * makeup_json.php that ContentServer has recorded.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static long sent() {
        return ContentServer.received().stream().filter(r -> r.path.endsWith("/makeup_json.php")).count();
    }

    private static void fill(SignupActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emptyCategoryAndBadEmailAreRefused() throws Exception {
        // The server's record keeps growing across tests, so the count is compared with its value
        // before this test.
        long before = sent();
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(activity, R.id.input_email, "not-an-email");
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals("Cannot be empty", activity.categoryField.getError().toString());
        assertEquals("enter a valid email address", activity.emailField.getError().toString());
        assertTrue(activity.signupButton.isEnabled());
        // The pause and idle give any request the click may have sent time to reach the server
        // before the count is compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(before, sent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGoodRequestReachesTheServerWithItsFields() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Surrounding spaces are expected to be trimmed before sending.
        fill(activity, R.id.input_company, " Origami ");
        fill(activity, R.id.input_email, "maker@mail.example");
        // Ticking the box is expected to send newsletter as 1.
        activity.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.btn_signup).performClick();
        // The screen finishes once the reply arrives, so its request is recorded by then.
        TestSupport.waitFor("the reply", activity::isFinishing);
        ContentServer.Request request = ContentServer.received().stream()
                .filter(r -> r.path.endsWith("/makeup_json.php")).findFirst().get();
        assertEquals("POST", request.method);
        // The header is expected to carry the app's mlkit_key string resource.
        assertEquals(activity.getString(R.string.mlkit_key), request.header("bolton"));
        Map<String, String> form = request.form();
        assertEquals("signup", form.get("action"));
        assertEquals("Origami", form.get("categoryRequest"));
        assertEquals("maker@mail.example", form.get("email"));
        assertEquals("1", form.get("newsletter"));
        assertEquals("com.ixnonor.crafts", form.get("appname"));
    }
}
