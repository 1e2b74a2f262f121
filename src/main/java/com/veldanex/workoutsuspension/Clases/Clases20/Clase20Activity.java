/*
 * Builds a routine preview from fixed string resources and GIF assets, then runs a ten-second
 * start countdown whose progress is kept in timeRemaining so it can be stopped and continued.
 * Button handlers, onPause and onResume work together through isPaused, isCanceled and
 * resumeOnReturn: once a flag is set, the running timer cancels itself on its next tick, and
 * start() clears both flags and builds a new timer from the time left. Exercise rows open a detail
 * screen, and the close and back paths return to the routine list. When the timer finishes it
 * launches MainActivity1 and finishes this activity together with those below it that share its
 * affinity. Voice prompts and the whistle depend on the preferences "voz" and "pito", and both are
 * on when the key is unset.
 */
package com.veldanex.workoutsuspension.Clases.Clases20;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases20.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Workout screen for one routine: lists fifteen exercises with animated previews, runs a start
 * countdown, and on finishing the countdown hands over to the workout player. The countdown state
 * lives in the fields below and is shared by every button handler.
 */
public class Clase20Activity extends AppCompatActivity {

    // Ads
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Found in onCreate before setUpBottomBanner runs. onResume, onPause and onDestroy forward the
     * lifecycle to it when it is non-null.
     */
    private AdView mBottomBanner;

    //cuenta atras
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, and each tick overwrites it.
     */
    private TextView textView;
    /**
     * Shows the start prompt until the first live tick clears it.
     */
    private TextView textView2;

    /**
     * Created and initialised in onCreate. It speaks the pause, start and first-exercise prompts
     * through initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Assigned in onCreate before the start and pause buttons get listeners, so every handler that
     * reads it sees it set. It is read on each use, so changes made on the settings screen take
     * effect on the next prompt.
     */
    private SharedPreferences sharedPref;

