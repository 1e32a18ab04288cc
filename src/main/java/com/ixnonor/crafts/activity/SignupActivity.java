/*
 * Collects a signup form, checks its email and category fields, and posts the entries to a remote
 * endpoint with Ion. onCreate binds the form views and wires the button to submitSignup, which
 * calls validateInputs first and stops with a toast if validation fails. When validation passes,
 * submitSignup disables the button, builds form parameters and sends an asynchronous POST. The
 * POST's callback re-enables the button and either closes the activity or shows an error.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.ixnonor.crafts.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.koushikdutta.ion.Ion;

public class SignupActivity extends AppCompatActivity {

    EditText categoryField;
    EditText firstNameField;
    EditText lastNameField;
    EditText phoneField;
    EditText emailField;
    EditText addressField;
    EditText cityField;
    EditText countryField;
    Button signupButton;
    TextView statusText;
    /**
     * Only submitSignup writes selectedCategory and fullName, using the trimmed inputs; for
     * example, "Ana" and "Ruiz" give fullName "Ana Ruiz".
     */
    String selectedCategory;
    String fullName;

    /**
     * Shows a long toast and re-enables the signup button; submitSignup calls it when validation
     * fails, which is before the button has been disabled.
     */
    public void showLoginError() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    public void submitSignup() {
        if (!validateInputs()) {
            showLoginError();
            return;
        }
        // The button is disabled before the request so repeated taps cannot send duplicate
        // signups; only the Ion callback turns it back on.
        signupButton.setEnabled(false);
        // Trimming strips surrounding spaces, so "  Ana " becomes "Ana".
        String firstName = firstNameField.getText().toString().trim();
        final String lastName = lastNameField.getText().toString().trim();
        String category = categoryField.getText().toString().trim();
        phoneField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        addressField.getText().toString().trim();
        cityField.getText().toString().trim();
        countryField.getText().toString().trim();

        selectedCategory = category;
        fullName=firstName+" "+lastName;
        // setBodyParameters takes a multimap, so each field is a one-element list and is sent as a
        // single form value.
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("action", Arrays.asList("signup"));
        params.put("categoryRequest", Arrays.asList(category));
        params.put("email", Arrays.asList(email));

        CheckBox checkbox = findViewById(R.id.checkbox);
        // The newsletter opt-in is sent as "1" when the box is checked and "0" otherwise.
        if (checkbox.isChecked()) {
            params.put("newsletter", Arrays.asList("1"));
        } else {
            params.put("newsletter", Arrays.asList("0"));
        }
        params.put("appname", Arrays.asList(getPackageName()));

        // The request runs asynchronously and submitSignup returns at once; the header value comes
        // from a string resource, and params is form-encoded into the body.
        Ion
                .with(getApplicationContext())
                .load("POST", "https://api.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", getString(R.string.mlkit_key))
                .setBodyParameters(params)
                .asJsonObject()
                .setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                    // The activity closes once the request succeeds; a failed request keeps the
                    // form open with a message. Each step has its own guard, so a failure in one
                    // does not skip the other.
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        try {
                            signupButton.setEnabled(true);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        try {
                            if (e == null) {
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), "Signup failed", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Both checks always run, so the email and category fields can show their errors together, and
     * setError(null) clears an error left by an earlier attempt. The category is trimmed, so a
     * field holding only spaces counts as empty. The email is matched as typed against
     * Patterns.EMAIL_ADDRESS, which must match the whole string.
     */
    public boolean validateInputs() {
        String category = categoryField.getText().toString().trim();
        firstNameField.getText().toString();
        lastNameField.getText().toString();
        phoneField.getText().toString();
        String emailStr = emailField.getText().toString();
        addressField.getText().toString();
        cityField.getText().toString();
        countryField.getText().toString();
        boolean valid = true;
        if (emailStr.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            emailField.setError("enter a valid email address");
            valid = false;
        } else {
            emailField.setError(null);
        }

        if (category.isEmpty()) {
            categoryField.setError("Cannot be empty");
            valid = false;
        } else {
            categoryField.setError(null);
        }

        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate so the activity starts in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // The category input is the view with id input_company in activity_survey.
        categoryField = findViewById(R.id.input_company);
        firstNameField = findViewById(R.id.input_firstname);
        lastNameField = findViewById(R.id.input_lastname);
        phoneField = findViewById(R.id.input_phone);
        emailField = findViewById(R.id.input_email);
        addressField = findViewById(R.id.input_address);
        cityField = findViewById(R.id.input_city);
        countryField = findViewById(R.id.input_country);
        signupButton = findViewById(R.id.btn_signup);
        statusText = findViewById(R.id.statusText);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });
    }
}
