/*
 * Shows a training session of ten exercises, each with a name, an animated GIF read from assets
 * and a label of 40, and runs a 10-second countdown that then opens MainActivity1. The countdown
 * state lives in isPaused, isCanceled and timeRemaining, which the start and pause buttons, the
 * row clicks, the close and back paths and the lifecycle callbacks all read or write. start()
 * builds a fresh timer from timeRemaining, and each tick stores the time left. A pause or cancel
 * flag makes the next tick stop the timer, so a later start() resumes from where it stopped. When
 * the countdown ends unpaused, the activity plays cues chosen in the saved preferences and moves
 * on to MainActivity1, clearing this task; a bottom banner ad and a menu dialog complete the
 * screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The flags and timeRemaining below are shared between start(), its timer callbacks, the click
 * listeners and the lifecycle methods.
 */
public class Clase6Nivel2Entreno9 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Handed to addTestDevice in setUpBottomBanner, so the matching device is marked as a test
     * device in the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * True when the countdown should stop at its next tick but may be resumed. It is set by the
     * pause, share and exercise-row clicks and by onPause, and cleared only in start().
     */
    private boolean isPaused = false;
    /**
     * True when the countdown is abandoned, by the close button, a back press or an exercise row.
     * Like isPaused, it also stops onFinish from playing cues or opening the next screen. It is
     * cleared only in start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000. Each running tick overwrites it, so
     * it survives pauses and start() resumes from it. Only a new instance of the activity begins
     * again at 10000.
     */
    private long timeRemaining = 10000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia17);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_11);

        // The ten visible rows use this order of exercise strings. The same order is repeated for
        // the GIFs, the title and description strings, and the click handlers with their extras
        // below, so changing one row means changing it in each of those places.
        final TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        final TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        final TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        final TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        final TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        final TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        final TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        final TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        final TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_07);

        final TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        GifImageView gifView01;
        gifView01 = findViewById(R.id.gif01);
        // Reads the whole GIF asset into a byte array for GifImageView. If the asset is missing or
        // unreadable, the IOException is swallowed and that row simply shows no animation. The
        // nine blocks below repeat this for the other rows.
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gifView01.setBytes(b);
            gifView01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView02;
        gifView02 = findViewById(R.id.gif02);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gifView02.setBytes(b);
            gifView02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView03;
        gifView03 = findViewById(R.id.gif03);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gifView03.setBytes(b);
            gifView03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView04;
        gifView04 = findViewById(R.id.gif04);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gifView04.setBytes(b);
            gifView04.startAnimation();
        } catch (IOException ignored) {}


        GifImageView gifView05;
        gifView05 = findViewById(R.id.gif05);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gifView05.setBytes(b);
            gifView05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView06;
        gifView06 = findViewById(R.id.gif06);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_04.gif"));
            gifView06.setBytes(b);
            gifView06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView07;
        gifView07 = findViewById(R.id.gif07);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_05.gif"));
            gifView07.setBytes(b);
            gifView07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView08;
        gifView08 = findViewById(R.id.gif08);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_06.gif"));
            gifView08.setBytes(b);
            gifView08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView09;
        gifView09 = findViewById(R.id.gif09);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gifView09.setBytes(b);
            gifView09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifView10;
        gifView10 = findViewById(R.id.gif10);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open("trx_08.gif"));
            gifView10.setBytes(b);
            gifView10.startAnimation();
        } catch (IOException ignored) {}

        // Every row shows the same fixed text of 40. These labels are display only and are never
        // read by the countdown.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("40");

        // The layout provides fifteen exercise rows. Only the first ten are filled and clickable
        // here; the last five are hidden further down.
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

        // Kept as final locals so the anonymous click listeners can capture them. Each pair feeds
        // the titulo and desc extras of one row.
        final String titu01 = this.getString(R.string.trx_11);
        final String des01 = this.getString(R.string.trx_11);

        final String titu02 = this.getString(R.string.trx_15);
        final String des02 = this.getString(R.string.trx_15);

        final String titu03 = this.getString(R.string.trx_02);
        final String des03 = this.getString(R.string.trx_02);

        final String titu04 = this.getString(R.string.trx_01);
        final String des04 = this.getString(R.string.trx_01);

        final String titu05 = this.getString(R.string.trx_03);
        final String des05 = this.getString(R.string.trx_03);

        final String titu06 = this.getString(R.string.trx_04);
        final String des06 = this.getString(R.string.trx_04);

        final String titu07 = this.getString(R.string.trx_05);
        final String des07 = this.getString(R.string.trx_05);

        final String titu08 = this.getString(R.string.trx_06);
        final String des08 = this.getString(R.string.trx_06);

        final String titu09 = this.getString(R.string.trx_07);
        final String des09 = this.getString(R.string.trx_07);

        final String titu10 = this.getString(R.string.trx_08);
        final String des10 = this.getString(R.string.trx_08);

        // Opening an exercise detail sets both flags before leaving, so a running countdown stops
        // on its next tick. Because isPaused is already true when onPause runs, resumeOnReturn
        // stays false. Back on this screen the user must tap start, which resumes from
        // timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif","trx_11.gif");
                // The gif extra names the same asset loaded for this row, and the video extra is
                // passed to DetailActivityClases exactly as given.
                intent.putExtra("video","Fk57kheTfgQ");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif","trx_15.gif");
                intent.putExtra("video","1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif","trx_02.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","trx_03.gif");
                intent.putExtra("video","71elshiqis0");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","trx_04.gif");
                intent.putExtra("video","YydaGr2-88o");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","trx_05.gif");
                intent.putExtra("video","Le_HtGd7_SU");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif","trx_06.gif");
                intent.putExtra("video","k7OD8v9VTC8");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu09);
                intent.putExtra("desc",des09);
                intent.putExtra("gif","trx_07.gif");
                intent.putExtra("video","s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent=new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu10);
                intent.putExtra("desc",des10);
                intent.putExtra("gif","trx_08.gif");
                intent.putExtra("video","puC1GZkIyxA");
                startActivity(intent);
            }
        });


        // GONE rather than INVISIBLE, so the unused rows take up no space in the layout.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, since setUpBottomBanner uses mBottomBanner
        // directly.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end. onTick sets it to the
        // tenths of a second left, so it shrinks as time runs out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first running tick clears it.
        textView2.setText(R.string.start);

        // Created here, before any click can reach start() or the pause button, since both queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting only isCanceled is enough. A tick that arrives later cancels the timer,
                // onFinish returns early instead of opening MainActivity1, and onPause does not
                // arm resumeOnReturn.
                isCanceled=true;
                Intent intentclase = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                finish();
                startActivity(intentclase);
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only isPaused, so the countdown halts at its next tick. Because onPause
                // then sees isPaused, the countdown is not restarted on return, and the user
                // resumes it with start.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // instance is all this handler has to do; the reference is not kept.
                DialogMenu dialog = new DialogMenu(Clase6Nivel2Entreno9.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set here. If the countdown is running, onPause cancels it and arms
                // resumeOnReturn, and onResume restarts it from timeRemaining when the settings
                // screen closes. The voz and pito preferences are read at each use, so changes
                // made there apply straight away.
                Intent intent=new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Assigned before any listener can fire, because start(), the pause button and onFinish
        // all read it. The voz and pito keys default to true when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping start while a countdown is running restarts it from the last ticked
                // value, because start() cancels the old timer first.
                start();
            }
        });

        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only announces the pause by voice. The timer itself stops on its next tick, once
                // isPaused is seen.
                boolean index = sharedPref.getBoolean("voz", true);
                if (index) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * The current countdown, or null before the first start(). A new timer replaces it on each
     * start().
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining. Both flags must be cleared first, or the
     * new timer would cancel itself on its first tick. For example, after a pause at 6400 ms, a
     * tap on start builds a 6400 ms timer that ticks every 100 ms.
     */
    private void start(){
        isPaused=false;
        isCanceled=false;

        long startTime = timeRemaining; // remaining time in milliseconds

        // Cancels any earlier timer, so two timers never update the views or reach onFinish
        // together.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long l) {
                // The pause flag works by stopping the timer on its next tick, at most about 100
                // ms after the flag is set. timeRemaining keeps the last ticked value, so the next
                // start() resumes from there instead of from 10000.
                if (isPaused || isCanceled){
                    this.cancel();
                }else{
                    // Integer division floors the seconds, so 7350 ms shows 7 and the final second
                    // shows 0.
                    textView.setText(String.valueOf(l/1000));
                    textView2.setText("");
                    // Tenths of a second left: 7350 ms gives 73, and 10000 ms gives 100.
                    final int i = (int) (l/100L);
                    progressBar.setProgress(i);
                    // Stored only on running ticks, so a pause keeps the value from the last tick
                    // before the flag was seen.
                    timeRemaining=l;
                }
            }
            @Override
            public void onFinish() {
                // This check keeps a timer that reaches its end after a pause or cancel from
                // playing cues or navigating.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name each have their own preference, and
                // both are on by default.
                boolean index = sharedPref.getBoolean("pito", true);
                if (index) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean index2 = sharedPref.getBoolean("voz", true);
                if (index2) {
                    String toSpeak = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);
                // Opens MainActivity1 with no transition animation. finishAffinity() then closes
                // this activity and those below it in the same task, so back does not return to
                // this countdown.
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        // The spoken start cue is queued after the timer starts, on every call, including resumes.
        boolean index = sharedPref.getBoolean("voz", true);
        if (index) {
            String toSpeak = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeak);
        }
    }

    @Override
    public void onBackPressed() {
        // Like the close button, this sets isCanceled before leaving, so a late tick or finish
        // does nothing. It then opens Clase6ActivityNivel_2 instead of the default back behaviour.
        isCanceled=true;
        finish();
        Intent intentclase = new Intent(this, Clase6ActivityNivel_2.class);
        startActivity(intentclase);
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerAdRequest);

        // Both callbacks are empty, so the listener adds no behaviour to loading or closing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        // The banner resumes whenever the screen returns, whether or not a countdown is waiting.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is cleared before start(), so a later pause and resume are handled
        // afresh. start() also clears the isPaused that onPause had set.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped here and marked for onResume to
        // restart. One already paused or canceled by a click keeps its state and waits for the
        // start button.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // isPaused is set as well, so any tick still delivered stops the timer instead of
            // updating the views.
            isPaused = true;
            resumeOnReturn = true;
        }
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any countdown left running, so its callbacks cannot act on this activity after it
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    /**
     * A small menu dialog tied to this activity. It is an inner class rather than a static one, so
     * its buttons can call the activity's startActivity.
     */
    public class DialogMenu {
        Dialog dialog;
        DialogMenu(Context activity){
            dialog = new Dialog(activity);
            // The title feature has to be requested before setContentView, as Dialog requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press can dismiss the dialog as well as its close button.
            dialog .setCancelable(true);
            // A transparent window background, so only what the dialog layout draws is visible.
            dialog .getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView exitButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Both link buttons open their address with ACTION_VIEW and leave the dialog open
            // behind the new screen.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutpro"));
                    startActivity(intent2);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent2);
                }
            });
            // Shown from the constructor, so each new DialogMenu puts another dialog on screen.
            dialog.show();
        }
    }
}
