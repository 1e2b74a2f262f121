/*
 * Shows a class screen with fifteen exercise rows, each with a label, an animated GIF read from
 * assets and a fixed "35" label, and a countdown that ends by opening MainActivity1. Tapping a row
 * stops the countdown and opens DetailActivityClases with that row's text, GIF file name and video
 * id. start() builds the countdown from timeRemaining, and the shared isPaused and isCanceled
 * flags make it cancel itself on its next tick. onPause and onResume use resumeOnReturn to stop
 * and restart it around screens that did not set a flag. Voice prompts through TTSManager and the
 * whistle depend on the "voz" and "pito" preferences, and an ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.ClaseHiitActivity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All work happens in onCreate, start() and the lifecycle callbacks. Listeners, lifecycle methods
 * and the timer coordinate only through the fields below, mainly isPaused, isCanceled,
 * timeRemaining and resumeOnReturn.
 */
public class Clase16Activity extends AppCompatActivity {

    /**
     * Registered as a test device on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Rotated half a turn in onCreate; each tick sets its progress to the tenths of a second left.
     */
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * textView shows the whole seconds left. textView2 shows the start label until the first tick
     * clears it.
     */
    private TextView textView, textView2;
    /**
     * Created and initialised in onCreate. start(), onFinish and the pause button queue speech
     * through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read each time a prompt or the whistle is about to play, so a change
     * made in UserSettingsActivity applies at the next check. A missing "voz" or "pito" key counts
     * as true.
     */
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by the running timer. Setting either one stops the
     * countdown on its next tick.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Each tick overwrites this with the time left, so after a pause start() continues from the
     * last tick rather than from the full length. For example, a pause right after the 6300 ms
     * tick makes the next start() build a 6300 ms timer.
     */
    private long timeRemaining = 10000; // 10 secs

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        final ImageView imgview = findViewById(R.id.image);
        imgview.setImageResource(R.drawable.clases_b_10);

        final TextView txttitulo = findViewById(R.id.titulo);
        txttitulo.setText(R.string.clases_b_16);
        final TextView txtdesc = findViewById(R.id.desc);
        txtdesc.setText(R.string.Desc_clases_b_16);

