/*
 * Shows the day's workout plan: a header, ten exercise rows with animated previews and a fixed 50
 * second label, and a 10 second get-ready countdown that starts only when the continue button is
 * tapped. The countdown lives in countDownTimer. It never reads a button directly: buttons set
 * isPaused or isCanceled, and the next tick cancels the timer while timeRemaining keeps the last
 * value it counted. start() always rebuilds the timer from timeRemaining, so tapping continue
 * again resumes from that value. onPause and onResume use resumeOnReturn to stop and restart a
 * countdown that was running when the screen was hidden. When the countdown ends it announces the
 * first exercise and replaces this task with MainActivity1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Shared state is read on the main thread by click handlers, timer callbacks and lifecycle
 * methods. isPaused and isCanceled are the only channel from the buttons to the running timer.
 */
public class Clase4Nivel3Entreno2 extends AppCompatActivity {

    /**
     * Passed unchanged to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the detail rows, share, edit and pause buttons, and by onPause. Only start() clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set by the detail rows, close and back. Like isPaused, it makes the next tick cancel the
     * timer and makes onFinish return early.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left on the get-ready countdown. It starts at 10000 (10 s), and each active
     * tick overwrites it, so a rebuilt timer continues from the last shown value instead of from
     * 10 s.
     */
    private long timeRemaining = 10000;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait, so rotation does not recreate it and reset the countdown
        // state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_02);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // Each preview reads the whole GIF asset into memory and hands the bytes to the
        // GifImageView. If the asset cannot be opened, that view stays blank and onCreate carries
        // on with the next row.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
            //the gif was not added on the assets folder, bad boy :)
        }

        // Every exercise is labelled 50 seconds. This text is separate from the 10 second
        // countdown in timeRemaining.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("50");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("50");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("50");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("50");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("50");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("50");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("50");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("50");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("50");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("50");

        // The layout has fifteen exercise rows. Rows 1 to 10 get click handlers below, and rows 11
        // to 15 are hidden.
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

        /*Variables para pasar datos a otras clases*/
        final String titu01 = getString(R.string.trx_11);
        // Both the title and the description extra come from the same string resource, so the
        // detail screen receives identical text for the two keys.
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

        // Opening a detail screen sets both flags, so the countdown cancels on its next tick.
        // Because isPaused is already true when onPause runs, resumeOnReturn stays false, and the
        // countdown stays stopped after returning until continue is tapped.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //pausar el tiempo al ir a otra clase
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                // DetailActivityClases receives four string extras: titulo, desc, gif (an asset
                // file name) and video (an opaque id passed through unchanged). Every row below
                // sends the same four keys.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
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
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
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
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });

        // oculto los layout desactivados
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the decreasing progress value empties it
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first active tick clears this text.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // TTS is set up before any button or timer callback can queue speech through ttsManager.
        ttsManager.init(this);

        ImageView BClose = (ImageView) findViewById(R.id.buttonClose);
        BClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancels the countdown on its next tick, so its onFinish cannot open
                // MainActivity1 after the user has left for the level list.
                isCanceled = true;

                finish();
                // finish() only schedules the close, so starting the level list afterwards still
                // works from this context.
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
            }
        });

        ImageView BCompartir = (ImageView) findViewById(R.id.buttonShare);
        BCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only isPaused is set, so the countdown stops on its next tick. Leaving for the
                // chooser then does not arm resumeOnReturn, and the user must tap continue.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView BMenu = (ImageView) findViewById(R.id.buttonMenu);
        BMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so the instance
                // is not kept. No flag is set here, and a dialog inside this activity does not
                // trigger onPause, so a running countdown keeps going behind it.
                DialogMenu dialog = new DialogMenu(Clase4Nivel3Entreno2.this);
            }
        });

        ImageView BEditar = (ImageView) findViewById(R.id.buttonEditar);
        BEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the countdown before the settings screen opens. Settings changed there,
                // such as the voz and pito keys, are read at the next announcement or whistle.
                isPaused = true;

                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before onCreate returns, and therefore before any click or timer callback that
        // reads it can run.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView BContinuar = (ImageView) findViewById(R.id.continuar);
        BContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls start() every time, even while a countdown is running. start() cancels the
                // old timer first, so one countdown continues from the current timeRemaining.
                start();
            }
        });

        ImageView BPause = (ImageView) findViewById(R.id.pausa);
        BPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voice prompts are on unless the voz preference has been stored as false.
                if(sharedPref.getBoolean("voz",true)) {
                    String pause2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause2);
                }
                // Only the flag is set here. The tick that follows cancels the timer and leaves
                // timeRemaining at its last value.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Null until continue is first tapped. onPause and onDestroy check for null before cancelling.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with one that runs for timeRemaining at 100
     * ms intervals, and then queues the start announcement when voice is enabled. A restart from
     * onResume therefore speaks the start prompt again.
     */
    private void start() {

        // Reset flags to initial state
        isPaused = false;
        isCanceled = false;

        // Each start() builds a new timer from the remaining time. A timer still running is
        // cancelled first, so only one counts down.
        long iniTime = timeRemaining;
        long duration = 100;

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(iniTime, duration) {

            public void onTick(long millisUntilFinished) {
                // The buttons pause or cancel this timer only through these flags. The cancel
                // happens on the next tick, up to about 100 ms after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates to whole seconds. For example, 9999 ms left shows
                    // 9, and 999 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");

                    // Progress is the number of tenths of a second left. At the start, 10000 ms
                    // gives 100, and 7350 ms gives 73, so this scale matches the full 10 second
                    // countdown.
                    int duration2 = (int) (millisUntilFinished / 100);

                    progressBar.setProgress(duration2);
                    // Only active ticks store the remaining time. A tick that sees a flag cancels
                    // the timer without storing anything, so the value from the tick before it is
                    // what resumes.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A countdown stopped by pause or cancel must not move on to the workout.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    // Announces the name of the first exercise, the same resource shown in the
                    // first row.
                    String textSgteEjercicio = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(textSgteEjercicio);
                }
                // Empties the bar before the screen changes, because the last tick may have left
                // it just above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase4Nivel3Entreno2.this, MainActivity1.class);
                startActivity(intent);
                // Disables the transition animation for the switch to MainActivity1.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and any below it with the same affinity, so
                // back from the workout does not return to this plan screen.
                finishAffinity();
            }
        }.start();
        if(sharedPref.getBoolean("voz",true)) {
            // Spoken after the timer has started, whether start() was triggered by continue or by
            // onResume.
            final String start2 = this.getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never just pops this screen. It cancels the countdown and
        // opens the level list, the same as the close button.
        isCanceled = true;

        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_3.class));

    }

    /**
     * Requests one banner ad, with DEVICE_ID registered as a test device. The listener callbacks
     * are empty, so loading and closing the ad change nothing on this screen.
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

    /**
     * An inner class, not a static one, so its click handlers call the activity's startActivity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own drawing show
            // around its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView BCloseMenu = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            BCloseMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each store button opens its URL with ACTION_VIEW and leaves the dialog open.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so a later resume without a new onPause does
        // not start the timer again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped and marked for resume. A countdown
        // already paused or cancelled by a button stays stopped when the screen comes back.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // The timer is cancelled right away rather than on its next tick, and isPaused is set
            // so that any late callback also stops.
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
        // The timer may still be running after finish(), for example after close or back.
        // Cancelling it here ensures onFinish cannot start MainActivity1 from a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
