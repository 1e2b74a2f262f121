/*
 * Shows one class of fifteen exercises, each with a title, an animated GIF read from the app
 * assets and a fixed "40" label, and runs a short get-ready countdown that hands off to the
 * workout screen. onCreate fills the views, wires the rows and buttons, and sets up the ad banner,
 * the speech manager and the preferences. start() then runs a timer whose ticks update the digits,
 * the progress bar and timeRemaining. The timer stops cooperatively through the shared isPaused
 * and isCanceled flags, which the rows, the close, share, edit and pause buttons, back handling
 * and onPause set. If the countdown ends without being stopped, it opens MainActivity1 and
 * finishes this activity and those below it with the same affinity.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Owns the whole countdown state: the two stop flags, timeRemaining, the current timer and
 * resumeOnReturn are read and written only on the UI thread by listeners, lifecycle callbacks and
 * timer callbacks.
 */
public class Clase1ActivityMusculo3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created from the layout in onCreate, then resumed, paused and destroyed alongside the
     * activity in onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    /**
     * textView shows the whole seconds left, and textView2 shows the start caption until the first
     * running tick clears it.
     */
    private TextView textView, textView2;

    // Declare the TTSManager
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, exercise rows, share and edit buttons, and onPause; the running
     * timer reads it on its next tick and stops.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back handling and the exercise rows. Unlike isPaused, the share and
     * edit buttons, the pause button and onPause never set it, so it marks that the user left the
     * countdown for good or for a detail page.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts from. It begins at 10 s and is overwritten on each
     * running tick, so a countdown stopped at, say, 6400 ms resumes from 6400 ms rather than from
     * 10 s.
     */
    private long timeRemaining = 10000;

    /**
     * Holds only the most recent timer so start(), onPause and onDestroy can cancel it; it stays
     * null until the first start().
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Read for the "voz" (speech) and "pito" (whistle) switches, both defaulting to true when the
     * key is absent.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set screen to portrait mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById below, or every lookup returns null.
        this.setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        TextView TextView1 = (TextView) findViewById(R.id.titulo);
        TextView1.setText(R.string.musculo_12);

        TextView TextView2 = (TextView) findViewById(R.id.desc);
        TextView2.setText(R.string.Desc_clases02);

        // The fifteen row titles use the same string resources as titu01 to titu15 further down,
        // so a row's label and the title sent to its detail page stay in step only if both places
        // are changed together.
        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.z04);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.z05);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.z06);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.z08);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.z09);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.z10);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.z12);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.z13);
        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.z14);
        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.z15);
        TextView text11 = (TextView) findViewById(R.id.text11);
        text11.setText(R.string.z76);
        TextView text12 = (TextView) findViewById(R.id.text12);
        text12.setText(R.string.z77);
        TextView text13 = (TextView) findViewById(R.id.text13);
        text13.setText(R.string.z78);
        TextView text14 = (TextView) findViewById(R.id.text14);
        text14.setText(R.string.z79);
        TextView text15 = (TextView) findViewById(R.id.text15);
        text15.setText(R.string.z45);

        // Each GIF block reads a whole asset into memory and hands the bytes to the view. If the
        // asset cannot be opened or read, the exception is swallowed, that row shows no animation
        // and onCreate carries on to the next one.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            // The asset name must match the "gif" extra sent by the same row's click listener
            // below, since the detail page receives only that name.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z04.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z05.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z06.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z08.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z09.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z10.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z12.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z13.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z14.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif11 = (GifImageView) findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z76.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif12 = (GifImageView) findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z77.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif13 = (GifImageView) findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif14 = (GifImageView) findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z79.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif15 = (GifImageView) findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z45.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        // All fifteen rows show the same literal "40", set in code rather than taken from a
        // resource, so it is not translated.
        TextView TextView3 = (TextView) findViewById(R.id.secs01);
        TextView3.setText("40");

        TextView TextView4 = (TextView) findViewById(R.id.secs02);
        TextView4.setText("40");

        TextView TextView5 = (TextView) findViewById(R.id.secs03);
        TextView5.setText("40");

        TextView TextView6 = (TextView) findViewById(R.id.secs04);
        TextView6.setText("40");

        TextView TextView7 = (TextView) findViewById(R.id.secs05);
        TextView7.setText("40");

        TextView TextView8 = (TextView) findViewById(R.id.secs06);
        TextView8.setText("40");

        TextView TextView9 = (TextView) findViewById(R.id.secs07);
        TextView9.setText("40");

        TextView TextView10 = (TextView) findViewById(R.id.secs08);
        TextView10.setText("40");

        TextView TextView11 = (TextView) findViewById(R.id.secs09);
        TextView11.setText("40");

        TextView TextView12 = (TextView) findViewById(R.id.secs10);
        TextView12.setText("40");

        TextView TextView13 = (TextView) findViewById(R.id.secs11);
        TextView13.setText("40");

        TextView TextView14 = (TextView) findViewById(R.id.secs12);
        TextView14.setText("40");

        TextView TextView15 = (TextView) findViewById(R.id.secs13);
        TextView15.setText("40");

        TextView TextView16 = (TextView) findViewById(R.id.secs14);
        TextView16.setText("40");

        TextView TextView17 = (TextView) findViewById(R.id.secs15);
        TextView17.setText("40");

        // Rows layoutEjer01 to layoutEjer15 correspond one to one with text01 to text15 and gif01
        // to gif15 above, and with titu01/des01 to titu15/des15 below.
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Define any Strings needed
        final String titu01 = getString(R.string.z04);
        // The strings are resolved once here and declared final so the anonymous listeners below
        // can capture them.
        final String des01 = getString(R.string.Desc_z04);
        final String titu02 = getString(R.string.z05);
        final String des02 = getString(R.string.Desc_z05);
        final String titu03 = getString(R.string.z06);
        final String des03 = getString(R.string.Desc_z06);
        final String titu04 = getString(R.string.z08);
        final String des04 = getString(R.string.Desc_z08);
        final String titu05 = getString(R.string.z09);
        final String des05 = getString(R.string.Desc_z09);
        final String titu06 = getString(R.string.z10);
        final String des06 = getString(R.string.Desc_z10);
        final String titu07 = getString(R.string.z12);
        final String des07 = getString(R.string.Desc_z12);
        final String titu08 = getString(R.string.z13);
        final String des08 = getString(R.string.Desc_z13);
        final String titu09 = getString(R.string.z14);
        final String des09 = getString(R.string.Desc_z14);
        final String titu10 = getString(R.string.z15);
        final String des10 = getString(R.string.Desc_z15);
        final String titu11 = getString(R.string.z76);
        final String des11 = getString(R.string.Desc_z76);
        final String titu12 = getString(R.string.z77);
        final String des12 = getString(R.string.Desc_z77);
        final String titu13 = getString(R.string.z78);
        final String des13 = getString(R.string.Desc_z78);
        final String titu14 = getString(R.string.z79);
        final String des14 = getString(R.string.Desc_z79);
        final String titu15 = getString(R.string.z45);
        final String des15 = getString(R.string.Desc_z45);

        // Click-Listener for content
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops a running countdown at its next tick. Because isPaused
                // is already true when onPause runs, resumeOnReturn stays false and coming back
                // from the detail page does not restart the timer; the user must press start
                // again.
                isPaused = true;
                isCanceled = true;
                // Every row sends the same four extras: the translated title and description, the
                // asset name of its GIF and a "video" identifier, all read by
                // DetailActivityClases.
                final Intent intent = new Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z04.gif");
                intent.putExtra("video", "Y7G1Vp_f314");
                startActivity(intent);
            }
        });

        // Same pattern as the first row: stop the countdown, then open the detail page for this
        // exercise.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                final Intent intent = new Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z05.gif");
                intent.putExtra("video", "nRtDrd__ibI");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                final Intent intent = new Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z06.gif");
                intent.putExtra("video", "setxD5B4_Sk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                final Intent intent = new Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z08.gif");
                intent.putExtra("video", "OzBfHyk3uvc");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                final Intent intent = new Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z09.gif");
                intent.putExtra("video", "L-LGD9r77wg");
                startActivity(intent);
            }
        });

        // From this row on the listeners use fully qualified View and Intent names; they are the
        // same classes as the imported ones, and the behaviour matches the earlier rows.
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z10.gif");
                intent.putExtra("video", "dCf5YExPDwE");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z12.gif");
                intent.putExtra("video", "voRLqCVuFsA");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z13.gif");
                intent.putExtra("video", "GdptS7IsEnQ");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z14.gif");
                intent.putExtra("video", "mb20Un3wPSY");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "z76.gif");
                intent.putExtra("video", "5P_54Ds7-D4");
                startActivity(intent);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z77.gif");
                intent.putExtra("video", "1uZfCPPS5Hk");
                startActivity(intent);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "z79.gif");
                intent.putExtra("video", "p4_2zLcvmLY");
                startActivity(intent);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                isPaused = true;
                isCanceled = true;
                final android.content.Intent intent = new android.content.Intent(Clase1ActivityMusculo3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z45.gif");
                intent.putExtra("video", "Gd_n6VHpwJQ");
                startActivity(intent);
            }
        });

        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        // progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so as the progress value drops on each tick the
        // filled part shrinks from the opposite side.
        progressBar.setRotation(180);

        // CountDownTimer
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The caption is shown only until start() runs; the first tick that is not stopped clears
        // it.
        textView2.setText(R.string.start);

        // TTS
        ttsManager = new TTSManager();
        // Speech is initialised here and used later by the pause button, start() and onFinish,
        // each time only when the "voz" preference is on.
        ttsManager.init(this);

        // Escuchador del boton Atras
        final android.widget.ImageView buttonClose = (android.widget.ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the countdown as cancelled so a running timer stops at its next tick
                // instead of reaching onFinish and opening the workout after this screen has been
                // left.
                isCanceled = true;
                // finish() only schedules the activity's end, so the listener still runs to the
                // end and starts Clase1Activity afterwards.
                finish();
                Intent i = new Intent(getApplicationContext(), Clase1Activity.class);
                startActivity(i);
            }
        });

        // Escuchador del boton Share
        final android.widget.ImageView buttonShare = (android.widget.ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set, so the timer stops at its next tick and onPause does not
                // arm resumeOnReturn; after sharing, the countdown waits for the start button.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Escuchador del boton Menu
        final android.widget.ImageView buttonMenu = (android.widget.ImageView) findViewById(R.id.buttonMenu);
        // Each tap builds and shows a new dialog; the countdown is not touched and keeps running
        // behind it.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogMenu(Clase1ActivityMusculo3.this);
            }
        });

        // Escuchador del boton Editar
        final android.widget.ImageView buttonEditar = (android.widget.ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As with share, the timer stops on its next tick and is not restarted
                // automatically when the settings screen closes, so the user must press start
                // again.
                isPaused = true;
                final Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Cargar configuracion de usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Escuchador del boton Start
        final android.widget.ImageView buttonContinue = (android.widget.ImageView) findViewById(R.id.continuar);
        // Pressing start again after any pause clears both flags and resumes from the saved
        // timeRemaining; pressing it while running replaces the timer with a new one starting from
        // the same remaining time.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                start();
            }
        });

        // Pause button ImageViews click listeners
        final android.widget.ImageView imagePause = (android.widget.ImageView) findViewById(R.id.pausa);
        // Only announces "pause" and raises isPaused; the timer ends itself on its next tick, and
        // timeRemaining keeps the last ticked value for the next start().
        imagePause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TTS 'Pause'
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clears both stop flags and runs a fresh timer from timeRemaining, ticking every 100 ms.
     * Apart from a later start(), onPause or onDestroy cancelling it, stopping is cooperative:
     * only the flags end the run, and they are checked at most 100 ms late.
     */
    private void start() {
        // Both flags must be cleared before the new timer's first tick, or that tick would see a
        // leftover flag and cancel at once.
        isPaused = false;
        isCanceled = false;
        // Each call builds a new timer; any earlier one is cancelled first.
        if (countDownTimer != null) {
            // Without this, an older timer could keep ticking alongside the new one, and both
            // would write the digits, the progress bar and timeRemaining.
            countDownTimer.cancel();
        }
        // Counts from timeRemaining in 100 ms steps, so a full run from 10000 ms gives roughly one
        // hundred ticks.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is the only place where a pause or cancel request reaches the running
                // timer; until the next tick, the display keeps changing for up to one interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: at 9950 ms the digits read 9, and at 999 ms they
                    // read 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress unit is 100 ms, so 10000 ms maps to 100 and 6400 ms to 64; the
                    // cast is safe because the value never exceeds timeRemaining divided by 100.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saving the last ticked value is what lets a later start() continue where the
                    // countdown stopped instead of restarting from the initial 10 s.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A flag raised after the last tick would otherwise still launch the workout, for
                // example after the user tapped a row or the close button.
                if (isPaused || isCanceled) return;
                // Play a whistle using SoundPool
                if (sharedPref.getBoolean("pito", true)) {
                    // Uses the application context because this activity finishes a few lines
                    // below while the sound may still be playing.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS 'ExerciseName'
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same string as the first row's title, so it announces the first
                    // exercise before its screen opens.
                    final String ejer07 = getResources().getString(R.string.z04);
                    ttsManager.initQueue(ejer07);
                }

                // reset
                progressBar.setProgress(0);
                // Inicia el nuevo Activity
                Intent intent = new Intent(Clase1ActivityMusculo3.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the workout screen happen
                // without a transition.
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity, so back
                // from MainActivity1 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        // TTS 'Start'
        if (sharedPref.getBoolean("voz", true)) {
            // Queued right after the timer starts, so the spoken cue begins together with the
            // first ticks.
            final String start2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);

        }
    }

    /**
     * Replaces the default back handling: super is not called, so this screen is finished and
     * Clase1Activity is started explicitly, and isCanceled stops any running timer at its next
     * tick.
     */
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent i = new Intent(this, Clase1Activity.class);
        startActivity(i);
    }

    /**
     * Builds one ad request that includes DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener's callbacks are empty and change nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequestBottom);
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is true only when onPause stopped a countdown that was running, so
        // screens the user opened through a row, share or edit do not restart it.
        if (resumeOnReturn) {
            // Cleared before calling start() so a later onResume without a matching onPause cannot
            // start the timer a second time.
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a countdown that is still running. A timer that was already paused or
        // cancelled, or never started, is left as is, so resumeOnReturn does not restart it.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Raising isPaused here also makes onFinish return early if the cancelled timer fires
            // once more.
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
        // Cancelling here keeps a timer from calling onFinish and opening MainActivity1 after this
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // CuadroDialogoMenu implementation
    public class DialogMenu {

        /**
         * The constructor builds the dialog, wires it and shows it; callers only need to create
         * the object, and nothing keeps a reference to it afterwards.
         */
        DialogMenu(Context context) {

            // Cancelable means back or a tap outside dismisses it, in addition to the close icon.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the look set in cuadro_dialogo_menu show
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            // Only the close icon dismisses the dialog explicitly; the two store buttons open a
            // page by URL with ACTION_VIEW and leave the dialog open behind it.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // if button is clicked, open the Pro version in the Play Store
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with a web URL lets the system choose which installed app
                    // handles it; startActivity is the outer activity's method, reached through
                    // the inner class.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // if button is clicked, open the developer's apps in the Play Store
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // show() is the last step, so all three listeners are attached before the user can tap
            // anything.
            dialog.show();
        }
    }
}
