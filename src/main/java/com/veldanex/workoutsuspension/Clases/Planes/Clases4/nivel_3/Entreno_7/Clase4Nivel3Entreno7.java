/*
 * Shows one workout day as a list of ten exercises, each row with a name, an animated GIF read
 * from assets and a "40" seconds label, and runs a ten-second countdown that then opens the
 * MainActivity1 screen. onCreate fills the rows, hides five unused ones, wires the buttons and
 * sets up the banner ad and text-to-speech. start() builds a CountDownTimer whose ticks update a
 * label and a progress bar, and whose finish whistles, speaks and moves on. The isPaused and
 * isCanceled flags are shared by the buttons, the timer callbacks and the lifecycle methods.
 * Setting either flag stops the countdown on its next tick, and start() clears both and continues
 * from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer views are fields because the timer callbacks update them outside onCreate. Every other
 * view stays local to onCreate and is reached only through the listeners that capture it.
 */
public class Clase4Nivel3Entreno7 extends AppCompatActivity {

    // TEST DEVICE ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // BANNERS
    private AdView mBottomBanner;

    // TIMER
    private TextView textView, textView2;
    /**
     * Rotated 180 degrees in onCreate, and driven from onTick as milliseconds left divided by 100.
     */
    private ProgressBar progressBar;
    /**
     * Set by the pause, share and exercise-row buttons and by onPause, and cleared only in
     * start(). While it is true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back and the exercise rows, and cleared only in start(). It has the
     * same effect on the timer as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 10000 ms, so the first countdown lasts ten seconds. Only active ticks overwrite
     * it, so after a pause start() continues from the last value shown instead of starting again
     * from ten.
     */
    private long timeRemaining = 10000;

    // PREFERENCES
    private SharedPreferences sharedPref;

    // TTS MANAGER
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait. The timer state lives only in fields and is never written
        // to the saved-state Bundle.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // DECLARA VARIABLES
        final String titu01, titu02, titu03, titu04, titu05, titu06, titu07, titu08, titu09, titu10;
        // The titles and descriptions are final because the anonymous click listeners below
        // capture them. Each one is assigned exactly once, just before its listener.
        final String des01, des02, des03, des04, des05, des06, des07, des08, des09, des10;

        // 0.- IMAGEN + LAYOUTS
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        // The shared layout has fifteen exercise rows. This day fills the first ten, and rows 11
        // to 15 are hidden in step 7.
        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // 1.- TEXTVIEW TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia9);

