/*
 * Shows the introduction screen of a workout: eight exercise rows, each with a title, a GIF from
 * the assets and a 20-second label, plus a 10-second starting countdown that opens the first
 * exercise screen, MainActivity1, when it runs out. Tapping a row opens DetailActivityClases for
 * that exercise, and the close, back, share and settings buttons either leave or pause. The
 * countdown only begins when continuar calls start(), which builds a fresh timer from
 * timeRemaining; pausing works by setting isPaused or isCanceled, which the running timer checks
 * on each tick. onPause and onResume work as a pair through resumeOnReturn, so a countdown
 * interrupted by leaving the screen starts again from where it stopped.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel2Entreno3 extends AppCompatActivity {

    /**
     * textView shows whole seconds left; textView2 holds the start prompt until the first tick
     * blanks it.
     */
    private TextView textView, textView2;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Raised by pausa, share, settings, the rows and onPause; start() clears it, and the timer
     * cancels itself on the first tick that sees it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;
    /**
     * Raised when leaving through a row, close or back; ticks and onFinish treat it like isPaused,
     * and it also keeps onPause from arming resumeOnReturn.
     */
    private boolean isCanceled = false;
    /**
     * Each running tick overwrites this, so start() after a pause continues from the last tick;
     * the progress scale in start() fits this 10000 ms start.
     */
    private long timeRemaining = 10000; // 1 min = 60000, 45 seg = 45000
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_tabata);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia5);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_18);
        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_06);

        // Each row loads its GIF the same way: the whole asset is read into a byte array for
        // GifImageView, and an asset that can't be opened leaves that view without animation.
        GifImageView gifImage_01 = findViewById(R.id.gif01);
        try {InputStream inputStream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_01.setBytes(bytes);
            gifImage_01.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_02 = findViewById(R.id.gif02);
        try {InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_02.setBytes(bytes);
            gifImage_02.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_03 = findViewById(R.id.gif03);
        try {InputStream inputStream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_03.setBytes(bytes);
            gifImage_03.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_04 = findViewById(R.id.gif04);
        try {InputStream inputStream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_04.setBytes(bytes);
            gifImage_04.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_05 = findViewById(R.id.gif05);
        try {InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_05.setBytes(bytes);
            gifImage_05.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_06 = findViewById(R.id.gif06);
        try {InputStream inputStream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_06.setBytes(bytes);
            gifImage_06.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_07 = findViewById(R.id.gif07);
        try {InputStream inputStream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_07.setBytes(bytes);
            gifImage_07.startAnimation();} catch (IOException ex) {}

        GifImageView gifImage_08 = findViewById(R.id.gif08);
        try {InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImage_08.setBytes(bytes);
            gifImage_08.startAnimation();} catch (IOException ex) {}

        ((TextView) findViewById(R.id.secs01)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs02)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs03)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs04)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs05)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs06)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs07)).setText("20"); // seg
        ((TextView) findViewById(R.id.secs08)).setText("20"); // seg

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        // Final copies captured by the row listeners below.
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

        // Opening a detail screen raises both flags, so a running countdown stops on its next tick
        // and onPause does not arm an automatic restart; after coming back the user resumes with
        // continuar from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "trx_11.gif");
                i.putExtra("video", "Fk57kheTfgQ");
                startActivity(i);
            }
        });
        // Same as the first row, with this exercise's title, GIF and video ID.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "trx_15.gif");
                i.putExtra("video", "1vX7DHlMyOo");
                startActivity(i);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "trx_02.gif");
                i.putExtra("video", "S8EtXsz4uhk");
                startActivity(i);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "trx_01.gif");
                i.putExtra("video", "zo6UENcKIsg");
                startActivity(i);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "trx_03.gif");
                i.putExtra("video", "71elshiqis0");
                startActivity(i);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "trx_04.gif");
                i.putExtra("video", "YydaGr2-88o");
                startActivity(i);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "trx_05.gif");
                i.putExtra("video", "Le_HtGd7_SU");
                startActivity(i);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "trx_06.gif");
                i.putExtra("video", "k7OD8v9VTC8");
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // contador regresivo
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // TTSManager is set up before any click can reach start(), which queues speech.
        ttsManager.init(this);

        ImageView buttonClose = findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops a running countdown before the level screen
                // Clase5ActivityNivel_2 is opened.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_2.class);
                startActivity(intent);
            }
        });
        ImageView buttonShare = findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set, so the countdown halts and onPause finds it already paused
                // and won't restart it on return.
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");// app url in playstore
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView buttonMenu = findViewById (R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu does not pause the countdown; if one of its buttons moves the app off
                // this screen, onPause stops a running timer and onResume restarts it.
                DialogMenu cdd=new DialogMenu(Clase5Nivel2Entreno3.this);
            }
        });
        ImageView buttonEditar = findViewById (R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paused before opening settings, so on return the countdown waits for continuar.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Read after the listeners are attached but before any of them can run; start() and pausa
        // depend on it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing continuar always calls start(), even mid-count; start() cancels the
                // running timer, builds a new one from timeRemaining and speaks the start cue
                // again.
                start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The voice cue plays only when "voz" is on, which it is when unset; the timer
                // itself stops on its next tick.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Restarts the countdown from timeRemaining: clears both flags, cancels any earlier timer,
     * starts a new one ticking every 100 ms, then speaks the start cue.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        long m = timeRemaining;
        // Without this cancel, a timer that had not yet seen a pause would keep running beside the
        // new one, since the flags were just cleared.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(m, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 9950 ms shows 9.
                    textView.setText("" + millisUntilFinished/1000);
                    textView2.setText("");

                    // Tenths of a second left become the progress value: 10000 ms gives 100 and
                    // 4300 ms gives 43, so the bar runs from 100 to 0 for the default start.
                    long timeLeft = millisUntilFinished/100;
                    int time = (int) timeLeft;
                    progressBar.setProgress(time);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or cancelled countdown must not move on to the exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise, the same string shown in the first row.
                    String text = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase5Nivel2Entreno3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it that share its
                // affinity, after MainActivity1 has been started.
                finishAffinity();
            }
        }.start();

        // Spoken after the timer starts, on every call, including the automatic restart from
        // onResume.
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves to Clase5ActivityNivel_2 instead of only finishing; isCanceled stops any
        // running countdown first.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase5ActivityNivel_2.class);
        startActivity(intent);
    }

    private void setUpBottomBanner() {
        // Ad request with a test device ID; the listener callbacks are empty, so ad events change
        // nothing on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {public void onAdLoaded() {} public void onAdClosed() {} });
    }

    /**
     * Menu dialog with a close button and two buttons that open store pages through ACTION_VIEW;
     * the dialog stays open when those are used.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonPro = dialog.findViewById(R.id.buttonPro);
            Button mButtonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mButtonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            mButtonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }

        // Only onPause sets this, and only when it stopped a running countdown; it is cleared
        // before start() so one pause leads to one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a countdown that is actually running: the timer must exist and neither flag
        // may be set, so a countdown the user paused, or one never started, stays as it is on
        // return. The timer is cancelled at once instead of on its next tick, and timeRemaining
        // keeps the last tick's value, at most 100 ms old.
        if (timer != null && !isPaused && !isCanceled) {
            timer.cancel();
            // isPaused is raised too, so a second onPause without a resume in between doesn't act
            // again.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or onFinish runs after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }
}
