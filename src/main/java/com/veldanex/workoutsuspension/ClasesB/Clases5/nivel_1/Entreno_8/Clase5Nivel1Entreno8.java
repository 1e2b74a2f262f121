/*
 * Shows one training day of eight suspension exercises and runs a ten-second countdown that leads
 * into the workout screen. onCreate fills each list row with a title, a looping GIF read from
 * assets and a 25 second label, and wires each of the eight rows to open a detail screen for that
 * exercise. The start button calls start(), which builds a countdown from timeRemaining; each tick
 * writes the time left back to that field, so a later start() continues where the last one
 * stopped. The buttons, lifecycle callbacks and timer share the flags isPaused and isCanceled:
 * setting either makes the next tick cancel the timer and keeps onFinish from moving on. onPause
 * and onResume use resumeOnReturn to stop and restart a countdown that was running when the screen
 * was left, and onFinish plays the enabled cues, opens MainActivity1 and closes this task's
 * activities.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in fields, so the click listeners, lifecycle callbacks and the timer's
 * anonymous subclass all read and write the same values.
 */
public class Clase5Nivel1Entreno8 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id; nothing else
     * reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Bottom ad view, resumed, paused and destroyed alongside the activity in onResume, onPause
     * and onDestroy, each time guarded against null.
     */
    private AdView mBottomBanner;

    /**
     * Rotated half a turn in onCreate and set on each running tick to the remaining time in tenths
     * of a second.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left on each running tick; for example 7,900 ms left shows 7, because
     * the integer division drops the fraction.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first running tick clears it.
     */
    private TextView textView2;
    /**
     * Created and initialised in onCreate; start(), onFinish and the pause button queue spoken
     * text on it when the voz preference is on.
     */
    private TTSManager ttsManager = null;
    
    /**
     * Set by the pause, share and settings buttons, the exercise rows and onPause; a tick that
     * sees it cancels the timer, and only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close and back paths and the exercise rows; while it is set the countdown stops
     * on its next tick and onFinish returns early.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, 10,000 at first; each running tick overwrites it, so it is the
     * resume point for the next start().
     */
    private long timeRemaining = 10000;
    
    /**
     * Default shared preferences, assigned in onCreate before any listener can run; voz and pito
     * are read from it at each use, both defaulting to true.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not recreate the activity and reset the
        // countdown fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia15);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_03);

        // The eight titles, GIF assets, duration labels and row clicks below follow the same
        // order, so the nth of each uses the same exercise key.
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

        GifImageView gif01 = findViewById(R.id.gif01);
        // Each GIF is read whole from assets into a byte array and handed to its view; if the
        // asset cannot be opened or read, the IOException is ignored and that view stays without
        // an animation.
        try {
            InputStream inputStream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        // Every row shows the same fixed duration label of 25, set as literal text rather than
        // from resources.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("25");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("25");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("25");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("25");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("25");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("25");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("25");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("25");
        
        // The layout has fifteen row containers; only the first eight get listeners, and the rest
        // are hidden further down.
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

        // Resolved to strings once here so the click listeners can capture them; each title and
        // description pair reads the same resource.
        String titu01 = getString(R.string.trx_11);
        String des01 = getString(R.string.trx_11);
        String titu02 = getString(R.string.trx_15);
        String des02 = getString(R.string.trx_15);
        String titu03 = getString(R.string.trx_02);
        String des03 = getString(R.string.trx_02);
        String titu04 = getString(R.string.trx_01);
        String des04 = getString(R.string.trx_01);
        String titu05 = getString(R.string.trx_03);
        String des05 = getString(R.string.trx_03);
        String titu06 = getString(R.string.trx_04);
        String des06 = getString(R.string.trx_04);
        String titu07 = getString(R.string.trx_05);
        String des07 = getString(R.string.trx_05);
        String titu08 = getString(R.string.trx_06);
        String des08 = getString(R.string.trx_06);

        // Opening a detail screen sets both flags, so a running countdown cancels on its next tick
        // and onPause arranges no automatic restart; the user must press start again, which
        // resumes from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // The detail screen receives the title, description, GIF asset name and a video id
                // under the keys titulo, desc, gif and video.
                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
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

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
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

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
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

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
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

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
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

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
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

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });

        // Rows nine to fifteen are removed from the layout, since only eight were filled above.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Display bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar draw from the opposite end, mirrored in both
        // directions.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Start TTS
        ttsManager = new TTSManager();
        // The manager gets the activity as its context here, before start() or the pause button
        // can queue text on it.
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the countdown cancelled before leaving, so a tick or onFinish still
                // delivered does nothing; it then finishes and opens the level list, the same path
                // as onBackPressed.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Only isPaused is set, so the countdown stops on its next tick; because the flag
                // is already set when onPause runs, no automatic restart is scheduled on return.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu dialog leaves the flags untouched, so the countdown keeps running
                // behind it.
                new DialogMenu(Clase5Nivel1Entreno8.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Pauses like the share button before opening the settings screen; after
                // returning, start must be pressed to continue.
                isPaused = true;

                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonInicio = findViewById(R.id.continuar);
        buttonInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts or resumes the countdown; pressing it while a timer runs replaces that
                // timer with a new one built from the last saved time.
                start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announce pause
                if (sharedPref.getBoolean("voz", true)) {
                    String stringPauseTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringPauseTTS);
                }

                // The spoken pause cue is queued first; the timer itself stops only on its next
                // tick, when it sees this flag.
                isPaused = true;
            }
        });

        Intent intent1 = getIntent();
        onNewIntent(intent1);
    }

    /**
     * The single live timer: start() cancels any previous one before replacing it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and builds a countdown from the saved timeRemaining with a 100 ms
     * interval; for example, after stopping at 4,300 ms the new timer counts 4,300 down to 0. When
     * voz is on it also queues the start2 announcement, including on restarts from onResume.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        long timeRemaining = this.timeRemaining;

        // Cancelling first keeps an older timer, which would now see cleared flags, from ticking
        // and finishing alongside the new one.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Only a running countdown updates the views and the saved time; the flags are
                // read from the fields, so a change from any listener applies on the next tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is in tenths of a second: 10,000 ms left gives 100, and 2,350 ms
                    // gives 23.
                    progressBar.setProgress((int)(millisUntilFinished / 100));
                    // Saving each tick's value lets start() continue from this point after a
                    // pause.
                    Clase5Nivel1Entreno8.this.timeRemaining = millisUntilFinished;
                }
                else {
                    // A timer still running is cancelled first, so only one counts down.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled countdown never moves on to the workout, even when it
                // reaches its end.
                if (isPaused || isCanceled) return;

                // Start whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Start TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // The announced name is the first exercise in the list, trx_11.
                    String stringSiguienteTTS = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(stringSiguienteTTS);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase5Nivel1Entreno8.this, MainActivity1.class);
                startActivity(intent);
                // The zero transition swaps screens without animation, and finishAffinity then
                // closes this activity and those below it in the task with the same affinity, so
                // going back from MainActivity1 does not return here.
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();

        // Start TTS
        if (sharedPref.getBoolean("voz", true)) {
            String stringSiguienteTTS = getResources().getString(R.string.start2);
            ttsManager.initQueue(stringSiguienteTTS);
        }
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: it cancels the countdown, finishes, and opens the
        // level list, the same as the close button.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_1.class));
    }

    /**
     * Loads one banner request with DEVICE_ID registered as a test device, then attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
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
     * Inner, non-static class, so its listeners can call the activity's startActivity;
     * constructing it builds and shows the dialog at once, so callers keep no reference.
     */
    public class DialogMenu  {

        DialogMenu(Context context){

            final Dialog dialog = new Dialog(context);
            // With no title bar and a transparent window background, only the custom layout is
            // visible; being cancelable, the dialog also closes on back.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens a store page through a view intent; the dialog stays open behind the
                    // launched screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            // Shown last, after every listener is attached.
            dialog.show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a countdown that onPause itself stopped; pauses from buttons leave
        // resumeOnReturn false, so returning from those keeps the timer stopped.
        if (resumeOnReturn) {
            // Cleared before start() so that a later resume does not restart the countdown a
            // second time.
            resumeOnReturn = false;
            start();
        }
    }
    
    @Override
    public void onPause() {

        super.onPause();

        // Acts only on a running countdown: it is cancelled and marked paused so a tick still
        // delivered cannot change timeRemaining, and resumeOnReturn tells onResume to continue
        // from the saved time; for example, leaving at 6,400 ms resumes from about 6,400.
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
        // Cancels the timer so it stops calling back into the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Releases the ad view together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
