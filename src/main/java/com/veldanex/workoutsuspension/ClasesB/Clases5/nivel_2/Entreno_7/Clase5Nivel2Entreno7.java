/*
 * Builds one training day's preview screen and a short countdown that, when it runs out
 * uninterrupted, hands over to the workout screen. onCreate does all the setup in one pass: it
 * fills the header and ten exercise rows, loads a GIF per row, hides the spare rows, starts the ad
 * banner and speech helper, and wires every button. A timer object is created only in start(). The
 * click listeners and lifecycle callbacks stop the countdown only by setting flags or cancelling
 * the held timer. Progress survives between runs in timeRemaining, so pausing and continuing picks
 * up where the last tick left off.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pre-workout countdown screen for one training day. It lists ten exercises with their GIFs and
 * fixed times, and counts down before opening MainActivity1. The timer is driven by the isPaused
 * and isCanceled flags plus timeRemaining, and start(), onPause and onDestroy cancel the held timer
 * directly.
 */
public class Clase5Nivel2Entreno7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * textView shows whole seconds left; textView2 shows the start prompt until the first tick
     * clears it.
     */
    private TextView textView, textView2;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused marks a stop that keeps the countdown resumable, and isCanceled marks leaving the
     * screen. Either one makes onTick cancel the timer and makes onFinish return without launching
     * anything.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10 s. Only onTick overwrites it and nothing resets
     * it, so a countdown paused at 6.3 s resumes from 6300 ms on the next start().
     */
    private long timeRemaining = 10000L;
    /**
     * Assigned in onCreate before any listener or timer can read it. The keys 'voz' and 'pito' are
     * read with a default of true, so an unset preference means on.
     */
    private SharedPreferences sharedPref;
    /**
     * Bottom ad banner, forwarded resume, pause and destroy along with the activity.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle stateInstance) {
        super.onCreate(stateInstance);
        // Locking portrait keeps rotation from recreating the activity, which would give a fresh
        // instance with timeRemaining back at 10 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(R.string.dia13);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_17);
        //Ejercicios
        TextView text01 = (TextView) findViewById(R.id.text01);
        // Rows, GIF assets and detail listeners use the same exercise order and resources. When an
        // exercise changes, its label, GIF file and listener extras must change together.
        text01.setText(R.string.trx_11);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.trx_07);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.trx_03);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.trx_18);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.trx_13);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.trx_12);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.trx_21);
        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.trx_14);
        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.trx_22);
        //****************** GIF ******************
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF is read fully into memory from assets and handed to its view. An IOException is
        // swallowed, so a missing asset leaves only that view blank, and loading continues with
        // the next one.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        byte[] bytes2 = null;
        try {
            bytes2 = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes2);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        byte[] bytes3 = null;
        try {
            bytes3 = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif03.setBytes(bytes3);
            gif03.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        byte[] bytes4 = null;
        try {
            bytes4 = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif04.setBytes(bytes4);
            gif04.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        byte[] bytes5 = null;
        try {
            bytes5 = IOUtils.toByteArray(getAssets().open("trx_18.gif"));
            gif05.setBytes(bytes5);
            gif05.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        byte[] bytes6 = null;
        try {
            bytes6 = IOUtils.toByteArray(getAssets().open("trx_13.gif"));
            gif06.setBytes(bytes6);
            gif06.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        byte[] bytes7 = null;
        try {
            bytes7 = IOUtils.toByteArray(getAssets().open("trx_12.gif"));
            gif07.setBytes(bytes7);
            gif07.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        byte[] bytes8 = null;
        try {
            bytes8 = IOUtils.toByteArray(getAssets().open("trx_21.gif"));
            gif08.setBytes(bytes8);
            gif08.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        byte[] bytes9 = null;
        try {
            bytes9 = IOUtils.toByteArray(getAssets().open("trx_14.gif"));
            gif09.setBytes(bytes9);
            gif09.startAnimation();
        }catch (IOException e) {
        }
        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        byte[] bytes10 = null;
        try {
            bytes10 = IOUtils.toByteArray(getAssets().open("trx_22.gif"));
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        }catch (IOException e) {
        }
        //****************** SERIES Y REPETICIONES ******************
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        // The per-exercise seconds are literal text, unrelated to the countdown length, so
        // changing them alters only what is displayed.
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
        //****************** DETALLE DE CADA EJERCICIO ******************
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

        // Final locals let the anonymous listeners below capture them. Each title and description
        // pair is read from the same string resource.
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);
        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_07);
        final String des03 = getString(R.string.trx_07);
        final String titu04 = getString(R.string.trx_03);
        final String des04 = getString(R.string.trx_03);
        final String titu05 = getString(R.string.trx_18);
        final String des05 = getString(R.string.trx_18);
        final String titu06 = getString(R.string.trx_13);
        final String des06 = getString(R.string.trx_13);
        final String titu07 = getString(R.string.trx_12);
        final String des07 = getString(R.string.trx_12);
        final String titu08 = getString(R.string.trx_21);
        final String des08 = getString(R.string.trx_21);
        final String titu09 = getString(R.string.trx_14);
        final String des09 = getString(R.string.trx_14);
        final String titu10 = getString(R.string.trx_22);
        final String des10 = getString(R.string.trx_22);

        // Each row listener sets both flags before opening the detail screen, so the countdown
        // stops on its next tick. Because the flags are already set, onPause will not arm an
        // automatic restart. On return, the user continues with the continue button from the saved
        // timeRemaining. The extras carry the title, description, GIF asset name and a video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_21.gif");
                intent.putExtra("video", "WNcOTAtM6n4");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_14.gif");
                intent.putExtra("video", "fb1c0VB7pAc");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_22.gif");
                intent.putExtra("video", "llKOsz8iqDg");
                startActivity(intent);
            }
        });
        //****************** ELIMINAR ESPACIOS NO UTILIZADOS ******************
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The field must be set before setUpBottomBanner runs, since that method loads the ad into
        // it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar half a turn draws its fill from the opposite end, so the shrinking
        // progress empties toward the other side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        textView2 = (TextView)findViewById(R.id.timer2);
        // This prompt stays until the first unstopped tick replaces it with an empty string.
        textView2.setText(R.string.start);
        // Initialised before any button or timer callback can hand it text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView revenir = (ImageView) findViewById(R.id.buttonClose);
        revenir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Sets only isCanceled, which is enough for the tick check to stop a running
                // timer. onPause then sees the flag and skips arming a restart, so the finished
                // activity is never restarted.
                isCanceled = true;
                finish();
                Intent myIntent = new Intent(getApplicationContext(), Clase5ActivityNivel_2.class);
                startActivity(myIntent);
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Sets only isPaused, so the countdown stops and stays stopped after the share
                // sheet closes until continue is pressed.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView menu = (ImageView) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            // The dialog shows itself from the constructor, and the created object is not kept.
            public void onClick(View arg0) { new Clase5Nivel2Entreno7.DialogMenu(Clase5Nivel2Entreno7.this); }
        });
        ImageView share3 = (ImageView) findViewById(R.id.buttonEditar);
        share3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens settings without touching the flags; onPause stops a running countdown and
                // onResume resumes it. The "voz" and "pito" values are reread each time they are
                // checked.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Read after view setup so the pause listener and start() can use it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView imageButton = (ImageView) findViewById(R.id.continuar);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same button starts and resumes, because start() always runs from whatever
                // timeRemaining holds.
                start();
            }
        });
        ImageView imageButton2 = (ImageView) findViewById(R.id.pausa);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause announcement depends on 'voz', but the pause itself always happens
                // through isPaused. The running timer acts on that flag at its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    //****************** TEMPORIZADOR ******************
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or restarts the countdown from timeRemaining. Both flags are cleared first because
     * onTick and onFinish stop on either one. The held timer is cancelled so two never run at
     * once. For example, after a pause at 6.3 s, the new timer runs for 6300 ms with a 100 ms
     * interval. The start announcement is queued after the timer starts, only when 'voz' is on.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Stopping by button works by polling. Pause, the exercise rows and the close
                // button only set a flag, and the running timer cancels itself on its next tick, up
                // to 100 ms later.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated: 6999 ms shows 6 and 999 ms shows 0. The bar gets one
                    // unit per 100 ms, so 10000 ms gives 100 and 7350 ms gives 73.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // A timer still running is cancelled first, so only one counts down.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Without this guard, a pause or exit requested after the last tick would still
                // launch the workout.
                if (isPaused || isCanceled) return;
                // The whistle follows 'pito' and the speech follows 'voz', both on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise, read from the same resource as the first row's
                    // label.
                    String trx_11 = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(trx_11);
                }
                progressBar.setProgress(0);
                // Opens the workout screen with the transition animation disabled. finishAffinity
                // then finishes this activity and those below it in the task with the same
                // affinity, so back from the workout does not lead here.
                Intent intent = new Intent(Clase5Nivel2Entreno7.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }
    }

    //****************** BOTON REGRESAR ******************
    @Override
    public void onBackPressed() {
        // Same exit as the close button: mark canceled so a live timer stops, finish, and open the
        // level list explicitly rather than relying on the back stack.
        isCanceled = true;
        finish();
        Intent myIntent = new Intent(this, Clase5ActivityNivel_2.class);
        startActivity(myIntent);
    }

    //****************** BANNERS ******************
    private void setUpBottomBanner() {
        // Builds one request with DEVICE_ID as a test device and loads it. Both listener callbacks
        // are empty, so a loaded or closed ad changes nothing on this screen.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked in every lifecycle method that touches it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The restart flag is cleared before start() so a later resume does not restart twice.
        // start() also clears the isPaused that onPause set.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown with both flags clear is treated as running. If the user already paused
        // or left, nothing is armed for onResume. Cancelling directly stops it at once instead of
        // at the next tick, and timeRemaining keeps the last tick's value.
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
        // Cancels any held timer so no further tick or finish callback reaches this destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //****************** DIALOGES ******************
    public class DialogMenu {
        /**
         * A non-static inner class, so its listeners can call the activity's startActivity. The
         * dialog has no title and can be cancelled with back. Its window background is colour 0,
         * fully transparent, so only the custom layout is visible.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the countdown flags are not touched.
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both link buttons open a web address through ACTION_VIEW without dismissing
                    // the dialog, so it is still there when the user returns.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent2);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent3 = new Intent(Intent.ACTION_VIEW);
                    intent3.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent3);
                }
            });
            dialog.show();
        }
    }
}
