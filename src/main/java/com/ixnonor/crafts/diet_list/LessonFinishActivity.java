/*
 * Shows the screen after a lesson is finished. onCreate reads the plan name and the lesson and
 * chapter counts from the package-named shared preferences, starts confetti built by
 * ExerciseFinishActivity.party, and plays the confetti clip once SoundPool reports it loaded. The
 * share button runs shareScreenshot, which renders the screenshot area to a PNG in the external
 * cache and hands it to a chooser through a FileProvider URI. The home button and the back key
 * both return to MainActivity with the same extra and flags. The SoundPool is released in onStop
 * or onDestroy, whichever comes first, and the text-to-speech engine is shut down in onDestroy.
 */
package com.ixnonor.crafts.diet_list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public class LessonFinishActivity extends AppCompatActivity {

    KonfettiView confettiView;
    CardView homeButton, shareButton;
    SharedPreferences prefs;
    TextView planNameView;
    SoundPool soundPool;
    int soundId;
    TextToSpeech tts;
    String lastText;
    /**
     * Paired by index with locales: a device language found here picks the Locale at the same
     * position, so "de" at index 1 gives GERMAN and "ru" at index 8 gives UK. Both arrays must
     * keep the same length and order.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    RelativeLayout screenshotArea;

    public LessonFinishActivity() {
        lastText = "";
    }

    /**
     * Makes a new ARGB_8888 bitmap of the view's current size and fills it with the view's
     * background drawable, or opaque white when there is none, before drawing the view on top. The
     * view must already be laid out: a width or height of 0 makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE); // Set background color to opaque (white)
        }
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Plays the loaded sample once, at full left and right volume, priority 0, no loop and normal
     * rate. A nonzero status means the load failed, and then nothing plays.
     */
    private static void playSoundOnLoad(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) { // Check if load is successful
            soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
        }
    }

    /**
     * Hides both buttons so they are left out of the capture, saves the screenshot area as a PNG,
     * and opens a share chooser with the image and a text. It then shows the buttons again. The
     * capture runs synchronously before the buttons come back. Each caught exception is printed
     * and swallowed, and the button restore still runs afterwards.
     */
    public void shareScreenshot() {
        try {
            homeButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileOutputStream fout = null;
        try {
            Bitmap bmpPicture = captureView(screenshotArea);
            File imagesDir = new File(LessonFinishActivity.this.getExternalCacheDir(), "my_images/");
            imagesDir.mkdirs();
            // Every share writes this same file name, so each share overwrites the previous image.
            File imageFile = new File(imagesDir, "Image_123.png");
            fout = new FileOutputStream(imageFile);
            try {
                if (bmpPicture != null) {
                    bmpPicture.compress(Bitmap.CompressFormat.PNG, 100, fout);
                }
                fout.flush();
                fout.close();
                // ownerOnly false makes the file readable by everyone, not only by this app's
                // user.
                imageFile.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception error) {
                Log.d("shareimage", "bitmap error " + error.getMessage());
                error.printStackTrace();
            }

            try {
                String shareBody1 = getResources().getString(R.string.share_part_1);
                String shareBody2 = getResources().getString(R.string.lesson_share_part_2);
                String appDownload = getResources().getString(R.string.app_download_link);
                String shareBody = shareBody1 + " " + shareBody2 + " " + appDownload;
                // The package name follows the download-link string directly, with no space
                // between them.
                shareBody = shareBody + getPackageName();
                // The authority must match a FileProvider declared for this app. Otherwise
                // getUriForFile throws IllegalArgumentException, and the outer catch then skips
                // the chooser.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", imageFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Lets the app picked in the chooser read the content URI without holding a
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Resources.NotFoundException exception) {
                exception.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            homeButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back does not call super, so this screen is not finished directly. CLEAR_TOP removes it when
     * a MainActivity instance is below it in the task, and SINGLE_TOP hands the intent to that
     * instance instead of creating a new one.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(LessonFinishActivity.this, MainActivity.class);
            intent.putExtra("fromLessonFinish", "fromLessonFinish");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Makes the status bar opaque white. The light-status-bar flag switches its icons to
            // dark so they stay visible on the white bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(LessonFinishActivity.this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_lesson_finish);
        // This is the same package-named file that ExerciseFinishActivity uses. The plan name and
        // both counts below come from it and fall back to "" and 0 when absent.
        prefs = LessonFinishActivity.this.getSharedPreferences(LessonFinishActivity.this.getPackageName(), MODE_PRIVATE);

        TextView metValue = findViewById(R.id.met_text);
        TextView workoutTimeUnit = findViewById(R.id.workout_time_unit);
        TextView durationField = findViewById(R.id.duration_field);
        planNameView = findViewById(R.id.plan_name);
        planNameView.setText(prefs.getString("currentPlanName", ""));
        screenshotArea = findViewById(R.id.screenshot_area);
        homeButton = findViewById(R.id.home_button);
        shareButton = findViewById(R.id.share_button);

        // The duration field shows lessonsCount and the MET field shows chaptersCount.
        durationField.setText("" + prefs.getInt("lessonsCount", 0));
        metValue.setText("" + prefs.getInt("chaptersCount", 0));

        LinearLayout durationRow = findViewById(R.id.linearLayout1);
        LinearLayout metRow = findViewById(R.id.linearLayout2);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(LessonFinishActivity.this, MainActivity.class);
                    intent.putExtra("fromLessonFinish", "fromLessonFinish");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });


        confettiView = findViewById(R.id.konfettiView);
        // Uses the same Party as the exercise finish screen: 50 pieces a second for 5 seconds.
        confettiView.start(ExerciseFinishActivity.party(this));

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                try {
                    // Both asList calls wrap the same array. indexOf returns the first match, and
                    // the contains check guarantees it is not -1.
                    if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                        tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                    } else {
                        tts.setLanguage(Locale.UK);
                    }
                    Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                    // The language is set before status is checked; the progress listener is
                    // attached only on SUCCESS.
                    if (status == TextToSpeech.SUCCESS) {


                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                                // started speaking
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                // finished speaking
                            }

                            @Override
                            public void onError(String utteranceId) {
                                //  error occurred
                            }
                        });


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only one stream can play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .build();
        // load returns the sample id at once, and nothing plays until the listener below receives
        // the completion.
        soundId = soundPool.load(this, R.raw.confetti, 1);

        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            playSoundOnLoad(soundPool, sampleId, status);
        });


    }


    /**
     * The SoundPool is released here only if onStop has not already done so; the null check
     * prevents a second release. tts is shut down only here.
     */
    @Override
    protected void onDestroy() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            tts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The SoundPool is released on the first stop and is not rebuilt when the screen returns,
     * because onCreate does not run again then, so the confetti sound does not replay.
     */
    @Override
    protected void onStop() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
