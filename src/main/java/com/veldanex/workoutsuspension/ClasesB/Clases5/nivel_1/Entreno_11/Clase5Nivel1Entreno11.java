/*
 * Runs one timed workout screen. onCreate fills the page with fifteen exercise rows, each with a
 * name, a looping GIF from assets and a fixed "35" label, and wires each row to a detail screen;
 * header buttons close, share, open a menu dialog or open settings. start() builds a single
 * countdown from timeRemaining, which drives the big timer text and the progress bar. When it
 * finishes it may whistle and speak, then opens the next workout screen and finishes this activity
 * and those below it with the same affinity. The flags isPaused and isCanceled are shared by every
 * listener and by the timer: a listener stops the countdown by setting one, the next tick cancels
 * the timer, and timeRemaining keeps the last value; onPause and onResume use resumeOnReturn so
 * that only a countdown still running when the screen leaves is restarted on return.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose countdown state is held entirely in the fields below; the views are looked up
 * once in onCreate and reused by the timer callbacks.
 */
public class Clase5Nivel1Entreno11 extends AppCompatActivity {

    /**
     * Test-device id given to the ad request builder in setUpBottomBanner; that is the only place
     * this constant is read in the class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Created and initialised in onCreate before any listener can run; the pause button, start()
     * and onFinish queue text through it only when the "voz" preference is true.
     */
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, assigned near the end of onCreate; the listeners read it only
     * when clicked, which is after onCreate has returned, so it is set by then.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Big countdown label showing whole seconds; textView2 below is the secondary label that shows
     * the start prompt until the first tick.
     */
    private TextView textView;
    private TextView textView2;
    /**
     * Bottom ad view, loaded in setUpBottomBanner and then paused, resumed and destroyed alongside
     * the activity in onPause, onResume and onDestroy.
     */
    private AdView mBottomBanner;

    /**
     * Set by the pause button, the share button, every exercise row and onPause; a running timer
     * checks it on each tick and cancels itself when it is true. start() is the only place that
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, the back key and every exercise row; like isPaused it makes the
     * next tick cancel the timer and makes onFinish return early, and only start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 and is overwritten on every active
     * tick, so calling start() after a pause resumes from the last value: a pause at 6300 ms
     * restarts a 6300 ms timer.
     */
    private long timeRemaining = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait; because none of these fields are saved, a rotation would
        // recreate the activity and reset timeRemaining to 10000.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);


