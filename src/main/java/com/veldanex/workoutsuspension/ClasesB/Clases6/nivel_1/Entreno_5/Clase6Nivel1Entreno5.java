/*
 * Shows one workout's exercise list and a start countdown that leads into the first exercise.
 * onCreate fills fifteen rows with a name, a GIF from assets and a seconds label, and links each
 * row to the detail screen. The countdown does not start by itself; the continuar icon calls
 * start(), which runs a timer from timeRemaining (10 s at first). The timer updates the labels and
 * bar, and when it ends it plays the cues, opens MainActivity1 and clears the task. isPaused,
 * isCanceled and resumeOnReturn are shared by the buttons, the timer and the lifecycle: onPause
 * stops a running countdown and marks it for onResume to restart, while controls that set the
 * flags themselves leave it stopped until continuar is pressed.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno5 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown seconds, rewritten on every tick.
     */
    private TextView textView;
    /**
     * Second timer label. It shows the start string until the first tick clears it.
     */
    private TextView textView2;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Read by the running timer's onTick and by onPause; setting it stops the countdown while
     * keeping timeRemaining for a later resume.
     */
    private boolean isPaused = false;
    /**
     * Set when opening a detail row or closing. It stops the countdown like isPaused, and because
     * onPause checks it, it also prevents an automatic restart in onResume.
     */
    private boolean isCanceled = false;
    /**
     * Starting length of the countdown and, after each tick, the milliseconds left. start() always
     * builds its timer from this value, so a restart continues where the last tick stopped.
     */
    private long timeRemaining = 10 * 1000;// 10 sec.

    /**
     * Holds the voz and pito switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView textV1 = findViewById(R.id.titulo);
        textV1.setText(R.string.dia9);

        TextView textV2 = findViewById(R.id.desc);
        textV2.setText(R.string.Desc_clases_b_01);

        // Labels text01 to text15 take the exercise names in list order. The same order is kept
        // for the GIF views, the seconds labels and the detail extras below, so row N always
        // matches the same exercise.
        TextView textV3 = findViewById(R.id.text01);
        textV3.setText(R.string.trx_11);

        TextView textV4 = findViewById(R.id.text02);
        textV4.setText(R.string.trx_15);

        TextView textV5 = findViewById(R.id.text03);
        textV5.setText(R.string.trx_02);

        TextView textV6 = findViewById(R.id.text04);
        textV6.setText(R.string.trx_01);

        TextView textV7 = findViewById(R.id.text05);
        textV7.setText(R.string.trx_03);

        TextView textV8 = findViewById(R.id.text06);
        textV8.setText(R.string.trx_04);


        TextView textV9 = findViewById(R.id.text07);
        textV9.setText(R.string.trx_05);

        TextView textV10 = findViewById(R.id.text08);
        textV10.setText(R.string.trx_06);

        TextView textV11 = findViewById(R.id.text09);
        textV11.setText(R.string.trx_07);

        TextView textV12 = findViewById(R.id.text10);
        textV12.setText(R.string.trx_08);

        TextView textV13 = findViewById(R.id.text11);
        textV13.setText(R.string.trx_09);

        TextView textV14 = findViewById(R.id.text12);
        textV14.setText(R.string.trx_10);

        TextView textV15 = findViewById(R.id.text13);
        textV15.setText(R.string.trx_12);

        TextView textV16 = findViewById(R.id.text14);
        textV16.setText(R.string.trx_13);

        TextView textV17 = findViewById(R.id.text15);
        textV17.setText(R.string.trx_14);


        // Each GIF is read fully from assets into a byte array, given to its view and started. A
        // failed read skips only that one view.
        GifImageView gifImage01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("trx_11.gif");
            gifImage01.setBytes(IOUtils.toByteArray(inputStream));
            gifImage01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            gifImage02.setBytes(IOUtils.toByteArray(inputStream));
            gifImage02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_02.gif");
            gifImage03.setBytes(IOUtils.toByteArray(inputStream));
            gifImage03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_01.gif");
            gifImage04.setBytes(IOUtils.toByteArray(inputStream));
            gifImage04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImage05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            gifImage05.setBytes(IOUtils.toByteArray(inputStream));
            gifImage05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_04.gif");
            gifImage06.setBytes(IOUtils.toByteArray(inputStream));
            gifImage06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_05.gif");
            gifImage07.setBytes(IOUtils.toByteArray(inputStream));
            gifImage07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            gifImage08.setBytes(IOUtils.toByteArray(inputStream));
            gifImage08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("trx_07.gif");
            gifImage09.setBytes(IOUtils.toByteArray(inputStream));
            gifImage09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("trx_08.gif");
            gifImage10.setBytes(IOUtils.toByteArray(inputStream));
            gifImage10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("trx_09.gif");
            gifImage11.setBytes(IOUtils.toByteArray(inputStream));
            gifImage11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("trx_10.gif");
            gifImage12.setBytes(IOUtils.toByteArray(inputStream));
            gifImage12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("trx_12.gif");
            gifImage13.setBytes(IOUtils.toByteArray(inputStream));
            gifImage13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("trx_13.gif");
            gifImage14.setBytes(IOUtils.toByteArray(inputStream));
            gifImage14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImage15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("trx_14.gif");
            gifImage15.setBytes(IOUtils.toByteArray(inputStream));
            gifImage15.startAnimation();
        } catch (IOException ex) {
        }


        // Every row's seconds label gets the same fixed text, 40.
        TextView textS1 = findViewById(R.id.secs01);
        textS1.setText("40");

        TextView textS2 = findViewById(R.id.secs02);
        textS2.setText("40");

        TextView textS3 = findViewById(R.id.secs03);
        textS3.setText("40");

        TextView textS4 = findViewById(R.id.secs04);
        textS4.setText("40");

        TextView textS5 = findViewById(R.id.secs05);
        textS5.setText("40");

        TextView textS6 = findViewById(R.id.secs06);
        textS6.setText("40");

        TextView textS7 = findViewById(R.id.secs07);
        textS7.setText("40");

        TextView textS8 = findViewById(R.id.secs08);
        textS8.setText("40");

        TextView textS9 = findViewById(R.id.secs09);
        textS9.setText("40");

        TextView textS10 = findViewById(R.id.secs10);
        textS10.setText("40");

        TextView textS11 = findViewById(R.id.secs11);
        textS11.setText("40");

        TextView textS12 = findViewById(R.id.secs12);
        textS12.setText("40");

        TextView textS13 = findViewById(R.id.secs13);
        textS13.setText("40");

        TextView textS14 = findViewById(R.id.secs14);
        textS14.setText("40");

        TextView textS15 = findViewById(R.id.secs15);
        textS15.setText("40");


        // Row containers, matched by position to the strings and assets below.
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

        // Final locals captured by the row listeners below.
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);
        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_02);
        final String des03 = getString(R.string.trx_02);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_03);
        final String des05 = getString(R.string.trx_03);
        final String titu06 = getString(R.string.trx_04);
        final String des06 = getString(R.string.trx_04);
        final String titu07 = getString(R.string.trx_05);
        final String des07 = getString(R.string.trx_05);
        final String titu08 = getString(R.string.trx_06);
        final String des08 = getString(R.string.trx_06);
        final String titu09 = getString(R.string.trx_07);
        final String des09 = getString(R.string.trx_07);
        final String titu10 = getString(R.string.trx_08);
        final String des10 = getString(R.string.trx_08);
        final String titu11 = getString(R.string.trx_09);
        final String des11 = getString(R.string.trx_09);
        final String titu12 = getString(R.string.trx_10);
        final String des12 = getString(R.string.trx_10);
        final String titu13 = getString(R.string.trx_12);
        final String des13 = getString(R.string.trx_12);
        final String titu14 = getString(R.string.trx_13);
        final String des14 = getString(R.string.trx_13);
        final String titu15 = getString(R.string.trx_14);
        final String des15 = getString(R.string.trx_14);

        // Opening a detail sets both flags. A running countdown then cancels itself, and onPause,
        // seeing the flags already set, does not set resumeOnReturn. After returning, the user
        // presses continuar, which restarts from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                // The detail screen receives the extras titulo, desc, gif (asset name) and video.
                i.putExtra("titulo",titu01);
                i.putExtra("desc",des01);
                i.putExtra("gif", "trx_11.gif");
                i.putExtra("video", "Fk57kheTfgQ");
                startActivity(i);
            }
        });

        // Rows 02 to 15 repeat the first row's listener with their own strings, GIF asset and
        // video id.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu02);
                i.putExtra("desc",des02);
                i.putExtra("gif", "trx_15.gif");
                i.putExtra("video", "1vX7DHlMyOo");
                startActivity(i);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu03);
                i.putExtra("desc",des03);
                i.putExtra("gif", "trx_02.gif");
                i.putExtra("video", "S8EtXsz4uhk");
                startActivity(i);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu04);
                i.putExtra("desc",des04);
                i.putExtra("gif", "trx_01.gif");
                i.putExtra("video", "zo6UENcKIsg");
                startActivity(i);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu05);
                i.putExtra("desc",des05);
                i.putExtra("gif", "trx_03.gif");
                i.putExtra("video", "71elshiqis0");
                startActivity(i);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu06);
                i.putExtra("desc",des06);
                i.putExtra("gif", "trx_04.gif");
                i.putExtra("video", "YydaGr2-88o");
                startActivity(i);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu07);
                i.putExtra("desc",des07);
                i.putExtra("gif", "trx_05.gif");
                i.putExtra("video", "Le_HtGd7_SU");
                startActivity(i);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu08);
                i.putExtra("desc",des08);
                i.putExtra("gif", "trx_06.gif");
                i.putExtra("video", "k7OD8v9VTC8");
                startActivity(i);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu09);
                i.putExtra("desc",des09);
                i.putExtra("gif", "trx_07.gif");
                i.putExtra("video", "s-ImSgX1Fl4");
                startActivity(i);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu10);
                i.putExtra("desc",des10);
                i.putExtra("gif", "trx_08.gif");
                i.putExtra("video", "puC1GZkIyxA");
                startActivity(i);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu11);
                i.putExtra("desc",des11);
                i.putExtra("gif", "trx_09.gif");
                i.putExtra("video", "YzOvnvRDBLQ");
                startActivity(i);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu12);
                i.putExtra("desc",des12);
                i.putExtra("gif", "trx_10.gif");
                i.putExtra("video", "X4llxIUyG6s");
                startActivity(i);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu13);
                i.putExtra("desc",des13);
                i.putExtra("gif", "trx_12.gif");
                i.putExtra("video", "0ClPx1LCoBg");
                startActivity(i);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu14);
                i.putExtra("desc",des14);
                i.putExtra("gif", "trx_13.gif");
                i.putExtra("video", "q9oUsnOHtME");
                startActivity(i);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                i.putExtra("titulo",titu15);
                i.putExtra("desc",des15);
                i.putExtra("gif", "trx_14.gif");
                i.putExtra("video", "fb1c0VB7pAc");
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // ttsManager is ready before start() or the pause button can call initQueue, because
        // clicks arrive only after onCreate returns.
        ttsManager.init(this);

        final ImageView buttonC = findViewById(R.id.buttonClose);
        // isCanceled stops any running timer on its next tick and keeps onPause from scheduling a
        // restart; then this screen finishes and the level screen opens.
        buttonC .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);
                startActivity(intent);
            }
        });

        ImageView buttonS = findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets only isPaused. Since the flag is already true when onPause runs, returning
                // from the chooser does not restart the countdown.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonM = findViewById(R.id.buttonMenu);
        buttonM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogMenu shows it; the local variable is not used afterwards.
                DialogMenu dialogmenu = new DialogMenu(Clase6Nivel1Entreno5.this);
            }
        });

        ImageView buttonEdit = findViewById(R.id.buttonEditar);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening settings. As with share, the countdown stays stopped on
                // return until continuar is pressed.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are wired but before any of them can run.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonCo = findViewById(R.id.continuar);
        buttonCo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown starts only here or from onResume; onCreate never starts it.
                start();
            }
        });

        ImageView buttonP = findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the pause cue when voz is on, then sets isPaused; the timer keeps
                // timeRemaining from its last tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });


        onNewIntent(getIntent());

    }

    /**
     * The one active timer. It is null until start() first runs, which is why onPause and
     * onDestroy check it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a fresh timer from timeRemaining. A timer still running is
     * cancelled first, so only one counts down.
     */
    private void start() {

        // The flags are cleared before the new timer exists; otherwise its first tick would see a
        // stale flag and cancel it at once.
        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) countDownTimer.cancel();
        // Counts from timeRemaining: 10000 ms the first time, or for example 6300 if the last tick
        // before a pause reported 6300.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or closing does not stop the timer directly; the timer only checks the
                // flags here, so it runs until its next tick (up to 100 ms) before cancelling
                // itself. onPause, onDestroy and start() cancel it directly.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division floors the seconds, so 9999 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Clears the start prompt once the countdown is really running.
                    textView2.setText("");
                    // Progress is millis / 100, so 10000 ms gives 100 and 6300 gives 63. After a
                    // resume the bar continues from the same point.
                    progressBar.setProgress((int)(millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // A pause or close that lands after the last tick keeps the screen from moving on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue names trx_11, the first exercise in this list.
                    String voz = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase6Nivel1Entreno5.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Runs after startActivity. finishAffinity removes this screen and those below it
                // in the task that share its affinity, so Back from MainActivity1 does not return
                // here.
                finishAffinity();
            }
        }.start();
        // The start cue is queued after the timer starts, so it is spoken on every call to
        // start(), including automatic restarts from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.start2);
            ttsManager.initQueue(voz);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close icon: it cancels, finishes and opens the level screen.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this,Clase6ActivityNivel_1.class);
        startActivity(intent);
    }

    private void setUpBottomBanner() {
        // The ad request registers DEVICE_ID as a test device; the listener's callbacks below do
        // nothing.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(Clase6Nivel1Entreno5.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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

        // Restarts the countdown that onPause interrupted. The flag is cleared first, so only this
        // one onResume restarts it.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is really running is stopped here. For example, if the screen
        // turns off with about 4200 ms left, the timer is cancelled and timeRemaining keeps about
        // 4200, so onResume calls start() from there. If a button had already set isPaused or
        // isCanceled, resumeOnReturn stays false.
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
        // Stops the timer so its callbacks end once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing it shows an untitled dialog on a transparent window. The close icon dismisses
     * it, while the two buttons open store pages through ACTION_VIEW and leave the dialog open.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonC = dialog2.findViewById(R.id.buttonCerrar);
            Button buttonP = dialog2.findViewById(R.id.buttonPro);
            Button buttonA = dialog2.findViewById(R.id.buttonOtherApps);

            buttonC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog2.dismiss();
                }
            });
            buttonP.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hands the URI to whichever app handles ACTION_VIEW for it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            buttonA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });


            // show() runs last, after all three listeners are attached.
            dialog2.show();

        }
    }

}
