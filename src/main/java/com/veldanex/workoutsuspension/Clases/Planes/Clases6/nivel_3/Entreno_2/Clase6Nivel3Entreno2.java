/*
 * Shows one fixed ten-exercise workout day and runs a 10-second countdown before moving on to
 * MainActivity1. onCreate fills a shared layout with ten exercise names, 45-second labels and
 * asset GIFs, hides the five spare rows, and wires row taps to DetailActivityClases. The countdown
 * runs in start(), and the pause button, row taps, header buttons and onPause stop it only by
 * setting the isPaused and isCanceled flags, which every tick checks. onPause and onResume use
 * resumeOnReturn to restart a countdown that was running when the screen was left. When the
 * countdown finishes without being stopped, it may whistle and speak, then starts MainActivity1
 * and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State is split between views looked up once in onCreate and flags that click listeners, timer
 * callbacks and lifecycle methods all read and write on the main thread.
 */
public class Clase6Nivel3Entreno2 extends AppCompatActivity {

    // Test device id for the ad requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /** A sample AdView to show a banner ad at the bottom of the view **/
    private AdView mBottomBanner;

    /**
     * Created and initialised in onCreate, and every spoken prompt on this screen goes through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Shows the whole seconds left, for example 7350 ms left gives 7350 / 1000 = 7.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first live tick clears it to an empty string.
     */
    private TextView textView2;
    private ProgressBar progressBar;

    /**
     * Set by the pause button, row taps, share, settings and onPause; only start() sets it back to
     * false.
     */
    private boolean isPaused = false;
    /**
     * Set by row taps, the close button and back; only start() clears it, so it is a stop flag
     * rather than a final state.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count. It starts at 10000 and is overwritten on each live tick, and
     * start() builds its next timer from it.
     */
    private long timeRemaining = 10000;

    //Sharedpreferences voz y pito
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and lose the
        // running countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout holds rows layoutEjer01 to layoutEjer15 and gif01 to gif10, and this day
        // fills only the first ten.
        setContentView(R.layout.activity_clase);