    /**
     * Both flags are checked inside the running timer's onTick and in onPause. Setting either one
     * stops the countdown at the next tick, at most 100 ms later, not immediately.
     */
    private boolean isPaused = false;
    /**
     * Set by the close and back paths and by the exercise rows, and cleared only by start().
     * Besides stopping ticks, it keeps onFinish from launching the player after this screen has
     * been left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 (ten seconds) and only onTick updates
     * it. No handler resets it, so each call to start() goes on from the last value shown rather
     * than from ten seconds.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated after super.onCreate and before any findViewById, because every
        // lookup below depends on it.
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_20);

        ((TextView) findViewById(R.id.titulo)).setText(R.string.clases20);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases20);

        ((TextView) findViewById(R.id.text01)).setText(R.string.z04);
        ((TextView) findViewById(R.id.text02)).setText(R.string.z05);
        ((TextView) findViewById(R.id.text03)).setText(R.string.z06);
        ((TextView) findViewById(R.id.text04)).setText(R.string.z08);
        ((TextView) findViewById(R.id.text05)).setText(R.string.z09);
        ((TextView) findViewById(R.id.text06)).setText(R.string.z10);
        ((TextView) findViewById(R.id.text07)).setText(R.string.z23);
        ((TextView) findViewById(R.id.text08)).setText(R.string.z40);
        ((TextView) findViewById(R.id.text09)).setText(R.string.z41);
        ((TextView) findViewById(R.id.text10)).setText(R.string.z42);
        ((TextView) findViewById(R.id.text11)).setText(R.string.z43);
        ((TextView) findViewById(R.id.text12)).setText(R.string.z44);
        ((TextView) findViewById(R.id.text13)).setText(R.string.z45);
        ((TextView) findViewById(R.id.text14)).setText(R.string.z46);
        ((TextView) findViewById(R.id.text15)).setText(R.string.z47);

        // Each of the fifteen blocks reads a whole GIF asset into memory with IOUtils.toByteArray,
        // hands the bytes to its view and starts the animation. Every block has its own try, so if
        // an asset can't be opened or read, the IOException is dropped, that row keeps no
        // animation, and the following rows still load. Each asset name matches the string codes
        // set on the same row above.
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView2 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView3 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView4 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView5 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z09.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView6 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView7 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView8 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z40.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView9 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("z41.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("z42.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView11 = (GifImageView) findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView12 = (GifImageView) findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("z44.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView13 = (GifImageView) findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("z45.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView14 = (GifImageView) findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("z46.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifImageView15 = (GifImageView) findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("z47.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {}

        ((TextView) findViewById(R.id.secs01)).setText("40");
        ((TextView) findViewById(R.id.secs02)).setText("40");
        ((TextView) findViewById(R.id.secs03)).setText("40");
        ((TextView) findViewById(R.id.secs04)).setText("40");
        ((TextView) findViewById(R.id.secs05)).setText("40");
        ((TextView) findViewById(R.id.secs06)).setText("40");
        ((TextView) findViewById(R.id.secs07)).setText("40");
        ((TextView) findViewById(R.id.secs08)).setText("40");
        ((TextView) findViewById(R.id.secs09)).setText("40");
        ((TextView) findViewById(R.id.secs10)).setText("40");
        ((TextView) findViewById(R.id.secs11)).setText("40");
        ((TextView) findViewById(R.id.secs12)).setText("40");
        ((TextView) findViewById(R.id.secs13)).setText("40");
        ((TextView) findViewById(R.id.secs14)).setText("40");
        ((TextView) findViewById(R.id.secs15)).setText("40");

        // The fifteen row containers each get a click listener below that opens that exercise's
        // detail screen.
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

        // The titles and descriptions are resolved once here and declared final so the anonymous
        // listeners below can capture them. For each row, the title, description and gif extra
        // share one code; row 4, for example, uses z08 for its text, its description and
        // "z08.gif".
        final String titu01 = getString(R.string.z04);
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
        final String titu07 = getString(R.string.z23);
        final String des07 = getString(R.string.Desc_z23);
        final String titu08 = getString(R.string.z40);
        final String des08 = getString(R.string.Desc_z40);
        final String titu09 = getString(R.string.z41);
        final String des09 = getString(R.string.Desc_z41);
        final String titu10 = getString(R.string.z42);
        final String des10 = getString(R.string.Desc_z42);
        final String titu11 = getString(R.string.z43);
        final String des11 = getString(R.string.Desc_z43);
        final String titu12 = getString(R.string.z44);
        final String des12 = getString(R.string.Desc_z44);
        final String titu13 = getString(R.string.z45);
        final String des13 = getString(R.string.Desc_z45);
        final String titu14 = getString(R.string.z46);
        final String des14 = getString(R.string.Desc_z46);
        final String titu15 = getString(R.string.z47);
        final String des15 = getString(R.string.Desc_z47);

        // Every row listener follows this pattern. It sets both flags, then starts
        // DetailActivityClases with the extras "titulo", "desc", "gif" and "video". The gif value
        // is the same asset name loaded for the row, and the video value is passed on unchanged.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the detail screen starts. Because isPaused is already
                // true when onPause runs, onPause doesn't mark the countdown for automatic resume.
                // The user must press start again, which goes on from timeRemaining.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z04.gif");
                intent.putExtra("video", "Y7G1Vp_f314");
                startActivity(intent);
            }
        });

        // Same as the first row, for the second exercise and its own extras.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z05.gif");
                intent.putExtra("video", "nRtDrd__ibI");
                startActivity(intent);
            }
        });

        // Same pattern for the third exercise.
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z06.gif");
                intent.putExtra("video", "setxD5B4_Sk");
                startActivity(intent);
            }
        });

        // Fourth row. Its code is z08, since the list skips z07.
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z08.gif");
                intent.putExtra("video", "OzBfHyk3uvc");
                startActivity(intent);
            }
        });

        // Same pattern for the fifth exercise.
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z09.gif");
                intent.putExtra("video", "L-LGD9r77wg");
                startActivity(intent);
            }
        });

        // Same pattern for the sixth exercise.
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z10.gif");
                intent.putExtra("video", "dCf5YExPDwE");
                startActivity(intent);
            }
        });

        // Seventh row, using z23 for all of its extras.
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                startActivity(intent);
            }
        });

        // Rows eight to fifteen use the consecutive codes z40 to z47 in order.
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z40.gif");
                intent.putExtra("video", "Mg-fZKe2OuA");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z41.gif");
                intent.putExtra("video", "dfI5p6mjDFo");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z42.gif");
                intent.putExtra("video", "KM56YRZ-RJ8");
                startActivity(intent);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z44.gif");
                intent.putExtra("video", "47MsLuknI1w");
                startActivity(intent);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "z45.gif");
                intent.putExtra("video", "Gd_n6VHpwJQ");
                startActivity(intent);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "z46.gif");
                intent.putExtra("video", "udBYUk9Hyro");
                startActivity(intent);
            }
        });

        // The last row. Its code z47 matches the last title and GIF set earlier in onCreate.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase20Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z47.gif");
                intent.putExtra("video", "D7rwphgy1kY");
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The ad is requested while the screen is being built, so the banner can load in parallel
        // with the countdown setup below.
        setUpBottomBanner();

        //cuenta atras
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees reverses its visual direction, so the shrinking progress
        // values set in onTick drain it from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);

        // This label says start until the first live tick of a countdown replaces it with an empty
        // string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The manager is initialised with this activity as its context before any handler can
        // queue speech.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finish() so that a countdown still running can't reach
                // its finish branch and open the player after the routine list has been opened.
                isCanceled = true;
                finish();
                // The routine list is started from the application context after this activity has
                // been told to finish.
                Intent intent=new Intent(getApplicationContext(), RutinasSinEquipActivity.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the countdown stops at its next tick. Because the flag
                // is already true when the chooser covers the screen, onPause doesn't mark it for
                // resume, and the user must press start again.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog wrapper is enough to build and show the menu. No
                // reference is kept.
                new DialogMenu(Clase20Activity.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The settings screen is opened without touching the flags; onPause stops a running
                // countdown and onResume resumes it.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // The default shared preferences are read here before the start and pause listeners exist.
        // Both listeners and the timer callbacks use this field.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap restarts the timer from timeRemaining. A tap while a countdown is
                // already running replaces it instead of adding a second one.
                start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause prompt is spoken when "voz" is true or missing. The flag is set either
                // way, and the timer cancels itself on its next tick and keeps the time shown.
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resume);
                }
                isPaused = true;
            }
        });
        // The launching intent is passed to onNewIntent. This class defines no override of it.
        onNewIntent(getIntent());
    }

    /**
     * Stays null until the first call to start(). Each later call replaces it, and onPause and
     * onDestroy cancel whichever timer it holds.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags so the new timer's ticks count down, then builds a timer from
     * timeRemaining with a 100 ms interval. After pausing with 4300 ms left, for example, the next
     * start runs 4300 ms more, not ten seconds.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long time = timeRemaining;

        // Any earlier timer is cancelled before the new one is made, so two timers never drive the
        // same views and timeRemaining at once.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer cancels itself here once a flag is set. timeRemaining is left at the
                // last shown value so start() can resume from it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and anything under 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // Progress is counted in tenths of a second. At 7350 ms left, i is 73, and the
                    // full ten seconds give 100.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);

                    // The value is saved on every live tick, so a pause, rotation of flags or
                    // onPause resumes from the last value the user saw.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was flagged but still reached its end does nothing, so the player
                // only opens from an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays when "pito" is true or missing.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is the first exercise's name, the same z04 string shown on
                    // row one.
                    String resume = getResources().getString(R.string.z04);
                    ttsManager.initQueue(resume);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase20Activity.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations switches to the player with no transition.
                overridePendingTransition(0,0);
                // Finishes this activity and those below it in the task that share its affinity.
                // Back from the player therefore won't return to this preview.
                finishAffinity();
            }
        }.start();

        // The start prompt is queued right after the timer begins, on every call to start(),
        // including the automatic resume from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String resume = getResources().getString(R.string.start2);
            ttsManager.initQueue(resume);
        }
    }

    @Override
    public void onBackPressed() {
        // This takes the same path as the close button. The flag stops the timer and blocks its
        // finish branch, and the routine list opens instead of the previous screen.
        isCanceled = true;
        finish();
        Intent intent=new Intent(this, RutinasSinEquipActivity.class);
        startActivity(intent);
    }

    /**
     * An inner, non-static class, so the startActivity calls in its listeners go through the
     * enclosing activity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            // The dialog is built and shown entirely inside the constructor. setCancelable(true)
            // lets back or an outside tap dismiss it as well as the close icon.
            final Dialog dialog = new Dialog(context);
            // hide to default title for Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so only the layout's own drawing is
            // visible around the menu.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            // Retrieve views from the dialog layout

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens a store page through ACTION_VIEW. The dialog stays open behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Opens another store page the same way, again without dismissing the dialog.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    // ADS-----------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Register the test device for the ad request
        AdRequest bottomBannerAdRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // loadAd is called before the listener is attached.
        mBottomBanner.loadAd(bottomBannerAdRequest);
        // Both callbacks are empty, so load and close events don't change anything on this screen.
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

        // The flag is cleared before start() so one resume can't trigger a second restart. start()
        // clears isPaused, which onPause had set, and continues from timeRemaining.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped here. If a handler has already set
        // a flag, the user chose to stop, so no automatic resume is scheduled. Setting isPaused
        // also makes any further tick of the cancelled timer a no-op.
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
        // Cancelling here keeps a timer that outlives this activity from calling onFinish and
        // starting the player after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Release the banner's resources
        if (mBottomBanner != null) {
            // Called after the timer is cancelled, once the activity is being torn down.
            mBottomBanner.destroy();
        }
    }
}
