/*
 * Shows one workout class screen: it fills ten exercise rows with a title, an animated GIF and a
 * 30-second label, hides five spare rows, and runs a short countdown that leads into the workout
 * itself. The continue button starts a countdown from timeRemaining, 10 s at first. The pause,
 * close, back, share, settings and row handlers only set isPaused or isCanceled, and the timer
 * checks those flags on its next tick. onPause stops a running timer and onResume restarts it from
 * the time the last tick recorded. A countdown that ends without being stopped plays optional
 * sound and voice cues, opens the first workout screen and clears this task's activities.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The button handlers, the countdown and the lifecycle methods share two things: the isPaused and
 * isCanceled flags, and timeRemaining, the number of milliseconds still left.
 */
public class Clase8ActivityNivel_1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The bottom banner; onResume, onPause and onDestroy pass the activity's lifecycle on to it.
     */
    private AdView mBottomBanner;

    /**
     * Each unstopped tick sets it to millisUntilFinished / 100, so 7,350 ms left gives 73.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left; the countdown writes it on every unstopped tick.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first unstopped tick clears it.
     */
    private TextView textView2;

    /**
     * Read for the keys "voz" (spoken cues) and "pito" (whistle), both true by default, at the
     * moment each cue fires, so a change made in settings applies to the next cue.
     */
    private SharedPreferences sharedPref;
    /**
     * Built and initialised in onCreate before any cue can be queued.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, share, settings, the exercise rows and onPause, and cleared only by start();
     * while it is true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and the exercise rows, and cleared only by start(); it has the same
     * effect on the timer as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left; each unstopped tick stores its value here, so start() continues from the
     * last recorded tick rather than from 10 s.
     */
    private long timeRemaining = 10000;


    /**
     * Builds the whole screen, then wires up the buttons; sharedPref is assigned before onCreate
     * returns, so it is set before any tap can reach a handler that reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and lose the
        // timer fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // Header image for this class; the title and description below come from the matching
        // string resources.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        ((TextView) findViewById(R.id.titulo)).setText(R.string.clases_b_08);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_08);

        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text09)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text10)).setText(R.string.trx_01);

        // Each GIF block reads the whole asset into a byte array, hands it to the view and starts
        // the animation; on an IOException that row's GIF view stays empty. All ten rows load the
        // same asset.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif01.setBytes(gifBytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif02.setBytes(gifBytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif03.setBytes(gifBytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif04.setBytes(gifBytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif05.setBytes(gifBytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif06.setBytes(gifBytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif07.setBytes(gifBytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif08.setBytes(gifBytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif09.setBytes(gifBytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gif10.setBytes(gifBytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("30");
        ((TextView) findViewById(R.id.secs02)).setText("30");
        ((TextView) findViewById(R.id.secs03)).setText("30");
        ((TextView) findViewById(R.id.secs04)).setText("30");
        ((TextView) findViewById(R.id.secs05)).setText("30");
        ((TextView) findViewById(R.id.secs06)).setText("30");
        ((TextView) findViewById(R.id.secs07)).setText("30");
        ((TextView) findViewById(R.id.secs08)).setText("30");
        ((TextView) findViewById(R.id.secs09)).setText("30");
        ((TextView) findViewById(R.id.secs10)).setText("30");

        // The layout has fifteen exercise rows; this class uses the first ten and hides rows 11 to
        // 15 further down.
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

        // Declared final so the anonymous click listeners can capture them; all twenty values are
        // read from the same string resource.
        final String titu01 = getString(R.string.trx_01);
        final String des01 = getString(R.string.trx_01);
        final String titu02 = getString(R.string.trx_01);
        final String des02 = getString(R.string.trx_01);
        final String titu03 = getString(R.string.trx_01);
        final String des03 = getString(R.string.trx_01);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_01);
        final String des05 = getString(R.string.trx_01);
        final String titu06 = getString(R.string.trx_01);
        final String des06 = getString(R.string.trx_01);
        final String titu07 = getString(R.string.trx_01);
        final String des07 = getString(R.string.trx_01);
        final String titu08 = getString(R.string.trx_01);
        final String des08 = getString(R.string.trx_01);
        final String titu09 = getString(R.string.trx_01);
        final String des09 = getString(R.string.trx_01);
        final String titu10 = getString(R.string.trx_01);
        final String des10 = getString(R.string.trx_01);

        // Tapping a row sets both flags, so the running timer cancels on its next tick. Because
        // the flags are already set when onPause runs, resumeOnReturn stays false, and after
        // coming back the user has to tap continue. The detail screen gets its title, description,
        // GIF asset name and video id through the extras.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        // Same pattern as row 1, with row 2's title and description.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        // The last active row; rows 11 to 15 get no listener because they are hidden.
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        // This class has ten exercises; the remaining rows are hidden
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Loads the ad right after the view is found, before the timer views are set up.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties in the opposite direction as progress falls from
        // 100 towards 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // init must run before the start, pause or finish cues call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Close stops the timer through isCanceled, finishes this screen and opens the routines
        // list.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasActivity.class));
            }
        });

        // Share sets only isPaused, which stops the timer before the chooser appears. onPause then
        // leaves resumeOnReturn false, so the countdown stays stopped until continue is tapped.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Creating a DialogMenu builds and shows the dialog inside its constructor. No flag is set
        // here, so the countdown keeps running behind the dialog.
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu dialogFragment = new DialogMenu(Clase8ActivityNivel_1.this);
            }
        });

        // Settings pause the countdown; any changed preference values are picked up the next time
        // a cue checks them.
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Continue restarts from timeRemaining, so a countdown paused with 6,400 ms left goes on
        // from 6,400 ms.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        // Speaks the pause cue when voice is on, then sets isPaused. The timer stops on its next
        // tick, and timeRemaining keeps the last value that tick stored.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * The app's own helper timer. Each start() replaces it, and onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags first, so that a timer created here does not cancel itself on its first
     * tick.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Ticks every 100 ms. Stopping by button is cooperative: the pause, close, back and
        // exercise-row handlers only set a flag, and the timer cancels itself on its next tick. So
        // up to one more tick interval can pass after a tap.
        if (countDownTimer != null) countDownTimer.cancel();
        // Starts from timeRemaining with a 100 ms interval; after a pause it runs only for the
        // time that was left.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This check is the only way the button handlers stop the timer, so it must run
                // before any view is updated.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 9,950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Updated only on unstopped ticks, so a paused countdown keeps the value from
                    // its last visible tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A flag set during the last interval lands here and suppresses the cues and the
                // navigation; the timer expired, but the user had already stopped it.
                if (isPaused || isCanceled) return;
                // The whistle plays unless the "pito" preference is turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks the first exercise's name when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String hello = getResources().getString(R.string.trx_01);
                    ttsManager.initQueue(hello);
                }

                // The last tick can leave a value above zero, so the bar is cleared explicitly.
                progressBar.setProgress(0);
                // Opens the workout screen with no transition animation, and finishAffinity closes
                // this activity and any below it that share its affinity, so back cannot return
                // here.
                Intent intent = new Intent(Clase8ActivityNivel_1.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start cue is queued after the timer begins, so speech and countdown run together.
        if (sharedPref.getBoolean("voz", true)) {
            String hello = getResources().getString(R.string.start2);
            ttsManager.initQueue(hello);
        }
    }

    /**
     * super.onBackPressed is not called; instead back sets isCanceled so the timer stops on its
     * next tick, closes this screen and opens the routines list.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;

        finish();
        startActivity(new Intent(this, RutinasActivity.class));
    }

    /**
     * Builds a request marked with DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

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

    /**
     * Restarts the countdown only when onPause stopped it; resumeOnReturn is cleared first so a
     * later resume does not start it again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null)
            mBottomBanner.resume();

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Only a timer that is running and not stopped is handled here. It is cancelled at once
     * instead of waiting for a tick, and isPaused is set so that any tick still due does nothing.
     * If pause, share, settings or a row already set a flag, resumeOnReturn stays false.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    /**
     * Cancels the timer so that no tick or onFinish reaches the views or starts an activity after
     * the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * An inner (non-static) class, so its button handlers can call the enclosing activity's
     * startActivity.
     */
    public class DialogMenu {
        /**
         * Builds and shows the dialog right away; the new object keeps no reference to it.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature must come before setContentView, or Android throws when the
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn in the dialog's own layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            // Dismissing only closes the dialog; the countdown is not affected.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens a store page through ACTION_VIEW, which lets the system choose the app that
            // handles the link.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            // Opens the developer's store listing the same way.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });


            // Shown last, once every button has its listener.
            dialog.show();
        }

    }
}