        //Relleno de vista
        ((ImageView)this.findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)this.findViewById(R.id.titulo)).setText(R.string.dia2);
        ((TextView)this.findViewById(R.id.desc)).setText(R.string.Desc_planes_02);
        ((TextView)this.findViewById(R.id.text01)).setText(R.string.z11);
        ((TextView)this.findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView)this.findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView)this.findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView)this.findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView)this.findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView)this.findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView)this.findViewById(R.id.text08)).setText(R.string.z37);
        ((TextView)this.findViewById(R.id.text09)).setText(R.string.z32);
        ((TextView)this.findViewById(R.id.text10)).setText(R.string.z64);

        //Gif
        GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
        // Each GIF block reads the whole asset into a byte array with IOUtils.toByteArray, hands
        // it to the view and starts the animation. An IOException is caught silently, so that row
        // shows no animation and the later blocks still run.
        InputStream stream01 = null;
        try {
            stream01 = getAssets().open("z11.gif");
            byte[] bytes01 = IOUtils.toByteArray(stream01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        }catch (IOException ex) {

        }
        // Same pattern as the first block, here for z15.gif in the second row.
        GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
        InputStream stream02 = null;
        try {
            stream02 = getAssets().open("z15.gif");
            byte[] bytes02 = IOUtils.toByteArray(stream02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
        InputStream stream03 = null;
        try {
            stream03 = getAssets().open("z78.gif");
            byte[] bytes03 = IOUtils.toByteArray(stream03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
        InputStream stream04 = null;
        try {
            stream04 = getAssets().open("z01.gif");
            byte[] bytes04 = IOUtils.toByteArray(stream04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
        InputStream stream05 = null;
        try {
            stream05 = getAssets().open("z38.gif");
            byte[] bytes05 = IOUtils.toByteArray(stream05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
        InputStream stream06 = null;
        try {
            stream06 = getAssets().open("z73.gif");
            byte[] bytes06 = IOUtils.toByteArray(stream06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
        InputStream stream07 = null;
        try {
            stream07 = getAssets().open("z102.gif");
            byte[] bytes07 = IOUtils.toByteArray(stream07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
        InputStream stream08 = null;
        try {
            stream08 = getAssets().open("z37.gif");
            byte[] bytes08 = IOUtils.toByteArray(stream08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        }catch (IOException ex) {

        }
        GifImageView gif09 = (GifImageView)findViewById(R.id.gif09);
        InputStream stream09 = null;
        try {
            stream09 = getAssets().open("z32.gif");
            byte[] bytes09 = IOUtils.toByteArray(stream09);
            gif09.setBytes(bytes09);
            gif09.startAnimation();
        }catch (IOException ex) {

        }
        // The last GIF block, matching row ten and the z64 title set above.
        GifImageView gif10 = (GifImageView)findViewById(R.id.gif10);
        InputStream stream10 = null;
        try {
            stream10 = getAssets().open("z64.gif");
            byte[] bytes10 = IOUtils.toByteArray(stream10);
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        }catch (IOException ex) {

        }

        //Textviews de tiempo
        ((TextView)this.findViewById(R.id.secs01)).setText("45");
        ((TextView)this.findViewById(R.id.secs02)).setText("45");
        ((TextView)this.findViewById(R.id.secs03)).setText("45");
        ((TextView)this.findViewById(R.id.secs04)).setText("45");
        ((TextView)this.findViewById(R.id.secs05)).setText("45");
        ((TextView)this.findViewById(R.id.secs06)).setText("45");
        ((TextView)this.findViewById(R.id.secs07)).setText("45");
        ((TextView)this.findViewById(R.id.secs08)).setText("45");
        ((TextView)this.findViewById(R.id.secs09)).setText("45");
        ((TextView)this.findViewById(R.id.secs10)).setText("45");

        //Clicks abrir video
        LinearLayout layoutEjer01 = (LinearLayout)this.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)this.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)this.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)this.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)this.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)this.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)this.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)this.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)this.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)this.findViewById(R.id.layoutEjer10);
        // Rows 11 to 15 are looked up only so they can be hidden further down.
        LinearLayout layoutEjer11 = (LinearLayout)this.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)this.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)this.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)this.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)this.findViewById(R.id.layoutEjer15);

        //VARIABLES
        final String titu01 = getString(R.string.z11);
        // Titles and descriptions are resolved once into final locals so that the anonymous row
        // listeners below can capture them.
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


        //SECCION POSIBILIDADES
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            // Every row listener follows this pattern: stop the countdown, then open
            // DetailActivityClases for that exercise.
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                // Both flags are set, so a running timer cancels itself at its next tick and its
                // onFinish returns early. Because isPaused is already true, onPause leaves
                // resumeOnReturn false, and the countdown stays stopped when the user comes back.
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                // The extras "titulo", "desc", "gif" and "video" are read by DetailActivityClases.
                // The gif name matches the asset that was loaded for the same row above.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                // The video extra is an opaque id string and is passed on unchanged.
                intent.putExtra("video", "FgA3zq0ygXE");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                //Proceso
                Intent intent = new Intent(Clase6Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                Clase6Nivel3Entreno2.this.startActivity(intent);
            }
        });

        //Hide Ejers
        layoutEjer11.setVisibility(View.GONE);
        // GONE rather than INVISIBLE, so the five unused rows take up no space in the list.
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Ads
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        //Contador
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as the progress value falls it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // The start prompt stays until the first live tick replaces it with an empty string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with the activity context before any listener can queue speech.
        ttsManager.init(this);

        //Botones header
        ImageView buttonClose = (ImageView)this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isCanceled is set here. The timer stops at its next tick, and the level
                // list screen replaces this one.
                isCanceled = true;
                //Next Activity
                Clase6Nivel3Entreno2.this.finish();
                Clase6Nivel3Entreno2.this.startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ImageView buttonShare = (ImageView)this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser covers the screen, so onPause does not schedule
                // an automatic resume.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView)this.findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogMenu builds and shows its dialog inside its constructor, so creating the
                // object is all that is needed.
                DialogMenu myCustomDialog = new DialogMenu(Clase6Nivel3Entreno2.this);
            }
        });

        ImageView buttonEditar = (ImageView)this.findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before settings opens. The "voz" and "pito" values are read from
                // sharedPref each time they are used, so changes made there affect the prompts
                // that come later.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are registered but still inside onCreate, before any click
        // can be delivered, so the listeners and timer callbacks always find it set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Botones parada
        ImageView continuar = (ImageView)this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view with id "continuar" starts or resumes the countdown.
                start();
            }
        });

        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause prompt is spoken only when "voz" is true, and an unset preference
                // counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausatext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausatext);
                }
                // The timer is not cancelled directly. Its next tick sees this flag and cancels
                // it, and timeRemaining keeps the last live tick's value, so if that tick reported
                // 6400 ms the next start counts down from 6400.
                isPaused = true;
            }
        });

        this.onNewIntent(this.getIntent());

    }

    /**
     * Null until the first start(). It is kept so that start, onPause and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Both flags are cleared before the new timer is built, because the first tick would otherwise
     * see a stale flag and cancel itself at once.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // A new timer starts from timeRemaining on each press, so after a pause the countdown
        // resumes where the last tick left it instead of restarting at 10 seconds. The old timer
        // is cancelled first.
        if (countDownTimer != null) countDownTimer.cancel();
        // The duration is timeRemaining and the tick interval is 100 ms, which also matches the
        // progress scale below.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel buttons only set flags, and this check turns them into a stop.
                // A paused timer therefore lives for up to one more 100 ms tick before it cancels.
                if (!isPaused && !isCanceled) {
                    //Text timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    //Progress bars
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only on live ticks, so the resume point is the last value actually
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A stop flag seen here calls this timer's own cancel, ending ticks that
                    // arrive after pause, a row tap, close or back.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against a finish callback that arrives after a stop, so a paused or
                // cancelled countdown never whistles or leaves the screen.
                if (isPaused || isCanceled) return;
                //Pito final
                if (sharedPref.getBoolean("pito", true)) {
                    // Plays the whistle when "pito" is true or unset.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz final
                if (sharedPref.getBoolean("voz", true)) {
                    // The closing prompt uses the R.string.z11 text and is queued only when "voz"
                    // allows speech.
                    String textotraduccion = getResources().getString(R.string.z11);
                    ttsManager.initQueue(textotraduccion);
                }
                // Sets the bar to empty to match the finished count before the screen is left.
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Clase6Nivel3Entreno2.this, MainActivity1.class);
                Clase6Nivel3Entreno2.this.startActivity(mainIntent);
                // A zero transition makes the switch to MainActivity1 happen without an animation.
                overridePendingTransition(0, 0);
                // Runs after MainActivity1 has been started, so this screen and the activities
                // below it in the task with the same affinity are finished, and back from
                // MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();

        // Spoken on every start(), including the automatic restart from onResume, and again gated
        // by "voz".
        if (sharedPref.getBoolean("voz", true)) {
            String textotraduccion = getResources().getString(R.string.start2);
            ttsManager.initQueue(textotraduccion);
        }

    }

    @Override
    public void onBackPressed(){
        // Does the same as the header close button: stop the timer through the flag, finish, and
        // open the level list.
        isCanceled = true;
        //Next Activity
        finish();
        startActivity(new Intent(Clase6Nivel3Entreno2.this, Clase6ActivityNivel_3.class));
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, then loads it into the banner found
     * in onCreate.
     */
    private void setUpBottomBanner() {

        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is null only if its view was not found, and this check keeps lifecycle calls
        // from failing in that case.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Set only by onPause when a live timer was running, so a countdown the user paused
        // themselves stays paused after they return.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            // Restarts from timeRemaining and speaks the start prompt again when voice is on.
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Fires only for a live countdown. For example, if the app goes to the background at 5
        // seconds left, the timer is cancelled, marked paused and flagged, and onResume continues
        // from about 5000 ms.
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
        // Cancels any timer left running, so no callback touches views or starts MainActivity1
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its listeners can call the enclosing activity's startActivity
     * directly.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog as well as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonTrxPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonTrxPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a store page through ACTION_VIEW, and the dialog stays open behind it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same ACTION_VIEW pattern, used for the developer page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });

            // Called last, after all three buttons have listeners, so the dialog appears fully
            // wired.
            dialog.show();
        }
    }

}