        // Each row's string id here is the same one used for its GIF asset name and for its
        // detail-screen extras further down, so the three must be changed together.
        final TextView txt01 = findViewById(R.id.text01);
        txt01.setText(R.string.trx_17);
        final TextView txt02 = findViewById(R.id.text02);
        txt02.setText(R.string.trx_20);
        final TextView txt03 = findViewById(R.id.text03);
        txt03.setText(R.string.trx_06);
        final TextView txt04 = findViewById(R.id.text04);
        txt04.setText(R.string.trx_18);
        final TextView txt05 = findViewById(R.id.text05);
        txt05.setText(R.string.trx_13);
        final TextView txt06 = findViewById(R.id.text06);
        txt06.setText(R.string.trx_12);
        final TextView txt07 = findViewById(R.id.text07);
        txt07.setText(R.string.trx_10);
        final TextView txt08 = findViewById(R.id.text08);
        txt08.setText(R.string.trx_21);
        final TextView txt09 = findViewById(R.id.text09);
        txt09.setText(R.string.trx_07);
        final TextView txt10 = findViewById(R.id.text10);
        txt10.setText(R.string.trx_02);
        final TextView txt11 = findViewById(R.id.text11);
        txt11.setText(R.string.trx_16);
        final TextView txt12 = findViewById(R.id.text12);
        txt12.setText(R.string.trx_26);
        final TextView txt13 = findViewById(R.id.text13);
        txt13.setText(R.string.trx_01);
        final TextView txt14 = findViewById(R.id.text14);
        txt14.setText(R.string.trx_25);
        final TextView txt15 = findViewById(R.id.text15);
        txt15.setText(R.string.trx_19);

//get gif view
        GifImageView gif01 = findViewById(R.id.gif01);
        // Reads the whole asset into memory with IOUtils.toByteArray, hands the bytes to the GIF
        // view and starts its animation. If the asset can't be opened or read, the IOException is
        // dropped: that view stays without an animation and the remaining rows still load. The
        // fourteen blocks below repeat this with their own view and asset.
        try {
            InputStream iS;
            iS = getAssets().open("trx_17.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream iS;
            iS = getAssets().open("trx_20.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream iS;
            iS = getAssets().open("trx_06.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream iS;
            iS = getAssets().open("trx_18.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream iS;
            iS = getAssets().open("trx_13.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream iS;
            iS = getAssets().open("trx_12.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream iS;
            iS = getAssets().open("trx_10.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream iS;
            iS = getAssets().open("trx_21.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream iS;
            iS = getAssets().open("trx_07.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream iS;
            iS = getAssets().open("trx_02.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            InputStream iS;
            iS = getAssets().open("trx_16.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            InputStream iS;
            iS = getAssets().open("trx_26.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            InputStream iS;
            iS = getAssets().open("trx_01.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            InputStream iS;
            iS = getAssets().open("trx_25.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            InputStream iS;
            iS = getAssets().open("trx_19.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(iS);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException e) {
        }


        // All fifteen rows get the same fixed "35" label, and nothing else in this class changes
        // them afterwards.
        final TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        final TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        final TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        final TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        final TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");
        final TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("35");
        final TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("35");
        final TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("35");
        final TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("35");
        final TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("35");

        // The whole row layouts, not separate buttons, are the tap targets that open the detail
        // screen.
        LinearLayout button01 = findViewById(R.id.layoutEjer01);
        LinearLayout button02 = findViewById(R.id.layoutEjer02);
        LinearLayout button03 = findViewById(R.id.layoutEjer03);
        LinearLayout button04 = findViewById(R.id.layoutEjer04);
        LinearLayout button05 = findViewById(R.id.layoutEjer05);
        LinearLayout button06 = findViewById(R.id.layoutEjer06);
        LinearLayout button07 = findViewById(R.id.layoutEjer07);
        LinearLayout button08 = findViewById(R.id.layoutEjer08);
        LinearLayout button09 = findViewById(R.id.layoutEjer09);
        LinearLayout button10 = findViewById(R.id.layoutEjer10);
        LinearLayout button11 = findViewById(R.id.layoutEjer11);
        LinearLayout button12 = findViewById(R.id.layoutEjer12);
        LinearLayout button13 = findViewById(R.id.layoutEjer13);
        LinearLayout button14 = findViewById(R.id.layoutEjer14);
        LinearLayout button15 = findViewById(R.id.layoutEjer15);

        // Each pair reads the same string id, so the "titulo" and "desc" extras for a row carry
        // the same text.
        final String titu01 = getString(R.string.trx_17);
        final String des01 = getString(R.string.trx_17);
        final String titu02 = getString(R.string.trx_20);
        final String des02 = getString(R.string.trx_20);
        final String titu03 = getString(R.string.trx_06);
        final String des03 = getString(R.string.trx_06);
        final String titu04 = getString(R.string.trx_18);
        final String des04 = getString(R.string.trx_18);
        final String titu05 = getString(R.string.trx_13);
        final String des05 = getString(R.string.trx_13);
        final String titu06 = getString(R.string.trx_12);
        final String des06 = getString(R.string.trx_12);
        final String titu07 = getString(R.string.trx_10);
        final String des07 = getString(R.string.trx_10);
        final String titu08 = getString(R.string.trx_21);
        final String des08 = getString(R.string.trx_21);
        final String titu09 = getString(R.string.trx_07);
        final String des09 = getString(R.string.trx_07);
        final String titu10 = getString(R.string.trx_02);
        final String des10 = getString(R.string.trx_02);
        final String titu11 = getString(R.string.trx_16);
        final String des11 = getString(R.string.trx_16);
        final String titu12 = getString(R.string.trx_26);
        final String des12 = getString(R.string.trx_26);
        final String titu13 = getString(R.string.trx_01);
        final String des13 = getString(R.string.trx_01);
        final String titu14 = getString(R.string.trx_25);
        final String des14 = getString(R.string.trx_25);
        final String titu15 = getString(R.string.trx_19);
        final String des15 = getString(R.string.trx_19);

        // Setting both flags before leaving makes the countdown cancel itself at its next tick.
        // Because the flags are already set when onPause runs, resumeOnReturn is not armed, so on
        // return the countdown stays stopped until continue is tapped. The intent carries the
        // row's title, description, GIF asset name and video id under the keys "titulo", "desc",
        // "gif" and "video"; rows 02 to 15 repeat this with their own values.
        button01.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "trx_17.gif");
                i.putExtra("video", "bbwHnc35guY");
                startActivity(i);
            }
        });

        button02.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "trx_20.gif");
                i.putExtra("video", "66fminpAxmw");
                startActivity(i);
            }
        });

        button03.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "trx_06.gif");
                i.putExtra("video", "k7OD8v9VTC8");
                startActivity(i);
            }
        });

        button04.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "trx_18.gif");
                i.putExtra("video", "wh105gSfmVI");
                startActivity(i);
            }
        });

        button05.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "trx_13.gif");
                i.putExtra("video", "q9oUsnOHtME");
                startActivity(i);
            }
        });

        button06.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "trx_12.gif");
                i.putExtra("video", "0ClPx1LCoBg");
                startActivity(i);
            }
        });

        button07.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "trx_10.gif");
                i.putExtra("video", "X4llxIUyG6s");
                startActivity(i);
            }
        });

        button08.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "trx_21.gif");
                i.putExtra("video", "WNcOTAtM6n4");
                startActivity(i);
            }
        });

        button09.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu09);
                i.putExtra("desc", des09);
                i.putExtra("gif", "trx_07.gif");
                i.putExtra("video", "s-ImSgX1Fl4");
                startActivity(i);
            }
        });

        button10.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu10);
                i.putExtra("desc", des10);
                i.putExtra("gif", "trx_02.gif");
                i.putExtra("video", "S8EtXsz4uhk");
                startActivity(i);
            }
        });

        button11.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu11);
                i.putExtra("desc", des11);
                i.putExtra("gif", "trx_16.gif");
                i.putExtra("video", "1KuN8DEI60E");
                startActivity(i);
            }
        });

        button12.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu12);
                i.putExtra("desc", des12);
                i.putExtra("gif", "trx_26.gif");
                i.putExtra("video", "UzcNo31MqDY");
                startActivity(i);
            }
        });

        button13.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu13);
                i.putExtra("desc", des13);
                i.putExtra("gif", "trx_01.gif");
                i.putExtra("video", "zo6UENcKIsg");
                startActivity(i);
            }
        });

        button14.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu14);
                i.putExtra("desc", des14);
                i.putExtra("gif", "trx_25.gif");
                i.putExtra("video", "UH_BNBmGvnc");
                startActivity(i);
            }
        });

        button15.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase16Activity.this, DetailActivityClases.class);
                i.putExtra("titulo", titu15);
                i.putExtra("desc", des15);
                i.putExtra("gif", "trx_19.gif");
                i.putExtra("video", "IOi_UpRf5a4");
                startActivity(i);
            }
        });

        // Loaded once here; onPause, onResume and onDestroy pause, resume and destroy it, each
        // time guarded against null.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar is drawn mirrored as its progress drops toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Stays visible until the first onTick replaces it with an empty string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // init runs here, before any initQueue call can happen. Speech only ever starts from click
        // listeners or the timer, and neither can fire before onCreate returns.
        ttsManager.init(this);

        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        // Marks the countdown canceled so a pending tick stops it and onFinish returns early, then
        // closes this screen and opens ClaseHiitActivity. onBackPressed runs the same sequence.
        buttoncerrar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseHiitActivity.class));
            }

        });

        ImageView buttonshare = findViewById(R.id.buttonShare);
        // Sets only isPaused: the countdown stops at its next tick, and since a flag is already
        // set when onPause runs, resumeOnReturn is not armed. Returning from the chooser therefore
        // leaves the countdown stopped until continue is tapped.
        buttonshare.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }

        });

        ImageView buttonmenu = findViewById(R.id.buttonMenu);
        // Constructing DialogMenu builds and shows the dialog; the reference is not used
        // afterwards.
        buttonmenu.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                DialogMenu cdd4 = new DialogMenu(Clase16Activity.this);

            }

        });

        ImageView buttoneditar = findViewById(R.id.buttonEditar);
        buttoneditar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Opening settings does not stop the timer here; onPause stops it while the
                // settings screen is in front.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));

            }

        });

        // Assigned before any listener or timer callback that reads it can run.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        // Starts the countdown from timeRemaining, or resumes it after a pause. start() cancels
        // any earlier timer first, so a repeated tap replaces the running timer instead of adding
        // a second one.
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                start();
            }

        });

        ImageView buttonpausa = findViewById(R.id.pausa);
        // Queues the pause prompt when "voz" is on, then only raises isPaused. The timer is not
        // canceled here: it stops itself on its next tick, and timeRemaining keeps the value from
        // the tick before that.
        buttonpausa.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }

        });

        onNewIntent(getIntent());

    }

    /**
     * Kept so start() can replace it and onDestroy can cancel it; null until the first start().
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any earlier timer with one of timeRemaining ms ticking every 100
     * ms, then queues the start prompt when voice is on. The flags must be cleared before the new
     * timer ticks, or its first onTick would still see a raised flag and cancel it at once.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            // Each tick shows whole seconds and tenths for the bar. At 7450 ms the label shows 7
            // and the progress is 74. A tick that finds either flag raised cancels the timer
            // without touching timeRemaining, so the value from the previous tick is where the
            // next start() resumes.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Returns early when a flag is raised, so a stopped or abandoned countdown never moves
            // on to the next screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The whistle plays only when "pito" is on, which is the default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the string trx_17, the same text shown in the first row.
                    String textToSpeak = getResources().getString(R.string.trx_17);
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                // Opens MainActivity1 with no transition animation. finishAffinity then finishes
                // this activity and the ones below it in the task that share its affinity, so
                // pressing back on the next screen does not lead here.
                Intent intent = new Intent(Clase16Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // Queued right after the timer is started, so the start prompt also plays when onResume
        // restarts the countdown.
        if (sharedPref.getBoolean("voz", true)) {

            String textToSpeak = getResources().getString(R.string.start2);
            ttsManager.initQueue(textToSpeak);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: cancels the countdown, closes this screen and opens
        // ClaseHiitActivity as a new activity.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase16Activity.this, ClaseHiitActivity.class));
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the banner.
     * The listener callbacks only defer to the AdListener defaults.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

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
        // Only a countdown that is actually running is stopped here, and only then is
        // resumeOnReturn armed. Countdowns already paused or canceled by a row, share, pause or
        // close are left alone and stay stopped on return. Opening settings raises no flag, so
        // that screen gets an automatic restart. isPaused is raised too, so any tick still
        // delivered is ignored.
        super.onPause();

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
        // Cancels the timer so no tick or onFinish runs against a destroyed activity, then
        // releases the banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its listeners can call the enclosing activity's startActivity. It keeps
     * no fields and exists only for the dialog its constructor shows.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, not just the close icon.
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // Both buttons open a web link with an ACTION_VIEW intent, leaving the system to pick
            // the app that handles it.
            buttonPro.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutpro"));
                    startActivity(i);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });
            // Shown last, after all three listeners are attached.
            dialog.show();

        }

    }

}
