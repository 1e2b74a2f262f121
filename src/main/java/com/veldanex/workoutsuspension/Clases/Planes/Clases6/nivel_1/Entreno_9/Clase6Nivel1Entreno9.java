/*
 * Shows one workout day as a list of ten exercises, each with a title, an animated gif read from
 * the app assets and a fixed "35" label, and hides the layout's five spare rows. Tapping a row
 * stops the countdown and opens a detail screen for that exercise. The continue button starts a
 * 10-second countdown built from timeRemaining with 100 ms ticks. The fields isPaused, isCanceled,
 * timeRemaining and resumeOnReturn are shared by the buttons, the timer callbacks and the
 * lifecycle methods, so a pause, a hidden screen or a close stops the count and only some of these
 * restart it. When the count reaches zero it plays a whistle and speech, if the preferences allow,
 * and replaces the whole task with MainActivity1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in fields rather than in the timer, so the timer can be discarded and
 * rebuilt from them on each start.
 */
public class Clase6Nivel1Entreno9 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate and used by the pause button, start() and onFinish, so
     * none of those may run before onCreate.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private TextView textView2;
    private ProgressBar progressBar;
    /**
     * Set by the pause, share and exercise-row buttons and by onPause, and cleared only in
     * start(); while true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set by the exercise rows, the close button and back, and cleared only in start(); it has the
     * same effect on the timer as isPaused, but onPause does not set it.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 10000 ms and is lowered on each active tick, so it holds what is left of the count
     * for the next start(); e.g. a pause at 6400 ms makes the next start count 6400 ms.
     */
    private long timeRemaining = 10000;
    /**
     * Assigned in onCreate before any listener that reads it can fire; the "voz" (speech) and
     * "pito" (whistle) keys both default to true when unset.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation cannot recreate the activity and lose the in-memory
        // countdown fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout has fifteen exercise rows; this day fills ten and hides the rest further
        // down.
        setContentView(R.layout.activity_clase);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titu = (TextView)findViewById(R.id.titulo);
        titu.setText(R.string.dia11);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_11);

        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.z37);

        TextView text09 = (TextView)findViewById(R.id.text09);
        text09.setText(R.string.z32);

        TextView text10 = (TextView)findViewById(R.id.text10);
        text10.setText(R.string.z64);

        // Each gif is read whole into a byte array from assets; if the asset cannot be opened or
        // read the IOException is swallowed and that view just stays without an animation. The
        // same pattern repeats for all ten views.
        GifImageView gifview01 = (GifImageView)findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gifview01.setBytes(bytes);
            gifview01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview02 = (GifImageView)findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifview02.setBytes(bytes);
            gifview02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview03 = (GifImageView)findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifview03.setBytes(bytes);
            gifview03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview04 = (GifImageView)findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifview04.setBytes(bytes);
            gifview04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview05 = (GifImageView)findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifview05.setBytes(bytes);
            gifview05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview06 = (GifImageView)findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gifview06.setBytes(bytes);
            gifview06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview07 = (GifImageView)findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gifview07.setBytes(bytes);
            gifview07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview08 = (GifImageView)findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z37.gif"));
            gifview08.setBytes(bytes);
            gifview08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview09 = (GifImageView)findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifview09.setBytes(bytes);
            gifview09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifview10 = (GifImageView)findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z64.gif"));
            gifview10.setBytes(bytes);
            gifview10.startAnimation();
        } catch (IOException e) {
        }

        // These labels are fixed text set the same for every row and are not tied to the 10-second
        // countdown timer.
        TextView secs01 = (TextView)findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = (TextView)findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = (TextView)findViewById(R.id.secs10);
        secs10.setText("35");

        LinearLayout layoutEjer01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout)findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)findViewById(R.id.layoutEjer15);

        // Resolved once here and captured as final locals so each row's click listener can pass
        // them to the detail screen; the titles are the same string resources shown in text01 to
        // text10, in the same order.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z01);
        final String des04 = getString(R.string.Desc_z01);
        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z73);
        final String des06 = getString(R.string.Desc_z73);
        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);
        final String titu09 = getString(R.string.z32);
        final String des09 = getString(R.string.Desc_z32);
        final String titu10 = getString(R.string.z64);
        final String des10 = getString(R.string.Desc_z64);

        // Each row passes its own title, description, gif asset name and video id, which must
        // match the text and gif set above for the same index; changing an exercise means editing
        // the label, gif, listener and these extras together.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before opening the detail screen so that any running
                // countdown cancels itself on its next tick and is not restarted on return.
                isPaused = true;
                isCanceled = true;

                // Because both flags are already set when this activity goes to the background,
                // onPause leaves resumeOnReturn false, so returning from the detail screen needs
                // the continue button to restart the count.
                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);

            }
        });

        // Same as row one, for the second exercise; rows three to ten below repeat this shape with
        // their own strings, gif and video id.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);

            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);

            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);

            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);

            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);

            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);

            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);

            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);

            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent);

            }
        });

        // Rows eleven to fifteen get no content and no listener, so hiding them keeps empty,
        // unclickable rows off the screen.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Initialize ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned upside down; start() feeds it millisUntilFinished / 100, e.g. 10000 ms
        // gives 100 and 6400 ms gives 64, so it shrinks as the count runs down.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        // The start prompt stays until the first active tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finishing so a running timer cancels on its next tick
                // and onFinish returns instead of opening the next screen.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isPaused is set, which stops a running timer; since the flag is already
                // true when onPause runs, resumeOnReturn stays false and the count does not
                // restart on return from the share chooser.
                isPaused = true;

                Intent i = new Intent (android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView buttonModal = (ImageView)findViewById(R.id.buttonMenu);
        buttonModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog by itself; no reference is kept, so
                // the dialog lives only as long as it is showing.
                new DialogMenu(Clase6Nivel1Entreno9.this);
            }
        });

        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set here, so if the timer is running onPause stops it and marks
                // resumeOnReturn, and onResume restarts it from timeRemaining; preference changes
                // take effect because "voz" and "pito" are read each time they are used.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while a count is running cancels that timer and starts a new
                // one from the current timeRemaining.
                start();
            }
        });
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause announcement is queued before the flag is set; the running timer then
                // stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                // resumeOnReturn is not touched, so a paused count stays paused through onPause
                // and onResume until continue is pressed.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Null until the first start(); onPause and onDestroy check for null because the user may
     * leave without ever starting.
     */
    private CountDownTimer yourCountDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Each call creates a new timer. A timer still running is cancelled first, so only one counts
     * down.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;
        // The timer is rebuilt from timeRemaining on every start, so resuming after a pause
        // continues from the last tick rather than from 10000 ms. The pause button does not stop a
        // running timer directly: the next tick sees isPaused or isCanceled and cancels it, so up
        // to one 100 ms interval can pass before it stops.
        if (yourCountDownTimer != null) yourCountDownTimer.cancel();
        // 100 ms ticks let the progress bar move in steps of one unit of millis / 100.
        yourCountDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 6400 ms shows 6 and 999 ms shows
                    // 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Updated only on active ticks, so a tick that finds a flag set does not
                    // overwrite the last saved value.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set, so a timer that reaches
            // zero between a pause request and the next tick does not move on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same string shown as the first row's title, R.string.z11, just
                    // before the next screen opens.
                    String exerciseName = getResources().getString(R.string.z11);
                    ttsManager.initQueue(exerciseName);
                }
                // Resets the bar since the last tick may have left it above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase6Nivel1Entreno9.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Ends this activity and the ones below it in the same task, so back from
                // MainActivity1 does not return to this list.
                finishAffinity();
            }
        };
        yourCountDownTimer.start();
        // The start announcement is queued after the timer is running, on every start including a
        // restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.start2);
            ttsManager.initQueue(sn);
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same as the close button: stops any running count and opens the level list
        // instead of just popping back.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    // ADMOB

    // UI references.
    private AdView mBottomBanner;

    // Set up the bottom ad
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device; the listener is attached after loadAd and
        // both of its handlers are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    // ID Admob Test
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();

        // Only a timer that is actively counting is stopped and marked for restart; a count the
        // user already paused or cancelled is left alone, so onResume does not undo it.
        if (yourCountDownTimer != null && !isPaused && !isCanceled) {
            yourCountDownTimer.cancel();
            // Setting isPaused also makes onFinish return if the stopped timer still delivers a
            // final callback.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so each stop in onPause leads to at most one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here so no further tick or finish touches the views, preferences or speech of
        // a destroyed activity.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // CUADRO DE DIALOGO MENU

    public class DialogMenu {

        DialogMenu(Context context) {
            // context is always the activity here, as the dialog must be attached to a window.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses the dialog as well as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and colour show
            // with nothing drawn behind it.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens a store listing with a plain ACTION_VIEW link; the dialog is not dismissed and
            // is still showing when the user returns.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Same as the button above, for a developer page link; the dialog again stays open.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // Shown only after all three buttons are wired, so no tap can arrive before its
            // listener exists.
            dialog.show();
        }
    }

}
