/*
 * Shows a ten-exercise workout screen: a header, one row per exercise with a title, a looping
 * animation and a "40" label, a bottom banner ad and a 10-second start countdown. onCreate fills
 * the shared layout and wires the buttons. Continuar calls start(), which builds a countdown from
 * timeRemaining; each tick either stops the timer when isPaused or isCanceled is set, or updates
 * the clock, the progress bar and timeRemaining. When the countdown ends, a whistle and a spoken
 * phrase play if the saved preferences allow them, then the first exercise screen opens and
 * finishAffinity closes this one. onPause and onResume stop and restart a running countdown around
 * a visit to another screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The flags isPaused, isCanceled and resumeOnReturn, plus timeRemaining, are the state shared by
 * the button listeners, the countdown callbacks and the lifecycle methods.
 */
public class Clase6Nivel2Entreno17 extends AppCompatActivity {
    /**
     * Assigned in onCreate, then paused, resumed and destroyed along with the activity in the
     * lifecycle methods below.
     */
    private AdView mBottomBanner;
    // TODO: Remove before flight
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // Progress Bar
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, as l / 1000 from each running tick.
     */
    private TextView textView; // para el reloj
    /**
     * Holds R.string.start from onCreate until the first running tick blanks it.
     */
    private TextView textView2; //para el texto vacio/Listo

    /**
     * Created and initialised in onCreate; every spoken phrase on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the share button, the exercise rows and onPause. A running timer
     * cancels itself on its next tick when this is set, and start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the close button, the back key or an exercise row. It stops
     * the timer like isPaused and also makes onFinish return before it plays sounds or opens the
     * next screen.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every running tick, so a timer built later by start() continues from the last
     * value shown rather than from ten seconds.
     */
    private long timeRemaining = 10000; // 10 seg
    /**
     * Read for the keys "voz" (spoken phrases) and "pito" (whistle); both count as true when the
     * key is absent.
     */
    private SharedPreferences sharedPref; // para el sonido y voie

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sharedPref is assigned near the end of this method, which is enough because the
        // listeners that read it only run after onCreate returns.
        super.onCreate(savedInstanceState);

        // Forzar Portrait. Eliminar la horizontal.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every findViewById below depends on this layout being set first; the layout holds
        // fifteen exercise rows, and this workout uses ten.
        setContentView(R.layout.activity_clase);

