/*
 * Shows one day of a training plan and runs a countdown that leads to the first workout screen.
 * The screen fills a shared exercise-list layout with ten titled, animated rows and shows an ad
 * banner. onCreate wires every view and button. start() builds a CountDownTimer from
 * timeRemaining, and its onTick and onFinish read the isPaused and isCanceled flags that the
 * buttons, back press and lifecycle methods set. A pause keeps the leftover milliseconds in
 * timeRemaining, so the next start() continues from there, while onPause and onResume stop and
 * restart a running count through resumeOnReturn. Voice prompts and the whistle depend on the
 * "voz" and "pito" preferences, both read with a default of true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields below are shared by onCreate's click listeners, the timer callbacks and the lifecycle
 * methods, so they must be set up in onCreate before any of those can run.
 */
public class Clase5Nivel1Entreno7 extends AppCompatActivity {

    /**
     * Identifier passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //CUENTA ATRAS NUMEROS
    private TextView textView;
    /**
     * textView shows whole seconds left, while textView2 holds the start prompt until the first
     * tick clears it.
     */
    private TextView textView2;

    /**
     * Set by the pause button, the share button, the exercise rows and onPause. When it is true, a
     * running timer cancels itself on its next tick and onFinish returns early, and only start()
     * sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back press and the exercise rows. The timer callbacks treat it
     * exactly like isPaused, and start() resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10000. onTick overwrites it on each running tick,
     * so after a pause start() continues from the last value: a pause seen when the count is at
     * 6300 ms leads to a new 6300 ms count rather than a fresh 10 s.
     */
    private long timeRemaining = 10000;

    //BARRA PROGRESO
    private ProgressBar progressBar;

    //VOZ
    private TTSManager ttsManager = null;

    //BANNERS
    private AdView mBottomBanner;

