/*
 * Runs the first training of plan 4, level 2. The screen lists fifteen exercises, each with a
 * name, an animated GIF from the assets, a "40" label and a row that opens a detail screen, plus a
 * 10-second countdown shown as a number and a progress bar. The exercise rows and the pause,
 * close, share and settings buttons set the shared flags isPaused and isCanceled, which the timer
 * reads on each tick; only start() clears them, and it builds a new timer from timeRemaining. If
 * the countdown ends without being stopped, it can whistle and speak, then opens MainActivity1 and
 * calls finishAffinity. onPause and onResume stop and restart a running countdown.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Views are matched to exercises by a two-digit suffix: textNN, gifNN, secsNN and layoutEjerNN
 * belong to row NN. Each row uses one trx string resource and the asset GIF of the same name, so
 * reordering means changing all four places together.
 */
public class Clase4Nivel2Entreno1 extends AppCompatActivity {

    /**
     * textView shows the whole seconds left. textView2 holds the start prompt until the first tick
     * clears it.
     */
    private TextView textView, textView2;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate. Every spoken prompt (start, pause, end) is queued
     * through it, and each one depends on the "voz" preference.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences, read for the "voz" and "pito" keys, with true used when a key is
     * absent.
     */
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by the timer's onTick, so setting either one stops the
     * countdown on its next tick instead of at once.
     */
    private boolean isPaused = false;
    /**
     * The single live countdown. start() cancels any previous timer before replacing it, and
     * onPause and onDestroy cancel it directly.
     */
    private CountDownTimer timer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;
    /**
     * Set by the close button, back and every exercise row; cleared only in start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from. It begins at 10000, and after that it holds
     * the last value stored by onTick, so continuing after a pause resumes the countdown instead
     * of restarting it.
     */
    private long timeRemaining = 10000;
    /**
     * Registered as the test device in the request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity, which would
        // rebuild the screen and reset timeRemaining to 10000.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);
        // Read once here and captured by the row listeners as the "titulo" extra. titu01 to titu15
        // follow the row order, not the numeric order of the trx resources.
        final String titu01 = getString(R.string.trx_11);
        final String titu02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_02);
        final String titu04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_03);
        final String titu06 = getString(R.string.trx_04);
        final String titu07 = getString(R.string.trx_05);
        final String titu08 = getString(R.string.trx_06);
        final String titu09 = getString(R.string.trx_07);
        final String titu10 = getString(R.string.trx_08);
        final String titu11 = getString(R.string.trx_09);
        final String titu12 = getString(R.string.trx_10);
        final String titu13 = getString(R.string.trx_12);
        final String titu14 = getString(R.string.trx_13);
        final String titu15 = getString(R.string.trx_14);
        // des01 to des15 are sent as the "desc" extra of the row with the same number.
        final String des01 = getString(R.string.trx_11);
        final String des02 = getString(R.string.trx_15);
        final String des03 = getString(R.string.trx_02);
        final String des04 = getString(R.string.trx_01);
        final String des05 = getString(R.string.trx_03);
        final String des06 = getString(R.string.trx_04);
        final String des07 = getString(R.string.trx_05);
        final String des08 = getString(R.string.trx_06);
        final String des09 = getString(R.string.trx_07);
        final String des10 = getString(R.string.trx_08);
        final String des11 = getString(R.string.trx_09);
        final String des12 = getString(R.string.trx_10);
        final String des13 = getString(R.string.trx_12);
        final String des14 = getString(R.string.trx_13);
        final String des15 = getString(R.string.trx_14);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView)findViewById(R.id.titulo)).setText(R.string.dia1);
        ((TextView)findViewById(R.id.desc)).setText(R.string.Desc_clases_b_10);
        ((TextView)findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView)findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView)findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView)findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView)findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView)findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView)findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView)findViewById(R.id.text08)).setText(R.string.trx_06);
        ((TextView)findViewById(R.id.text09)).setText(R.string.trx_07);
        ((TextView)findViewById(R.id.text10)).setText(R.string.trx_08);
        ((TextView)findViewById(R.id.text11)).setText(R.string.trx_09);
        ((TextView)findViewById(R.id.text12)).setText(R.string.trx_10);
        ((TextView)findViewById(R.id.text13)).setText(R.string.trx_12);
        ((TextView)findViewById(R.id.text14)).setText(R.string.trx_13);
        ((TextView)findViewById(R.id.text15)).setText(R.string.trx_14);
        // Each block reads a whole asset GIF into memory with IOUtils.toByteArray, gives the bytes
        // to the view and starts the animation. If the asset cannot be opened or read, the
        // IOException is caught, that view stays empty and the remaining rows still load.
        GifImageView gifView01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("trx_09.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView11.setBytes(bytes);
            gifView11.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("trx_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView12.setBytes(bytes);
            gifView12.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("trx_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView13.setBytes(bytes);
            gifView13.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView14.setBytes(bytes);
            gifView14.startAnimation();
        } catch (IOException e) { }
        GifImageView gifView15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("trx_14.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView15.setBytes(bytes);
            gifView15.startAnimation();
        } catch (IOException e) { }
        ((TextView)findViewById(R.id.secs01)).setText("40");
        ((TextView)findViewById(R.id.secs02)).setText("40");
        ((TextView)findViewById(R.id.secs03)).setText("40");
        ((TextView)findViewById(R.id.secs04)).setText("40");
        ((TextView)findViewById(R.id.secs05)).setText("40");
        ((TextView)findViewById(R.id.secs06)).setText("40");
        ((TextView)findViewById(R.id.secs07)).setText("40");
        ((TextView)findViewById(R.id.secs08)).setText("40");
        ((TextView)findViewById(R.id.secs09)).setText("40");
        ((TextView)findViewById(R.id.secs10)).setText("40");
        ((TextView)findViewById(R.id.secs11)).setText("40");
        ((TextView)findViewById(R.id.secs12)).setText("40");
        ((TextView)findViewById(R.id.secs13)).setText("40");
        ((TextView)findViewById(R.id.secs14)).setText("40");
        ((TextView)findViewById(R.id.secs15)).setText("40");
        // The whole row layout is the tap target, so a tap on the name, the GIF or the seconds
        // label opens the same detail screen.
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
        // Each row sets both flags before leaving. A running countdown then stops on its next
        // tick, and onPause sees it as already stopped and does not arm resumeOnReturn. On return
        // the user must press continue, and timeRemaining still holds the point where it stopped.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu01);
                a.putExtra("desc", des01);
                // "gif" names the same asset file this row shows. "video" is an id string passed
                // on unchanged.
                a.putExtra("gif", "trx_11.gif");
                a.putExtra("video", "Fk57kheTfgQ");
                startActivity(a);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu02);
                a.putExtra("desc", des02);
                a.putExtra("gif", "trx_15.gif");
                a.putExtra("video", "1vX7DHlMyOo");
                startActivity(a);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu03);
                a.putExtra("desc", des03);
                a.putExtra("gif", "trx_02.gif");
                a.putExtra("video", "S8EtXsz4uhk");
                startActivity(a);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu04);
                a.putExtra("desc", des04);
                a.putExtra("gif", "trx_01.gif");
                a.putExtra("video", "S8EtXsz4uhk");
                startActivity(a);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu05);
                a.putExtra("desc", des05);
                a.putExtra("gif", "trx_03.gif");
                a.putExtra("video", "71elshiqis0");
                startActivity(a);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu06);
                a.putExtra("desc", des06);
                a.putExtra("gif", "trx_04.gif");
                a.putExtra("video", "YydaGr2-88o");
                startActivity(a);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu07);
                a.putExtra("desc", des07);
                a.putExtra("gif", "trx_05.gif");
                a.putExtra("video", "Le_HtGd7_SU");
                startActivity(a);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu08);
                a.putExtra("desc", des08);
                a.putExtra("gif", "trx_06.gif");
                a.putExtra("video", "k7OD8v9VTC8");
                startActivity(a);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu09);
                a.putExtra("desc", des09);
                a.putExtra("gif", "trx_07.gif");
                a.putExtra("video", "s-ImSgX1Fl4");
                startActivity(a);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu10);
                a.putExtra("desc", des10);
                a.putExtra("gif", "trx_08.gif");
                a.putExtra("video", "puC1GZkIyxA");
                startActivity(a);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu11);
                a.putExtra("desc", des11);
                a.putExtra("gif", "trx_09.gif");
                a.putExtra("video", "YzOvnvRDBLQ");
                startActivity(a);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu12);
                a.putExtra("desc", des12);
                a.putExtra("gif", "trx_10.gif");
                a.putExtra("video", "X4llxIUyG6s");
                startActivity(a);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu13);
                a.putExtra("desc", des13);
                a.putExtra("gif", "trx_12.gif");
                a.putExtra("video", "0ClPx1LCoBg");
                startActivity(a);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu14);
                a.putExtra("desc", des14);
                a.putExtra("gif", "trx_13.gif");
                a.putExtra("video", "q9oUsnOHtME");
                startActivity(a);
            }
        });
        // The last row follows the same pattern as the others, using the fifteenth title,
        // description and asset.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent a = new Intent(Clase4Nivel2Entreno1.this, DetailActivityClases.class);
                a.putExtra("titulo", titu15);
                a.putExtra("desc", des15);
                a.putExtra("gif", "trx_14.gif");
                a.putExtra("video", "fb1c0VB7pAc");
                startActivity(a);
            }
        });
        // Must be assigned before setUpBottomBanner, which loads straight into this field.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored and empties toward the opposite end
        // from an unrotated bar as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The prompt stays until the first tick of a countdown sets this label to an empty string.
        textView2.setText(R.string.start);
        // init runs before any initQueue call, because prompts are only queued from button taps or
        // the timer, and both happen after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final ImageView ibuttonClose = findViewById(R.id.buttonClose);
        // Close sets only isCanceled, which is enough because onTick, onFinish and onPause each
        // test both flags. It then finishes this screen and opens the level list.
        ibuttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
            }
        });
        final ImageView ibuttonShare = findViewById(R.id.buttonShare);
        ibuttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing sets only isPaused. onPause then finds the countdown already stopped and
                // does not arm resumeOnReturn, so continue must be pressed after coming back.
                isPaused = true;
                // A plain-text send intent opened through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        final ImageView ibuttonMenu = findViewById(R.id.buttonMenu);
        ibuttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu dialog does not change the flags, so a running countdown keeps going
                // while it is open. If a store button leaves the screen, onPause stops the
                // countdown and onResume restarts it.
                DialogMenu dialog = new DialogMenu(Clase4Nivel2Entreno1.this);
            }
        });
        final ImageView ibuttonEditar = findViewById(R.id.buttonEditar);
        ibuttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Like sharing, opening settings sets isPaused, so onResume will not restart the
                // countdown on return.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Assigned here, before continue or pause can be tapped, because both handlers and start()
        // read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase4Nivel2Entreno1.this);
        final ImageView icontinuar = findViewById(R.id.continuar);
        icontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing continue while a countdown runs also goes through start(), which
                // replaces that timer with a new one from the last stored timeRemaining.
                start();
            }
        });
        final ImageView ipausa = findViewById(R.id.pausa);
        ipausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause announcement is queued first; the countdown then stops on its next
                // tick after isPaused is set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags, replaces any existing timer with one counting down timeRemaining in 100
     * ms steps, starts it and queues the spoken start prompt. For example, with timeRemaining at
     * 4300 after a pause, the new timer runs about 4.3 seconds and the label begins at 4.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Cancelling first matters because the flags were just cleared. An old timer would
        // otherwise keep ticking alongside the new one, both writing timeRemaining and both able
        // to reach onFinish.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Setting the flags never stops the timer directly; they are read here, so the
                // running timer cancels itself on its next tick, up to 100 ms later.
                // Until then timeRemaining keeps its last value, which is what a later start
                // resumes from.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds: 7350 ms shows 7, and anything
                    // under 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress counts tenths of a second left: 10000 ms gives 100, and 7350 ms
                    // gives 73 after int truncation.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Stored only while neither flag is set, so the value kept after a stop is the
                    // last one actually shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A countdown stopped by a flag must not move on to the next screen, so the user
                // stays here.
                if (isPaused || isCanceled) return;
                // The whistle and the voice are independent, and each is on unless its preference
                // is stored as false. The voice speaks the trx_11 string, which is the first row's
                // name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                // The next screen is started before finishAffinity, and the zero transition hides
                // the switch. finishAffinity then finishes this activity and those below it with
                // the same affinity in the task, so back from MainActivity1 does not return here.
                Intent a = new Intent(Clase4Nivel2Entreno1.this, MainActivity1.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        };
        timer.start();
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech = getResources().getString(R.string.start2);
            ttsManager.initQueue(textToSpeech);
        }
    }

    /**
     * Back acts like close: it cancels the countdown, finishes this screen and starts the level
     * list. The default back handling is not called.
     */
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_2.class));
    }

    /**
     * An inner class, so its button listeners can call the activity's startActivity. The
     * constructor builds and shows the dialog, so creating an instance is all a caller needs to
     * do.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, not only the close button.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own drawing show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            final ImageView ibuttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            ibuttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Both store buttons open a view intent on a fixed address, and the dialog is not
            // dismissed before it.
            final Button PRO = dialog.findViewById(R.id.buttonPro);
            PRO.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutpro"));
                    startActivity(i);
                }
            });
            final Button mOtherApps = dialog.findViewById(R.id.buttonOtherApps);
            mOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request with DEVICE_ID as the test device and loads it into the banner assigned in
     * onCreate.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * This also runs right after onCreate, while resumeOnReturn is still false, so the first
     * countdown only starts from the continue button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Cleared before start(), so a later onResume without a new onPause does not start the
        // countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that was started and not stopped by a flag is handled here. It is
        // cancelled at once, not on the next tick, and marked paused with resumeOnReturn set so
        // onResume restarts it from timeRemaining. If either flag is already set, the user paused
        // or left on purpose, and no automatic resume is armed.
        if (timer != null && !isPaused && !isCanceled) {
            timer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here directly, because close and back only set a flag that onTick
        // would read later.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