        //desde aqui hasta -> START ---- se le assigna todo el texto leido
        ImageView image = (ImageView) findViewById(R.id.image);
        // Header image, day title and plan description for this workout.
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia22);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_11);

        // Row titles in workout order. The same string ids are used again below for the detail
        // titles, and as the names of the gif assets, such as z11.gif.
        TextView title01 = (TextView) findViewById(R.id.text01);
        title01.setText(R.string.z11);
        TextView title02 = (TextView) findViewById(R.id.text02);
        title02.setText(R.string.z15);
        TextView title03 = (TextView) findViewById(R.id.text03);
        title03.setText(R.string.z23);
        TextView title04 = (TextView) findViewById(R.id.text04);
        title04.setText(R.string.z59);
        TextView title05 = (TextView) findViewById(R.id.text05);
        title05.setText(R.string.z38);
        TextView title06 = (TextView) findViewById(R.id.text06);
        title06.setText(R.string.z28);
        TextView title07 = (TextView) findViewById(R.id.text07);
        title07.setText(R.string.z102);
        TextView title08 = (TextView) findViewById(R.id.text08);
        title08.setText(R.string.z37);
        TextView title09 = (TextView) findViewById(R.id.text09);
        title09.setText(R.string.z89);
        TextView title10 = (TextView) findViewById(R.id.text10);
        title10.setText(R.string.z55);

        // Each gif is read whole from the assets into a byte array, handed to the view, and then
        // animated. An IOException is swallowed, so that row stays without an animation and the
        // rest of the screen still loads.
        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {}
        // Rows 2 to 10 repeat the pattern of row 1 with their own asset name, which has to match
        // the title set above for the same row.
        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z59.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z28.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("z89.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {}
        GifImageView gifImageView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {}

        // Every row shows the fixed text "40"; no timer on this screen reads or changes these
        // labels.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("40");

        // All fifteen rows are looked up; rows 1 to 10 get click listeners below and rows 11 to 15
        // are hidden.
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

        // Resolved once here and captured by the row listeners, which is why they are final
        // locals.
        final String titu01 = this.getString(R.string.z11);
        final String des01 = this.getString(R.string.Desc_z11);
        final String titu02 = this.getString(R.string.z15);
        final String des02 = this.getString(R.string.Desc_z15);
        final String titu03 = this.getString(R.string.z23);
        final String des03 = this.getString(R.string.Desc_z23);
        final String titu04 = this.getString(R.string.z59);
        final String des04 = this.getString(R.string.Desc_z59);
        final String titu05 = this.getString(R.string.z38);
        final String des05 = this.getString(R.string.Desc_z38);
        final String titu06 = this.getString(R.string.z28);
        final String des06 = this.getString(R.string.Desc_z28);
        final String titu07 = this.getString(R.string.z102);
        final String des07 = this.getString(R.string.Desc_z102);
        final String titu08 = this.getString(R.string.z37);
        final String des08 = this.getString(R.string.Desc_z37);
        final String titu09 = this.getString(R.string.z89);
        final String des09 = this.getString(R.string.Desc_z89);
        final String titu10 = this.getString(R.string.z55);
        final String des10 = this.getString(R.string.Desc_z55);

        // Setting both flags stops a running countdown on its next tick. Because the flags are
        // already set when onPause runs, resumeOnReturn stays false, so on return the user has to
        // press Continuar. Title, description, gif asset name and video id go to the detail screen
        // as extras under the keys titulo, desc, gif and video.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "diViHOkOZyg");
                startActivity(intent);
            }
        });
        // Same as row 1 for the second exercise. Rows 3 to 10 follow the same pattern, with only
        // the strings, the gif name and the video extra changing.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z59.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z89.gif");
                intent.putExtra("video", "io7QFa_4zgk");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });

        // GONE rather than INVISIBLE, so the unused rows of the shared layout take no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        // Contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so it drains from the opposite side. Progress is set to l / 100 on
        // each tick, so a 10000 ms start begins near 100, and 7350 ms left gives 73.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Inicializa el TTSManager
        ttsManager = new TTSManager();
        // Initialised with this activity before any phrase can be queued by the buttons or the
        // timer.
        ttsManager.init(this);

        // Boton cerrar Grande
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // isCanceled stops the countdown and keeps onFinish from opening the next exercise. The
        // screen then closes and the level screen opens in its place.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the timer stops on its next tick. Since the flag is
                // already true when onPause runs, the countdown does not restart on return.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        ImageView buttomMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogMenu builds and shows the dialog in its constructor, so the instance is
                // not kept. The countdown keeps running while the menu is open.
                new DialogMenu(Clase6Nivel2Entreno17.this);
            }
        });
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to settings pauses the timer until the user returns. Changes to "voz" or
                // "pito" are read from sharedPref on later uses, so they take effect without
                // restarting this screen.
                startActivity(new Intent(getApplication(),
                        UserSettingsActivity.class));
            }
        });

        //Para el sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Button Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Pressing Continuar while a timer runs replaces that timer with a new one built from the
        // current timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // Button Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para el sonido
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when "voz" is enabled; the flag below is set in either case.
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
                // Only the flag is set here. The timer itself stops on its next tick and leaves
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });
        // The launch intent goes to the inherited onNewIntent, because this class does not
        // override it.
        onNewIntent(getIntent());
    }

    /**
     * Null until the first start(). Each start() cancels the old timer and replaces it, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Inicia el contador
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Starts a fresh timer from timeRemaining, ticking every 100 ms. The flags are cleared
        // first so the new timer's ticks are not cancelled at once. The pause button never stops a
        // timer directly; the next tick sees isPaused or isCanceled, cancels it, and leaves
        // timeRemaining at the last value shown, so Continuar resumes from there.
        if (countDownTimer != null) countDownTimer.cancel();
        // Example: if pause is pressed when l is 6420, the screen shows "6", progress 64, and
        // timeRemaining is 6420; Continuar then builds a new 6420 ms timer.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long l) {
                // A paused or cancelled timer stops itself here.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and 999 ms shows "0".
                    textView.setText(String.valueOf(l / 1000));
                    textView2.setText("");// para que ponga vacio
                    progressBar.setProgress((int) (l / 100));
                    // This is the only place timeRemaining changes, so a stopped timer leaves the
                    // value from its last running tick.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // If a flag was set before the countdown ran out, nothing plays and the next
                // screen does not open.
                if (isPaused || isCanceled) return;
                //Para el sonido
                if (sharedPref.getBoolean("pito", true)) {
                    // Whistle only when "pito" is enabled, which is the default.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The phrase is the first row's title, the same string that heads the exercise
                    // list.
                    String phrase = getResources().getString(R.string.z11);
                    ttsManager.initQueue(phrase);
                }
                progressBar.setProgress(0);

                // siguiente ejercicio
                Intent intent = new Intent(Clase6Nivel2Entreno17.this, MainActivity1.class);
                startActivity(intent);
                // Called right after startActivity, so the change of screen has no transition
                // animation.
                overridePendingTransition(0, 0); // para q no se mueva la animacion
                // Closes this activity and those beneath it in the task with the same affinity, so
                // going back from the next screen does not return here.
                finishAffinity();
            }
        }.start();
        // Queued each time start() runs, including the automatic restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String phrase = getResources().getString(R.string.start2);
            ttsManager.initQueue(phrase);
        }

    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button. super.onBackPressed is not called, so finish() here is
        // what closes the screen before the level screen opens.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase6ActivityNivel_2.class);
        startActivity(intent);
    }

    /*-----------------------------------ADS-----------------------------------*/
    private void setUpBottomBanner() {
        // Builds one request that registers DEVICE_ID as a test device and loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                // @TODO: Quitar antes de volar
                .addTestDevice(DEVICE_ID)
                .build();

        // Carga el anuncio con los parametros
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so setting the listener after loadAd changes nothing on this
        // screen.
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
        // Guards the lifecycle call in case the banner was not assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only when onPause stopped a running countdown. The flag is cleared first, so
        // each return restarts the timer once, from timeRemaining.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown still running triggers an automatic resume. The pause button, the share
        // button and the exercise rows set a flag beforehand, so leaving through them keeps the
        // timer stopped. Opening settings does not set a flag, so that countdown restarts on
        // return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // Cancelled here directly instead of waiting for the next tick, and isPaused is set so
            // onFinish also returns early.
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
        // Cancelling here stops a destroyed screen from getting timer callbacks, such as onFinish
        // opening the next exercise.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*-----------------------------------Cuadro Dialogo-----------------------------------*/
    public class DialogMenu {
        /**
         * Declared as an inner class so its listeners can call the activity's startActivity; the
         * dialog is shown on the activity passed in as c.
         */
        DialogMenu(Context c) {
            final Dialog dialog = new Dialog(c);
            // Window features have to be requested before setContentView, so this line has to stay
            // above it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog, as well as buttonCerrar.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens a store listing through ACTION_VIEW, in whichever app handles the URL.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            // Opens a developer page in the store in the same way.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });
            // Shown last, after all three listeners are attached.
            dialog.show();
        }
    }

}