        // 2.- TEXTVIEW DESCRIPCION
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_11);

        // 3.- TEXTO
        TextView text_01 = findViewById(R.id.text01);
        // Each row uses the same key three times: the name string here, the GIF asset name in step
        // 4 and the title and gif extra in step 6. Changing one exercise means changing all three
        // together.
        text_01.setText(R.string.z11);
        TextView text_02 = findViewById(R.id.text02);
        text_02.setText(R.string.z15);
        TextView text_03 = findViewById(R.id.text03);
        text_03.setText(R.string.z23);
        TextView text_04 = findViewById(R.id.text04);
        text_04.setText(R.string.z59);
        TextView text_05 = findViewById(R.id.text05);
        text_05.setText(R.string.z38);
        TextView text_06 = findViewById(R.id.text06);
        text_06.setText(R.string.z28);
        TextView text_07 = findViewById(R.id.text07);
        text_07.setText(R.string.z102);
        TextView text_08 = findViewById(R.id.text08);
        text_08.setText(R.string.z37);
        TextView text_09 = findViewById(R.id.text09);
        text_09.setText(R.string.z89);
        TextView text_10 = findViewById(R.id.text10);
        text_10.setText(R.string.z55);

        // 4.- IMAGENES
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        // Reads the whole asset into memory and hands the bytes to the GIF view. An IOException is
        // swallowed, so a missing file leaves that row's image empty and the screen still loads.
        try {InputStream inputStream = getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {InputStream inputStream = getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {InputStream inputStream = getAssets().open("z59.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {InputStream inputStream = getAssets().open("z28.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {InputStream inputStream = getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {InputStream inputStream = getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {InputStream inputStream = getAssets().open("z89.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifImageView10 = findViewById(R.id.gif10);
        try {InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}

        // 5.- SECONDS
        TextView secs01 = findViewById(R.id.secs01);
        // These labels are display text only. The countdown length comes from timeRemaining, not
        // from these values.
        secs01.setText("40");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("40");

        // 6.- OnClickListeners
        titu01 = getString(R.string.z11);
        des01 = getString(R.string.Desc_z11);
        // Each row stops the countdown before it opens the detail screen, which gets four extras:
        // title, description, GIF asset name and video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when onPause runs, resumeOnReturn is not set.
                // Coming back from the detail screen leaves the countdown stopped until start is
                // tapped again.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "diViHOkOZyg");
                startActivity(intent);
            }
        });

        titu02 = getString(R.string.z15);
        des02 = getString(R.string.Desc_z15);
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        titu03 = getString(R.string.z23);
        des03 = getString(R.string.Desc_z23);
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                startActivity(intent);
            }
        });

        titu04 = getString(R.string.z59);
        des04 = getString(R.string.Desc_z59);
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z59.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        titu05 = getString(R.string.z38);
        des05 = getString(R.string.Desc_z38);
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        titu06 = getString(R.string.z28);
        des06 = getString(R.string.Desc_z28);
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);
            }
        });

        titu07 = getString(R.string.z102);
        des07 = getString(R.string.Desc_z102);
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        titu08 = getString(R.string.z37);
        des08 = getString(R.string.Desc_z37);
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });

        titu09 = getString(R.string.z89);
        des09 = getString(R.string.Desc_z89);
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z89.gif");
                intent.putExtra("video", "io7QFa_4zgk");
                startActivity(intent);
            }
        });

        titu10 = getString(R.string.z55);
        des10 = getString(R.string.Desc_z55);
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });

        // 7.- GONE LAYOUTS
        layoutEjer11.setVisibility(View.GONE);
        // Hides the rows with no exercise so they take no space, since this day has only ten.
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // 8.- ANUNCIO BANNER
        // INICIALIZA VARIABLES
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // INICIALIZA BANNER
        setUpBottomBanner();

        // 9.- INICIALIZA VARIABLES TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // The flip reverses the direction in which the bar fills as the progress value falls.
        progressBar.setRotation((float) 180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The prompt shows until the first active tick clears it.
        textView2.setText(R.string.start);

        // 10.- INICIALIZA TTS MANAGER
        ttsManager = new TTSManager();
        // Speech is queued later through initQueue, only when the "voz" preference is true. That
        // preference counts as true when it has never been set.
        ttsManager.init(this);

        // 11.- BOTON CERRAR
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a running countdown so it cannot reach onFinish and open the workout
                // screen after this one closes.
                isCanceled = true;
                finish();
                // Opens the level screen directly instead of relying on whatever sits below this
                // activity in the back stack.
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
            }
        });

        // 12.- BOTON SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share pauses but does not cancel, so the countdown does not resume by itself
                // after the chooser closes. The user has to tap start again.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // 13.- BOTON MENU
        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so no reference is kept. The
                // dialog does not pause this activity, so a running countdown keeps going behind
                // it.
                new DialogMenu((Clase4Nivel3Entreno7.this));
            }
        });

        // 14.- BOTON EDITAR
        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sets neither flag. A running countdown is stopped by onPause and restarted
                // by onResume through resumeOnReturn, and later preference reads see the new
                // settings.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // 15.- PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase4Nivel3Entreno7.this);

        // 16.- BOTON COMENZAR
        ImageView start = findViewById(R.id.continuar);
        // start() reads sharedPref. It is assigned in step 15 before onCreate returns, so it is
        // set before any click can arrive.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues from timeRemaining. After a pause the countdown resumes, and on first
                // use it runs the full ten seconds.
                start();
            }
        });

        // 17.- BOTON PAUSA
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the pause whether or not a countdown is running.
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s1);
                }
                // Only the flag changes. The running timer notices it on its next tick and cancels
                // itself, and timeRemaining keeps the value from the last active tick.
                isPaused = true; // pause
            }
        });

        // 18.- START INTENT
        onNewIntent(getIntent());
    }

    /**
     * Null until start() first runs, which is why onPause and onDestroy check it before
     * cancelling.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, then replaces any existing timer with one that counts down from
     * timeRemaining. Example: pausing at 6,300 ms and tapping start runs a new timer for 6,300 ms.
     */
    private void start() {
        isPaused = false; // resume
        isCanceled = false; // start

        // Cancelling first keeps a second tap on start from leaving two timers. Two would both
        // overwrite timeRemaining, and both could open the next screen.
        if (countDownTimer != null) countDownTimer.cancel();
        // Counts down from the current remaining time in 100 ms steps.
        countDownTimer = new CountDownTimer(timeRemaining, 100) { // tick every 100 milliseconds

            public void onTick(long millisUntilFinished) {
                // Pausing or cancelling never stops the timer directly. The timer only reads the
                // flags here, so it stops on the next tick, up to 100 ms later. Because cancel()
                // runs before the end, onFinish is skipped.
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down. Example: 9,950 ms shows 9, and any value from
                    // 999 ms down shows 0.
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText((String.valueOf(secondsRemaining)));
                    textView2.setText("");
                    // Example: 9,950 ms gives 99, and the full 10,000 ms gives 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only while running, so a later start() continues from here.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels from inside the timer's own callback, so a pause or cancel from any
                    // button or lifecycle method takes effect without touching the timer.
                    cancel();
                }
            }

            @SuppressWarnings("ConstantConditions")
            public void onFinish() {
                // Covers a flag that is set after the last active tick, so a pause or cancel that
                // arrives then still keeps the next screen from opening.
                if (isPaused || isCanceled) return;
                // The whistle and the voice are separate preferences, "pito" and "voz". Each
                // counts as true when it has never been set.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the first exercise in this list.
                    String s1 = getResources().getString(R.string.z11);
                    ttsManager.initQueue(s1);
                }
                progressBar.setProgress(0);

                // Opens the next screen with no transition. finishAffinity then closes this
                // activity and the same-affinity activities below it, so back from the workout
                // does not land here.
                Intent intent = new Intent(Clase4Nivel3Entreno7.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Queued after the timer starts, so the countdown does not wait for the speech.
        if (sharedPref.getBoolean("voz", true)) {
            String s1 = getResources().getString(R.string.start2);
            ttsManager.initQueue(s1);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button: it stops any countdown, closes this screen and reopens the
        // level screen.
        isCanceled = true;
        finish();
        Intent intent = new Intent(Clase4Nivel3Entreno7.this, Clase4ActivityNivel_3.class);
        startActivity(intent);
    }

    // METODOS BANNERS
    private void setUpBottomBanner() {

        // Marks the device with DEVICE_ID as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so banner load or close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();

        // Set only by onPause. It is cleared before start() so that a later resume without a new
        // pause does not restart the timer.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a running countdown, meaning one that exists and is neither paused nor
        // cancelled. It stops it at once instead of waiting for a tick. Resuming repeats at most
        // the 100 ms since the last saved tick.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        // Banner pause, resume and destroy follow the activity lifecycle in onPause, onResume and
        // onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the activity is torn down, even if no flag was set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    // METODOS BANNERS

    // CUADRO MENU
    public class DialogMenu {
        /**
         * A non-static inner class, so its listeners can call this activity's startActivity.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // With no title bar and a transparent window background, only the dialog layout itself
            // is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses the dialog.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // Looked up in the dialog's content, so these calls must come after setContentView
            // above.
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button comprar = dialog.findViewById(R.id.buttonPro);
            Button other = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            comprar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTION_VIEW intent for a web URI opens the app-store page in whatever app
                    // handles it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });

            // Shown only after every button is wired.
            dialog.show();

        }
    }
}
