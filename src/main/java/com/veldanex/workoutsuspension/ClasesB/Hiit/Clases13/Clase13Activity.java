/*
 * Shows a fixed fifteen-exercise session screen and runs a ten-second countdown that, when it
 * completes, opens MainActivity1. onCreate fills each exercise row with a title string, an
 * animated GIF read from assets and a seconds label, and wires every row to a detail screen. The
 * countdown lives in start(), which builds a CountDownTimer from the shared timeRemaining field.
 * The isPaused and isCanceled flags are set by buttons, row taps, back navigation and onPause, and
 * they stop the countdown at its next tick. onPause and onResume use resumeOnReturn to carry a
 * running countdown across a trip to another screen, and the banner ad follows the same lifecycle
 * calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.ClaseHiitActivity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous timer callbacks and the click listeners share state only through isPaused,
 * isCanceled, timeRemaining and resumeOnReturn, and countDownTimer holds at most one countdown at
 * a time.
 */
public class Clase13Activity extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; nothing else in this class
     * reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created and initialised in onCreate. Every spoken cue (start, pause, finish) goes through
     * initQueue, and each is guarded by the "voz" preference, which defaults to true.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences, assigned near the end of onCreate. Every read of the "voz" and
     * "pito" switches happens inside a click handler or timer callback, and those run only after
     * onCreate has returned.
     */
    private SharedPreferences sharedPref;

    /**
     * Rotated 180 degrees in onCreate. Each live tick sets it to the remaining time in tenths of a
     * second, and onFinish resets it to 0.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left. textView2 shows the start prompt until the first live tick
     * clears it.
     */
    private TextView textView;
    private TextView textView2;
    /**
     * When true, onTick cancels the timer instead of updating it, and onFinish returns early. The
     * pause button, share button, row taps and onPause set it; only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Works with the same effect as isPaused on the timer. It is set when the user closes the
     * session, presses back or taps an exercise row, and it is also cleared only by start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, 10000 at first. Each live tick stores its value so that
     * the next start() resumes from it; pausing with 6430 ms left makes the next start() count
     * from 6430, showing 6 with progress 64.
     */
    private long timeRemaining = 10000;


    /**
     * Banner ad, loaded once in onCreate, then resumed, paused and destroyed along with the
     * activity.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // Header image, session title and description are fixed resources for this session.
        ImageView imageT = (ImageView) findViewById(R.id.image);
        imageT.setImageResource(R.drawable.clases_b_10);

        final TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(R.string.clases_b_13);

        final TextView textDesc = (TextView) findViewById(R.id.desc);
        textDesc.setText(R.string.Desc_clases_b_13);

        // Fifteen row labels in session order; rows 3 and 15 use the same exercise string.
        final TextView textEjer01 = (TextView) findViewById(R.id.text01);
        textEjer01.setText(R.string.trx_17);

        final TextView textEjer02 = (TextView) findViewById(R.id.text02);
        textEjer02.setText(R.string.trx_09);

        final TextView textEjer03 = (TextView) findViewById(R.id.text03);
        textEjer03.setText(R.string.trx_03);

        final TextView textEjer04 = (TextView) findViewById(R.id.text04);
        textEjer04.setText(R.string.trx_18);

        final TextView textEjer05 = (TextView) findViewById(R.id.text05);
        textEjer05.setText(R.string.trx_13);

        final TextView textEjer06 = (TextView) findViewById(R.id.text06);
        textEjer06.setText(R.string.trx_12);

        final TextView textEjer07 = (TextView) findViewById(R.id.text07);
        textEjer07.setText(R.string.trx_19);

        final TextView textEjer08 = (TextView) findViewById(R.id.text08);
        textEjer08.setText(R.string.trx_10);

        final TextView textEjer09 = (TextView) findViewById(R.id.text09);
        textEjer09.setText(R.string.trx_08);

        final TextView textEjer10 = (TextView) findViewById(R.id.text10);
        textEjer10.setText(R.string.trx_23);

        final TextView textEjer11 = (TextView) findViewById(R.id.text11);
        textEjer11.setText(R.string.trx_21);

        final TextView textEjer12 = (TextView) findViewById(R.id.text12);
        textEjer12.setText(R.string.trx_02);

        final TextView textEjer13 = (TextView) findViewById(R.id.text13);
        textEjer13.setText(R.string.trx_24);

        final TextView textEjer14 = (TextView) findViewById(R.id.text14);
        textEjer14.setText(R.string.trx_07);

        final TextView textEjer15 = (TextView) findViewById(R.id.text15);
        textEjer15.setText(R.string.trx_03);


        // Each GIF block reads the whole asset into a byte array with IOUtils and hands the bytes
        // to the view before starting playback. An IOException is swallowed, so a missing or
        // unreadable asset leaves only that row without animation while the remaining rows still
        // load.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_17.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_09.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_18.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_13.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_12.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_19.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_10.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_08.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_23.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif11 = (GifImageView) findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_21.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif12 = (GifImageView) findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif13 = (GifImageView) findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_24.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif14 = (GifImageView) findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif15 = (GifImageView) findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }


        // Every row shows 35 as its seconds label. These are fixed text; nothing in this class
        // reads them back, and the countdown is driven by timeRemaining instead.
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



        // Each row container is the tap target that opens its exercise detail.
        LinearLayout layout01;
        layout01 = findViewById(R.id.layoutEjer01);
        LinearLayout layout02;
        layout02 = findViewById(R.id.layoutEjer02);
        LinearLayout layout03;
        layout03 = findViewById(R.id.layoutEjer03);
        LinearLayout layout04;
        layout04 = findViewById(R.id.layoutEjer04);
        LinearLayout layout05;
        layout05 = findViewById(R.id.layoutEjer05);
        LinearLayout layout06;
        layout06 = findViewById(R.id.layoutEjer06);
        LinearLayout layout07;
        layout07 = findViewById(R.id.layoutEjer07);
        LinearLayout layout08;
        layout08 = findViewById(R.id.layoutEjer08);
        LinearLayout layout09;
        layout09 = findViewById(R.id.layoutEjer09);
        LinearLayout layout10;
        layout10 = findViewById(R.id.layoutEjer10);
        LinearLayout layout11;
        layout11 = findViewById(R.id.layoutEjer11);
        LinearLayout layout12;
        layout12 = findViewById(R.id.layoutEjer12);
        LinearLayout layout13;
        layout13 = findViewById(R.id.layoutEjer13);
        LinearLayout layout14;
        layout14 = findViewById(R.id.layoutEjer14);
        LinearLayout layout15;
        layout15 = findViewById(R.id.layoutEjer15);


        // Title and description for each row are read once here into final locals so that the
        // anonymous row listeners below can capture them.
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

        // Tapping a row sets both flags before opening DetailActivityClases, so the next tick
        // cancels the countdown and onPause does not mark it for resuming. The countdown therefore
        // stays stopped after the user returns, until start is tapped again. The extras carry the
        // title, description, GIF asset name and a video identifier.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu01);
                mIntent.putExtra("desc", des01);
                mIntent.putExtra("gif", "trx_17.gif");
                mIntent.putExtra("video", "bbwHnc35guY");
                startActivity(mIntent);
            }
        });

        // Rows 2 to 14 follow the row 1 pattern, each with its own string pair, GIF asset name and
        // video identifier.
        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu02);
                mIntent.putExtra("desc", des02);
                mIntent.putExtra("gif", "trx_09.gif");
                mIntent.putExtra("video", "YzOvnvRDBLQ");
                startActivity(mIntent);
            }
        });

        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu03);
                mIntent.putExtra("desc", des03);
                mIntent.putExtra("gif", "trx_03.gif");
                mIntent.putExtra("video", "71elshiqis0");
                startActivity(mIntent);
            }
        });

        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu04);
                mIntent.putExtra("desc", des04);
                mIntent.putExtra("gif", "trx_18.gif");
                mIntent.putExtra("video", "wh105gSfmVI");
                startActivity(mIntent);
            }
        });

        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu05);
                mIntent.putExtra("desc", des05);
                mIntent.putExtra("gif", "trx_13.gif");
                mIntent.putExtra("video", "q9oUsnOHtME");
                startActivity(mIntent);
            }
        });

        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu06);
                mIntent.putExtra("desc", des06);
                mIntent.putExtra("gif", "trx_12.gif");
                mIntent.putExtra("video", "0ClPx1LCoBg");
                startActivity(mIntent);
            }
        });

        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu07);
                mIntent.putExtra("desc", des07);
                mIntent.putExtra("gif", "trx_19.gif");
                mIntent.putExtra("video", "IOi_UpRf5a4");
                startActivity(mIntent);
            }
        });

        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu08);
                mIntent.putExtra("desc", des08);
                mIntent.putExtra("gif", "trx_10.gif");
                mIntent.putExtra("video", "X4llxIUyG6s");
                startActivity(mIntent);
            }
        });

        layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu09);
                mIntent.putExtra("desc", des09);
                mIntent.putExtra("gif", "trx_08.gif");
                mIntent.putExtra("video", "puC1GZkIyxA");
                startActivity(mIntent);
            }
        });

        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu10);
                mIntent.putExtra("desc", des10);
                mIntent.putExtra("gif", "trx_23.gif");
                mIntent.putExtra("video", "jgL64QfouPQ");
                startActivity(mIntent);
            }
        });

        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu11);
                mIntent.putExtra("desc", des11);
                mIntent.putExtra("gif", "trx_21.gif");
                mIntent.putExtra("video", "WNcOTAtM6n4");
                startActivity(mIntent);
            }
        });

        layout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu12);
                mIntent.putExtra("desc", des12);
                mIntent.putExtra("gif", "trx_02.gif");
                mIntent.putExtra("video", "S8EtXsz4uhk");
                startActivity(mIntent);
            }
        });

        layout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu13);
                mIntent.putExtra("desc", des13);
                mIntent.putExtra("gif", "trx_24.gif");
                mIntent.putExtra("video", "PpHk_idgmws");
                startActivity(mIntent);
            }
        });

        layout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu14);
                mIntent.putExtra("desc", des14);
                mIntent.putExtra("gif", "trx_07.gif");
                mIntent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(mIntent);
            }
        });

        // Row 15 passes the same exercise strings, GIF asset and video identifier as row 3.
        layout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase13Activity.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu15);
                mIntent.putExtra("desc", des15);
                mIntent.putExtra("gif", "trx_03.gif");
                mIntent.putExtra("video", "71elshiqis0");
                startActivity(mIntent);
            }
        });


        // The ad view has to be looked up before setUpBottomBanner, which calls loadAd and
        // setAdListener on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // init receives the activity as its context before any button or timer callback can call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView scancel = (ImageView) findViewById(R.id.buttonClose);
        scancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel flag is set before finishing, so any pending tick or onFinish ends
                // without speaking, whistling or opening MainActivity1. The user is then sent to
                // ClaseHiitActivity.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseHiitActivity.class));
            }
        });

        ImageView sshare = (ImageView) findViewById(R.id.buttonShare);
        sshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, which also keeps onPause from scheduling an automatic
                // resume, so the countdown stays stopped after the share chooser closes. The
                // chooser offers a fixed store link as plain text.
                isPaused = true;
                Intent intent2send = new Intent();
                intent2send.setAction(Intent.ACTION_SEND);
                intent2send.setType("text/plain");
                String text2send = "https://play.google.com/store/apps/details?id=com.example.workouts";
                intent2send.putExtra(Intent.EXTRA_TEXT, text2send);
                startActivity(Intent.createChooser(intent2send, "Share with"));
            }
        });

        ImageView sexit = (ImageView) findViewById(R.id.buttonMenu);
        sexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog by itself; the instance is
                // not used afterwards.
                final DialogMenu dialogMen = new DialogMenu(Clase13Activity.this);
            }
        });

        ImageView seditar = (ImageView) findViewById(R.id.buttonEditar);
        seditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flag is set here. If the countdown is running, onPause therefore cancels it
                // and sets resumeOnReturn, and onResume restarts it from the saved time when the
                // user comes back from the settings screen.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // The same button also resumes after a pause, because start() counts from timeRemaining
        // rather than from the full ten seconds.
        final ImageView startButton = (ImageView) findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        final ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause cue is spoken only when "voz" is on. Setting the flag makes the next
                // tick cancel the timer, leaving timeRemaining at the last ticked value.
                if (sharedPref.getBoolean("voz", true)) {
                    String textotts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textotts);
                }
                isPaused = true;
            }
        });




        onNewIntent(getIntent());
    }

    /**
     * Declared as an inner class so that its click handlers call startActivity on the enclosing
     * activity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            super();
            // The dialog is cancelable and has no title bar, and its window background is
            // transparent so that only the layout's own drawing shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // The close icon dismisses the dialog; the other two buttons open store pages with
            // ACTION_VIEW.
            ImageView close_button = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workoutspro"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }




    /**
     * The one live countdown. start() cancels any previous instance before replacing it, and
     * onPause and onDestroy also cancel it. It is null until start() first runs.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, builds and starts a timer from timeRemaining with a 100 ms interval, then
     * queues the spoken start cue. Calling it while a timer is running restarts from the last
     * saved remainder instead of running two timers.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Ticks every 100 ms, starting from whatever time is left. After a pause, start() builds a
        // new timer with the saved remainder. Any old timer is cancelled first.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that arrives after a pause or cancel stops the timer instead of updating
                // the screen, so the labels, the bar and timeRemaining all freeze at the last live
                // tick.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // Progress is the remainder in tenths of a second. For example, 10000 ms gives
                    // 100, while 3450 ms gives 34 and a seconds label of 3450 / 1000 = 3.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a finish that arrives after a pause or cancel from playing
                // sounds or leaving the screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Clase13Activity.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same exercise string that labels row 1, guarded by "voz"; the
                    // whistle above is guarded separately by "pito", which also defaults to true.
                    String textotts = getResources().getString(R.string.trx_17);
                    ttsManager.initQueue(textotts);
                }

                progressBar.setProgress(0);

                // Opens MainActivity1 with no transition animation. finishAffinity then finishes
                // this activity together with those below it in the task that share its affinity,
                // so going back from the workout does not land here.
                Intent mIntent = new Intent(Clase13Activity.this, MainActivity1.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // The start cue is queued only after the timer has already been started, so speech and
        // counting begin together.
        if (sharedPref.getBoolean("voz", true)) {
            String textotts = getResources().getString(R.string.start2);
            ttsManager.initQueue(textotts);
        }

    }

    @Override
    public void onBackPressed() {
        // Behaves like the close icon: cancel first so that pending callbacks do nothing, then
        // finish and open ClaseHiitActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseHiitActivity.class));
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the ad view before any countdown restarts.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that the restart happens once for each onPause
        // that stopped a running countdown.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is running gets stopped and marked. If the user had already
        // paused, canceled or opened an exercise row, resumeOnReturn stays false and onResume
        // leaves the countdown stopped. Leaving before start() was ever tapped does nothing,
        // because countDownTimer is still null.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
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
        // Cancels any countdown still scheduled, for example after finish or finishAffinity,
        // before the ad view is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
