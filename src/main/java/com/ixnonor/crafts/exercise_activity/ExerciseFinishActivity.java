/*
 * Shows the screen after a workout pack is finished. onCreate first updates the "finishedData"
 * JSON list in shared preferences with the pack name from the "pack_name" extra and the stored
 * "dateClicked" day. It then reads the same list back to tick off days of the current week, so the
 * entry just written counts. It also shows the stored total workout time and MET sum, starts
 * confetti from the static party factory that LessonFinishActivity also uses, and plays a confetti
 * sound followed 6300 ms later by one of three randomly chosen voice clips. onStop stops the voice
 * clip; onDestroy cancels the pending start and releases the player and the text-to-speech engine.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity {
    KonfettiView konfettiView;
    CardView homeButton, shareButton;
    SharedPreferences prefs;
    RelativeLayout screenshotArea;
    /**
     * Pack name from the launching intent. After onCreate it is null when the extra is missing,
     * and both the stored entry and the title depend on it.
     */
    String packName = "";
    TextToSpeech tts;
    /**
     * The player that onStop and onDestroy act on; after onCreate this is the randomly chosen
     * voice clip, not the confetti sound.
     */
    MediaPlayer mp = null;
    /**
     * Main-thread handler that carries the delayed clip start; onDestroy clears it.
     */
    Handler handler;
    /**
     * Paired by index with locales: "es" at index 2 gives US and "ja" at index 9 gives JAPANESE.
     * Any other language falls back to UK in onInit.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    /**
     * Same rendering as LessonFinishActivity.captureView: a bitmap of the view's current size, the
     * background or opaque white underneath, then the view. A view not yet laid out has size 0,
     * and Bitmap.createBitmap then throws.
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
     * Same flow as the lesson screen's share: buttons hidden for the capture, PNG written to
     * my_images/Image_123.png in the external cache, chooser opened, buttons shown again. A failed
     * write is only logged, and the chooser is still opened with whatever file exists.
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
            File imagesDir = new File(ExerciseFinishActivity.this.getExternalCacheDir(), "my_images/");
            imagesDir.mkdirs();
            File imageFile = new File(imagesDir, "Image_123.png");
            fout = new FileOutputStream(imageFile);
            try {
                if (bmpPicture != null) {
                    bmpPicture.compress(Bitmap.CompressFormat.PNG, 100, fout);
                }
                fout.flush();
                fout.close();
                imageFile.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception error) {
                Log.d("shareimage", "bitmap error " + error.getMessage());
                error.printStackTrace();
            }

            try {
                String shareBody1 = getResources().getString(R.string.share_part_1);
                // This second string resource is the only difference from the lesson screen's
                // share text.
                String shareBody2 = getResources().getString(R.string.share_part_2);
                String appDownload = getResources().getString(R.string.app_download_link);
                String shareBody = shareBody1 + " " + shareBody2 + " " + appDownload;
                shareBody = shareBody + getPackageName();
                // Needs a FileProvider declared with this authority. Without it getUriForFile
                // throws IllegalArgumentException, and the outer catch skips the chooser.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", imageFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(ExerciseFinishActivity.this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);
        // Same package-named preferences file as LessonFinishActivity; it holds finishedData,
        // dateClicked, totalWorkoutTime and metValueSum, all read below.
        prefs = ExerciseFinishActivity.this.getSharedPreferences(ExerciseFinishActivity.this.getPackageName(), MODE_PRIVATE);
        // getStringExtra gives null when the extra is absent, and the title then keeps its layout
        // text.
        packName = getIntent().getStringExtra("pack_name");
        TextView workoutName = findViewById(R.id.workout_name);
        if (packName != null) {
            workoutName.setText(packName);
        }

        //store info of finished cat name and days in completed list
        try {
            //if already contains finished data
            String savedData = prefs.getString("finishedData", "");
            // Starts from the stored array, or from an empty one when nothing has been saved yet.
            // A malformed string makes the JSONArray constructor throw JSONException, and the
            // catch skips the update.
            JSONArray jsonArray;
            JSONObject jsonObj = new JSONObject();
            if (!savedData.equals("")) {
                jsonArray = new JSONArray(savedData);
            } else {
                jsonArray = new JSONArray();
            }

            // Only the first entry named packName is examined: it is removed when
            // its finishDay is below dateClicked, kept otherwise, and a new entry is appended
            // either way. With [{"A",3}], dateClicked 5 gives [{"A",5}], while dateClicked 2 gives
            // [{"A",3},{"A",2}].
            for (int i = 0; i < jsonArray.length(); i++) {
                // A null packName makes equals throw NullPointerException here, and the catch
                // below then skips the whole update.
                if (jsonArray.getJSONObject(i).has("finishCatName") && packName.equals(jsonArray.getJSONObject(i).getString("finishCatName"))) {
                    // A missing dateClicked counts as 0 here as below, so nothing is dropped.
                    if (jsonArray.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 0)) {
                        jsonArray.remove(i);
                    }
                    break;
                }
            }
            // With packName null, put with a null value leaves finishCatName out, so the appended
            // entry holds only finishDay.
            jsonObj.put("finishCatName", packName);
            jsonObj.put("finishDay", prefs.getInt("dateClicked", 0));
            // Putting at index length appends to the end, the same as put(jsonObj).
            jsonArray.put(jsonArray.length(), jsonObj);
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the read of finishedData further down already sees this entry.
            prefs.edit().putString("finishedData", jsonArray.toString()).apply();
        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0f) + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));
        TextView metValue = findViewById(R.id.met_text);
        TextView workoutTimeUnit = findViewById(R.id.workout_time_unit);
        TextView durationField = findViewById(R.id.duration_field);
        screenshotArea = findViewById(R.id.screenshot_area);
        homeButton = findViewById(R.id.home_button);
        shareButton = findViewById(R.id.share_button);

        LinearLayout durationRow = findViewById(R.id.linearLayout1);
        LinearLayout metRow = findViewById(R.id.linearLayout2);
        // The duration and MET rows stay visible only when the device language is English.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            durationRow.setVisibility(View.GONE);
            metRow.setVisibility(View.GONE);

        }
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                // This screen sends the boolean extra fromNotification, unlike the lesson screen's
                // string extra fromLessonFinish. CLEAR_TOP with SINGLE_TOP reuses a MainActivity
                // instance already in the task.
                intent.putExtra("fromNotification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's external cache needs no storage permission.
                shareScreenshot();
            }
        });


        try {
            // Under 60 seconds the total is shown in seconds; otherwise it is shown as whole
            // minutes, truncated by integer division. So 59 shows "59 Sec" and 150 shows "2 Min".
            if (prefs.getLong("totalWorkoutTime", 0) < 60) {
                // print Sec
                durationField.setText("" + prefs.getLong("totalWorkoutTime", 0));
                workoutTimeUnit.setText("Sec " + getResources().getString(R.string.calories_burn_exo_comp));
            } else {
                //print Min
                durationField.setText("" + (prefs.getLong("totalWorkoutTime", 0) / 60));
                workoutTimeUnit.setText("Min " + getResources().getString(R.string.calories_burn_exo_comp));
            }
            // Math.round on a float rounds half up, so a sum of 12.5 shows 13 and 12.4 shows 12.
            metValue.setText("" + Math.round(prefs.getFloat("metValueSum", 0f)));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = findViewById(R.id.konfettiView);

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // setLanguage runs whatever the status is. A device language not in languageCodes,
                // English included, gets UK.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {

                    tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    tts.setLanguage(Locale.UK);
                }

                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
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

            }
        });



        try {
            TextView day1_text = findViewById(R.id.day1_text);
            TextView day2_text = findViewById(R.id.day2_text);
            TextView day3_text = findViewById(R.id.day3_text);
            TextView day4_text = findViewById(R.id.day4_text);
            TextView day5_text = findViewById(R.id.day5_text);
            TextView day6_text = findViewById(R.id.day6_text);
            TextView day7_text = findViewById(R.id.day7_text);

            ImageView day1 = findViewById(R.id.day1);
            ImageView day2 = findViewById(R.id.day2);
            ImageView day3 = findViewById(R.id.day3);
            ImageView day4 = findViewById(R.id.day4);
            ImageView day5 = findViewById(R.id.day5);
            ImageView day6 = findViewById(R.id.day6);
            ImageView day7 = findViewById(R.id.day7);
            // An empty or absent finishedData leaves all seven day labels as laid out and the
            // title without a week number.
            if (!prefs.getString("finishedData", "").equals("")) {
                JSONArray data = new JSONArray(prefs.getString("finishedData", ""));
                // pick the finished day recorded for this pack; its position in the week decides the ticked days
                int dayNum = 1;
                // Entries match by exact name here, as above; dayNum becomes
                // the largest finishDay of at least 1, and stays 1 when none match or all are 0.
                // An entry without finishCatName throws JSONException and skips the week display.
                for (int i = 0; i < data.length(); i++) {
                    if (data.getJSONObject(i).getString("finishCatName").equals(packName)) {
                        if (data.getJSONObject(i).getInt("finishDay") + 1 > dayNum) {
                            dayNum = data.getJSONObject(i).getInt("finishDay");
                        }
                    }
                }
                // Ticks days 1 through dayNum % 7 by hiding each day's text and showing its image,
                // with 0 meaning a full week. So dayNum 3 ticks days 1 to 3, dayNum 7 ticks all
                // seven, and dayNum 8 ticks only day 1. Views not named in a case keep their
                // layout visibility.
                switch (dayNum % 7) {
                    case 1:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);

                        day2_text.setVisibility(View.GONE);
                        day2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4.setVisibility(View.VISIBLE);
                        day5_text.setVisibility(View.GONE);
                        day5.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4.setVisibility(View.VISIBLE);
                        day5_text.setVisibility(View.GONE);
                        day5.setVisibility(View.VISIBLE);
                        day6_text.setVisibility(View.GONE);
                        day6.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        day1_text.setVisibility(View.GONE);
                        day1.setVisibility(View.VISIBLE);
                        day2_text.setVisibility(View.GONE);
                        day2.setVisibility(View.VISIBLE);
                        day3_text.setVisibility(View.GONE);
                        day3.setVisibility(View.VISIBLE);
                        day4_text.setVisibility(View.GONE);
                        day4.setVisibility(View.VISIBLE);
                        day5_text.setVisibility(View.GONE);
                        day5.setVisibility(View.VISIBLE);
                        day6_text.setVisibility(View.GONE);
                        day6.setVisibility(View.VISIBLE);
                        day7_text.setVisibility(View.GONE);
                        day7.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Overrides the plain pack name set earlier; the week of the last ticked day, so
                // dayNum 7 reads "week 1" and dayNum 9 reads "week 2".
                if (packName != null) workoutName.setText(packName + " week " + ((dayNum - 1) / 7 + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        konfettiView.start(party(this));

        // The first player plays the confetti sound now and releases itself when done; mp is then
        // reassigned to a clip picked below, so onStop and onDestroy only reach that second player.
        mp = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.confetti);
        mp.start();
        mp.setOnCompletionListener(MediaPlayer::release);
        // nextInt(3) gives 0, 1 or 2: 1 picks greatjob, 2 picks keepgoing, and 0 falls to default
        // and picks completion, so each clip has a one-in-three chance.
        int n = new Random().nextInt(3);

        switch (n) {
            case 1:
                mp = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.greatjob);
                break;
            case 2:
                mp = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.keepgoing);
                break;
            default:
                mp = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.completion);
        }

        // Created with no looper argument, so it posts to the looper of the thread running
        // onCreate, which is the main thread.
        handler = new Handler();
        // The chosen clip starts 6300 ms later on this thread's looper, whether or not the screen
        // is still shown, unless the screen is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mp.start();
            }
        }, 6300);
    }


    /** The confetti of both finish screens. */
    public static Party party(Context context) {
        // party 1
        final int red = ContextCompat.getColor(context, R.color.red);
        final int blue = ContextCompat.getColor(context, R.color.blue);
        final int green = ContextCompat.getColor(context, R.color.green);
        //colors
        List<Integer> colors = Arrays.asList(red, blue, green);



        // Emits for 5 seconds at 50 pieces a second, 250 pieces in all.
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS)
                .perSecond(50);

        // Each piece gets one of the three resolved colors and a square or circle shape. Pieces
        // leave within 90 degrees around angle 270 at speeds from 1 to 5, live 2000 ms, and are 12
        // dp with mass 5 and mass variance 0.2. position(0, 0, 1, 0) spreads the source in
        // relative coordinates from x 0 to x 1 at y 0, across the full width of the top edge.
        return new PartyFactory(emitterConfig)
                .colors(colors)
                .angle(270)
                .spread(90)
                .setSpeedBetween(1f, 5f)
                .timeToLive(2000L)
                .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                .sizes(new Size(12, 5f, 0.2f))
                .position(0d, 0d, 1d, 0d)
                .build();
    }


    @Override
    protected void onDestroy() {
        try {
            // The pending clip start is removed first so it cannot run on the player released
            // next; mp, the voice clip, is then stopped and released.
            handler.removeCallbacksAndMessages(null);
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            tts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Stops the voice clip when the screen leaves view but keeps the player and the pending start;
     * the release happens only in onDestroy.
     */
    @Override
    protected void onStop() {
        try {
            if (mp != null) {
                mp.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