        // Header for this workout: a fixed image, the day title and the description.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView tituloDia = findViewById(R.id.titulo);
        tituloDia.setText(R.string.dia21);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_13);

        // Fifteen exercise name labels in row order; rows 3 and 15 show the same string resource,
        // as do their GIFs and detail extras below.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_17);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_09);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_03);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_18);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_13);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_12);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_19);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_10);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_08);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_23);
        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.trx_21);
        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.trx_02);
        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.trx_24);
        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.trx_07);
        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.trx_03);

        // Each block like this one reads a whole GIF asset into memory with IOUtils.toByteArray,
        // hands the bytes to the GifImageView and starts its animation. The asset name matches the
        // string used for that row's label. An IOException is swallowed, so only the affected row
        // is left without an animation and the later blocks still run.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_17.gif"));
            gif01.setBytes(gifBytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_09.gif"));
            gif02.setBytes(gifBytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif03.setBytes(gifBytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_18.gif"));
            gif04.setBytes(gifBytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_13.gif"));
            gif05.setBytes(gifBytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_12.gif"));
            gif06.setBytes(gifBytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_19.gif"));
            gif07.setBytes(gifBytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_10.gif"));
            gif08.setBytes(gifBytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_08.gif"));
            gif09.setBytes(gifBytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_23.gif"));
            gif10.setBytes(gifBytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_21.gif"));
            gif11.setBytes(gifBytes);
            gif11.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif12.setBytes(gifBytes);
            gif12.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_24.gif"));
            gif13.setBytes(gifBytes);
            gif13.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif14.setBytes(gifBytes);
            gif14.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }
        // Row 15 loads the same asset as row 3 because it repeats that exercise.
        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif15.setBytes(gifBytes);
            gif15.startAnimation();
        } catch (IOException ignored) {
            // Do Nothing
        }

        // Duration labels are plain text fixed at "35" for every row; the countdown below runs
        // from timeRemaining and never reads or updates these labels.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("35");

        // Clickable row containers; each gets a listener below that stops the countdown through
        // the flags and opens the detail screen for its exercise.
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

        // For each row, the title and the description extra are loaded from the same string
        // resource, so the detail screen receives the exercise name in both. They are final so the
        // anonymous listeners below can capture them.
        final String titu01 = getString(R.string.trx_17);
        final String des01 = getString(R.string.trx_17);
        final String titu02 = getString(R.string.trx_09);
        final String des02 = getString(R.string.trx_09);
        final String titu03 = getString(R.string.trx_03);
        final String des03 = getString(R.string.trx_03);
        final String titu04 = getString(R.string.trx_18);
        final String des04 = getString(R.string.trx_18);
        final String titu05 = getString(R.string.trx_13);
        final String des05 = getString(R.string.trx_13);
        final String titu06 = getString(R.string.trx_12);
        final String des06 = getString(R.string.trx_12);
        final String titu07 = getString(R.string.trx_19);
        final String des07 = getString(R.string.trx_19);
        final String titu08 = getString(R.string.trx_10);
        final String des08 = getString(R.string.trx_10);
        final String titu09 = getString(R.string.trx_08);
        final String des09 = getString(R.string.trx_08);
        final String titu10 = getString(R.string.trx_23);
        final String des10 = getString(R.string.trx_23);
        final String titu11 = getString(R.string.trx_21);
        final String des11 = getString(R.string.trx_21);
        final String titu12 = getString(R.string.trx_02);
        final String des12 = getString(R.string.trx_02);
        final String titu13 = getString(R.string.trx_24);
        final String des13 = getString(R.string.trx_24);
        final String titu14 = getString(R.string.trx_07);
        final String des14 = getString(R.string.trx_07);
        final String titu15 = getString(R.string.trx_03);
        final String des15 = getString(R.string.trx_03);


        // Tapping a row sets both flags, so a running countdown cancels on its next tick. Because
        // the flags are already set when onPause runs, resumeOnReturn stays false and the
        // countdown does not restart on return; the user presses continue, which resumes from
        // timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                // The detail screen receives the title, the description, the GIF asset name and a
                // video identifier under the keys "titulo", "desc", "gif" and "video"; every row
                // listener uses the same four keys.
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_17.gif");
                intent.putExtra("video", "bbwHnc35guY");
                startActivity(intent);

            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_09.gif");
                intent.putExtra("video", "YzOvnvRDBLQ");
                startActivity(intent);

            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);

            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);

            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);

            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);

            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_19.gif");
                intent.putExtra("video", "IOi_UpRf5a4");
                startActivity(intent);

            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_10.gif");
                intent.putExtra("video", "X4llxIUyG6s");
                startActivity(intent);

            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);

            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_23.gif");
                intent.putExtra("video", "jgL64QfouPQ");
                startActivity(intent);

            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "trx_21.gif");
                intent.putExtra("video", "WNcOTAtM6n4");
                startActivity(intent);

            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);

            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "trx_24.gif");
                intent.putExtra("video", "PpHk_idgmws");
                startActivity(intent);

            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);

            }
        });
        // Row 15 behaves exactly like row 3 and sends it the same gif and video extras.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);

            }
        });

        // Ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned on the line above first, because setUpBottomBanner
        // calls loadAd on it straight away.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn flipped and its filled part sits at the
        // opposite end from an unrotated bar as the countdown lowers the progress.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until counting begins; the first active tick in start() replaces
        // it with an empty label.
        textView2.setText(R.string.start);


        ttsManager = new TTSManager();
        // Initialised here, before the user can tap the pause or continue buttons that queue
        // speech through it.
        ttsManager.init(this);

        // Quitar Entreno
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Closing sets isCanceled, so the timer's next tick cancels it and onPause does not mark
        // it for resuming. It then finishes this screen and opens the level's list screen.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown but does not cancel it. Because isPaused is set before the
        // chooser covers the screen, onPause leaves resumeOnReturn false, and the user resumes
        // with the continue button.
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar.
                isPaused = true;

                // Plain-text send intent wrapped in a chooser so the user picks the receiving app.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView imageViewMenu = findViewById(R.id.buttonMenu);
        imageViewMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // object is all the click needs. A dialog does not pause its activity, so a
                // running countdown keeps going while the menu is open.
                DialogMenu dialogo = new DialogMenu(Clase5Nivel1Entreno11.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        // The settings button leaves the flags alone. If a countdown is running, onPause stops and
        // marks it, and onResume restarts it when the user comes back.
        buttonEditar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Clase5Nivel1Entreno11.this.getApplication(), UserSettingsActivity.class));
            }
        });

        // The keys read from it are "voz", which gates every text queued to ttsManager, and
        // "pito", which gates the whistle at the end. Both default to true when unset and are read
        // at each use, so changed values apply the next time they are checked.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Start workout
        ImageView continuar = findViewById(R.id.continuar);
        // The continue button runs start(), which begins the first countdown and also resumes one
        // after any pause, always from timeRemaining.
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        //Pause button
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause is announced only when "voz" is on. The flag is set regardless, and
                // the timer stops on its next tick rather than immediately.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent to onNewIntent; this class does not override that method, so
        // the inherited handling applies.
        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with a new one whose length is timeRemaining,
     * starts it, then queues the spoken start prompt if "voz" is on. The continue button calls it,
     * and so does onResume when resumeOnReturn was set.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Ticks every 100 ms. Each call to start() creates a new timer from timeRemaining. The old
        // one is cancelled first, and start() must clear both flags so the new one is not stopped.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are checked on every tick because setting them is the only way the
                // listeners stop the timer. When one is set, cancel() is called from inside the
                // timer, and timeRemaining keeps the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, by integer division: 6350 ms shows 6 and 999 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // One progress unit per 100 ms, so a full 10000 ms countdown starts at about
                    // 100 and 6350 ms gives 63; the bar's maximum comes from the layout.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved on every active tick so start() can rebuild a stopped timer from here;
                    // the saved value can be up to one tick interval behind the real remaining
                    // time.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // If either flag is set when onFinish runs it does nothing, so a paused or
                // cancelled countdown never whistles or moves to the next screen.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken text are each gated by their own preference, and both
                // default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the same exercise name shown on the first row.
                    String start = getResources().getString(R.string.trx_17);
                    ttsManager.initQueue(start);
                }
                // Empties the bar before this screen is left.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, MainActivity1.class);
                startActivity(intent);
                // Removes the transition animation so the next workout screen replaces this one
                // without a visible switch.
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so pressing back on the next screen does not return here.
                finishAffinity();
            }
        }.start();
        // The start prompt is queued after the timer has been started, so the speech and the
        // countdown run at the same time.
        if (sharedPref.getBoolean("voz", true)) {
            String start2= getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);
        }
    }

    /**
     * Back acts like the close button: the flag cancels the countdown and the user goes to the
     * level's list screen rather than the previous screen.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_1.class));
    }

    /**
     * Inner, non-static class, so its listeners can call the enclosing activity's startActivity
     * directly.
     */
    public class DialogMenu {

        /**
         * Builds, wires and shows the dialog in one step; the caller keeps no reference, and the
         * dialog is closed by its close button or, being cancelable, by back or a touch outside
         * it.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
            // around the content.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These ids must exist in the dialog layout; otherwise findViewById returns null and
            // the setOnClickListener calls below throw.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            //Listener boton cerrar
            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //Cierra el cuadro de dialogo
                }
            });

            // Opens a store page in a viewing app; the dialog stays open behind it, as it also
            // does for the other-apps button.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);

                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);

                }
            });

            dialog.show(); //Muestra el cuadro de dialogo

        }

    }

    /**
     * Called once from onCreate. Builds an ad request that registers DEVICE_ID as a test device
     * and starts loading it into mBottomBanner, then attaches a listener whose callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Resumes the banner, then restarts the countdown only if onPause stopped one. resumeOnReturn
     * is cleared first, so a later onResume does not start the timer a second time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that exists and is not flagged is stopped and marked. One already
        // stopped by a button stays stopped until continue is pressed. The timer is cancelled at
        // once rather than on its next tick because the activity is leaving the screen.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels any remaining timer and destroys the banner, so neither keeps running once the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