    /**
     * Default preferences whose "voz" and "pito" keys gate the ttsManager calls and the whistle.
     * It is assigned in onCreate before any listener that reads it can fire.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SOLO IRÁ VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout holds fifteen exercise rows, layoutEjer01 to layoutEjer15; this day fills ten
        // and hides the other five further down.
        setContentView(R.layout.activity_clase);

        //XML DATOS
        int img = R.drawable.clases_b_05;
        int titu = R.string.dia13;
        int desc = R.string.Desc_clases_b_17;
        // Seconds figure shown in every row's secs label; it is display text only and does not set
        // the countdown, which runs from timeRemaining.
        int secs = 35;

        // Each string id here labels the row with the same number. Matching ids appear again for
        // the detail titles, and matching asset names for the GIFs and detail extras, so changing
        // an exercise means editing all of them together.
        int texto01 = R.string.trx_11;
        int texto02 = R.string.trx_15;
        int texto03 = R.string.trx_07;
        int texto04 = R.string.trx_03;
        int texto05 = R.string.trx_18;
        int texto06 = R.string.trx_13;
        int texto07 = R.string.trx_12;
        int texto08 = R.string.trx_21;
        int texto09 = R.string.trx_14;
        int texto10 = R.string.trx_22;

        // IMAGEN DETALLE
        ((ImageView) findViewById(R.id.image)).setImageResource(img);

        // TITULO
        ((TextView) findViewById(R.id.titulo)).setText(titu);
        ((TextView) findViewById(R.id.desc)).setText(desc);

        //TEXTO LISTA
        ((TextView) findViewById(R.id.text01)).setText(texto01);
        ((TextView) findViewById(R.id.text02)).setText(texto02);
        ((TextView) findViewById(R.id.text03)).setText(texto03);
        ((TextView) findViewById(R.id.text04)).setText(texto04);
        ((TextView) findViewById(R.id.text05)).setText(texto05);
        ((TextView) findViewById(R.id.text06)).setText(texto06);
        ((TextView) findViewById(R.id.text07)).setText(texto07);
        ((TextView) findViewById(R.id.text08)).setText(texto08);
        ((TextView) findViewById(R.id.text09)).setText(texto09);
        ((TextView) findViewById(R.id.text10)).setText(texto10);

        //IMAGEN LISTA
        GifImageView gifView01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF is read fully from assets into a byte array and handed to its GifImageView
        // before the animation starts. Every row has its own try block, so a failing asset leaves
        // only that view blank and the other rows still load.
        try {
            InputStream inputStream01 = this.getAssets().open("trx_11.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gifView01.setBytes(bytes01);
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = this.getAssets().open("trx_15.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gifView02.setBytes(bytes02);
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = this.getAssets().open("trx_07.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gifView03.setBytes(bytes03);
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = this.getAssets().open("trx_03.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gifView04.setBytes(bytes04);
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = this.getAssets().open("trx_18.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gifView05.setBytes(bytes05);
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = this.getAssets().open("trx_13.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gifView06.setBytes(bytes06);
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = this.getAssets().open("trx_12.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gifView07.setBytes(bytes07);
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = this.getAssets().open("trx_21.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gifView08.setBytes(bytes08);
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream09 = this.getAssets().open("trx_14.gif");
            byte[] bytes09 = IOUtils.toByteArray(inputStream09);
            gifView09.setBytes(bytes09);
            gifView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            InputStream inputStream10 = this.getAssets().open("trx_22.gif");
            byte[] bytes10 = IOUtils.toByteArray(inputStream10);
            gifView10.setBytes(bytes10);
            gifView10.startAnimation();
        } catch (IOException ignored) {
        }

        ((TextView) findViewById(R.id.secs01)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs02)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs03)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs04)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs05)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs06)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs07)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs08)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs09)).setText(String.valueOf(secs));
        ((TextView) findViewById(R.id.secs10)).setText(String.valueOf(secs));

        // All fifteen row containers are looked up, including the five unused ones, so that rows
        // 11 to 15 can be hidden later.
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

        //GUARDAR TITULO
        final int titu01 = R.string.trx_11;
        // Titles are resolved to strings here so that the click listeners can capture them as
        // final locals.
        final String titulo01 = getString(titu01);

        final int titu02 = R.string.trx_15;
        final String titulo02 = getString(titu02);

        final int titu03 = R.string.trx_07;
        final String titulo03 = getString(titu03);

        final int titu04 = R.string.trx_03;
        final String titulo04 = getString(titu04);

        final int titu05 = R.string.trx_18;
        final String titulo05 = getString(titu05);

        final int titu06 = R.string.trx_13;
        final String titulo06 = getString(titu06);

        final int titu07 = R.string.trx_12;
        final String titulo07 = getString(titu07);

        final int titu08 = R.string.trx_21;
        final String titulo08 = getString(titu08);

        final int titu09 = R.string.trx_14;
        final String titulo09 = getString(titu09);

        final int titu10 = R.string.trx_22;
        final String titulo10 = getString(titu10);

        //GUARDAR DESCRIPCION
        final int desc01 = R.string.trx_11;
        final String descripcion01 = getString(desc01);

        final int desc02 = R.string.trx_15;
        final String descripcion02 = getString(desc02);

        final int desc03 = R.string.trx_07;
        final String descripcion03 = getString(desc03);

        final int desc04 = R.string.trx_03;
        final String descripcion04 = getString(desc04);

        final int desc05 = R.string.trx_18;
        final String descripcion05 = getString(desc05);

        final int desc06 = R.string.trx_13;
        final String descripcion06 = getString(desc06);

        final int desc07 = R.string.trx_12;
        final String descripcion07 = getString(desc07);

        final int desc08 = R.string.trx_21;
        final String descripcion08 = getString(desc08);

        final int desc09 = R.string.trx_14;
        final String descripcion09 = getString(desc09);

        final int desc10 = R.string.trx_22;
        final String descripcion10 = getString(desc10);

        //LISTA
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo01);
                intent.putExtra("desc", descripcion01);
                // The detail screen receives the same asset file name that was loaded into this
                // row's view, plus a video identifier string.
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo02);
                intent.putExtra("desc", descripcion02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo03);
                intent.putExtra("desc", descripcion03);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo04);
                intent.putExtra("desc", descripcion04);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo05);
                intent.putExtra("desc", descripcion05);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo06);
                intent.putExtra("desc", descripcion06);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo07);
                intent.putExtra("desc", descripcion07);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo08);
                intent.putExtra("desc", descripcion08);
                intent.putExtra("gif", "trx_21.gif");
                intent.putExtra("video", "WNcOTAtM6n4");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo09);
                intent.putExtra("desc", descripcion09);
                intent.putExtra("gif", "trx_14.gif");
                intent.putExtra("video", "fb1c0VB7pAc");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo10);
                intent.putExtra("desc", descripcion10);
                intent.putExtra("gif", "trx_22.gif");
                intent.putExtra("video", "llKOsz8iqDg");
                startActivity(intent);
            }
        });

        // Rows past the tenth are not used by this day, and GONE removes them from the layout so
        // they take no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //BANNER INFERIOR
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner request is loaded as soon as the view is found; the banner is then paused,
        // resumed and destroyed from the lifecycle methods below.
        setUpBottomBanner();

        //RELOJ
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills, and onTick drives
        // it down from the remaining time.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // The start prompt stays visible until the first tick writes an empty string here.
        textView2.setText(R.string.start);

        //VOZ
        ttsManager = new TTSManager();
        // Initialised here, before any listener or timer callback can queue speech through it.
        ttsManager.init(this);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Sets isCanceled so that a running timer stops on its next tick, then closes this
            // screen and opens the level list.
            public void onClick(View view) {
                isCanceled = true;
                finish();
                Intent openMainActivity = new Intent(getApplicationContext(), Clase5ActivityNivel_1.class);
                startActivity(openMainActivity);
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the tick cancels the timer and onPause does not mark it
                // for auto-resume; the user restarts it with the continue button.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView menu = (ImageView) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogMenu builds and shows the dialog at once; the object is not
                // kept.
                DialogMenu dialogoMenu = new DialogMenu(Clase5Nivel1Entreno7.this);
            }
        });

        ImageView editar = (ImageView) findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sets no flag. If the countdown is running, onPause cancels it and
                // sets resumeOnReturn, and coming back from the settings screen restarts it in
                // onResume.
                Intent i = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView siguiente = (ImageView) findViewById(R.id.continuar);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts or resumes the countdown from whatever timeRemaining holds.
                start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause prompt is queued only when "voz" is true. The flag then stops the
                // timer on its next tick, and timeRemaining keeps the last value it wrote.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent through onNewIntent, which this class does not override.
        onNewIntent(getIntent());
    }

    //CUENTA ATRAS
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Builds a fresh timer from timeRemaining with a tick interval of 100 ms. Both flags are
     * cleared first, because a true flag left over from a pause would make the first tick cancel
     * the new timer at once. Any earlier timer is cancelled so that two timers never write
     * timeRemaining and the views together.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onFinish() {
                // A count that reaches zero after a pause or cancel was requested does nothing, so
                // no whistle, speech or navigation follows a stop.
                if (isPaused || isCanceled) return;
                // The whistle plays only when "pito" is true, which is also the default when the
                // key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the trx_11 string, which is also the first row's title.
                    String texto = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(texto);
                }
                // Resets the bar and opens the next screen with no transition animation.
                // finishAffinity then finishes this activity along with the activities below it
                // that share its affinity.
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Clase5Nivel1Entreno7.this, MainActivity1.class);
                startActivity(siguiente);
                Clase5Nivel1Entreno7.this.overridePendingTransition(0, 0);
                finishAffinity();
            }

            @Override
            public void onTick(long x) {
                // Pause and cancel are seen on the next tick and at the start of onFinish, so up to
                // 100 ms can pass after the flag is set. cancel() stops this timer, but
                // timeRemaining keeps the last value written below.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Worked example: with x = 4567 the label shows 4 through integer division and
                    // the bar is set to 45. A first tick near 10000 ms gives about 100.
                    textView.setText(String.valueOf(x / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int) (x / 100));
                    // Written only while the count is running, so timeRemaining holds the last
                    // value the screen displayed, and start() picks that value up after a pause.
                    timeRemaining = x;
                }
            }
        }.start();

        // Queued after the timer is created, every time start() runs, including restarts from
        // onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.start2);
            ttsManager.initQueue(texto);
        }
    }

    @Override
    public void onBackPressed() {
        // Like the close button, this sets isCanceled so that any pending tick cancels the timer,
        // then leaves for the level list.
        isCanceled = true;
        finish();
        Intent openMainActivity = new Intent(this, Clase5ActivityNivel_1.class);
        this.startActivity(openMainActivity);
    }

    /**
     * Builds an ad request that lists DEVICE_ID as a test device, loads it, and then attaches a
     * listener whose two callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Only a countdown that onPause interrupted is restarted; one paused by the user or
        // cancelled stays stopped. The flag is cleared before start() so that a later resume does
        // not restart the count a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only when a timer exists and no flag is set, meaning the count is running. Setting
        // isPaused makes any tick still queued cancel as well, and resumeOnReturn tells onResume
        // to call start() again.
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
        // Cancelling here keeps timer callbacks from writing to the views or starting
        // MainActivity1 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources.
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner non-static class, so its button listeners can call the enclosing activity's
     * startActivity.
     */
    public class DialogMenu {

        /**
         * Builds a cancelable dialog with no title and a transparent window background, so only
         * the layout's own drawing shows. It then wires the three buttons and shows the dialog.
         */
        DialogMenu(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView closeDialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button pro = (Button) dialog.findViewById(R.id.buttonPro);
            Button others = (Button) dialog.findViewById(R.id.buttonOtherApps);

            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; none of the menu buttons touch the countdown.
                    dialog.dismiss();
                }
            });

            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a listing page through ACTION_VIEW without dismissing the dialog, so
                    // the dialog is still there when the user returns.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            others.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a developer listing page through ACTION_VIEW, also leaving the dialog
                    // open.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
