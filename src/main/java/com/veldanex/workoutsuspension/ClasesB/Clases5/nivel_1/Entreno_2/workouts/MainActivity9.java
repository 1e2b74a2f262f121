/*
 * Runs one timed exercise screen of a workout: it shows a picture, a title and a looping animated
 * GIF read from assets, counts down 35 seconds on a text label and a progress bar, then whistles,
 * announces the next exercise by speech and opens the pause screen. The click handlers and the
 * countdown share only isPaused, isCanceled and timeRemaining. Handlers set the flags, and a
 * running timer cancels itself when it sees either one, while the play button builds a fresh timer
 * from timeRemaining. Every exit path sets the flags, may speak, opens a pause activity with no
 * transition and finishes this one. A bottom banner and an interstitial are also loaded, and the
 * interstitial is shown when the routine is left through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate, but every use is inside a click handler or the
     * countdown finish, and those run only after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the scale of the progress ratio in both timers.
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * isPaused stops the countdown but keeps the screen, while isCanceled is also set when
     * leaving; the timer callbacks check both and neither is ever reset to false except by the
     * play button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views; the play button resumes from
     * this value.
     */
    private long timeRemaining = 0;

    //DATOS DEL EJERCICIO:
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Only passed on as the "video" extra to the detail screen.
     */
    String ejercicioVideo;
    String ejercicioNext;

    /** Test device id for AdMob requests. **/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView InfoButton = findViewById(R.id.buttonInfoClases);
        InfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Stopping the GIF and setting isPaused halts the countdown at its next tick;
                // nothing here restarts it, so the user must press play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(MainActivity9.this);
            }

        });

        //DATOS DEL EJERCICIO:
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        //IMAGE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //NAME
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GIF:
        gifImageView = findViewById(R.id.gifImageView);
        byte[] gif;
        InputStream gifinput;
        try {
            // The GIF view takes raw bytes, so the whole asset is read into memory first; if
            // reading fails the view stays empty and setup goes on.
            gifinput = getAssets().open(ejercicioGif);
            gif = IOUtils.toByteArray(gifinput);

            gifImageView.setBytes(gif);
            gifImageView.startAnimation();

        } catch (IOException e){
        }

        //implementación del click:
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer9);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);

                startActivity(intent);

            }

        });

        // Hides the indicator images ejer11 to ejer15, which this exercise does not use.
        img = findViewById(R.id.ejer11); img.setVisibility(View.GONE);
        img = findViewById(R.id.ejer12); img.setVisibility(View.GONE);
        img = findViewById(R.id.ejer13); img.setVisibility(View.GONE);
        img = findViewById(R.id.ejer14); img.setVisibility(View.GONE);
        img = findViewById(R.id.ejer15); img.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the countdown lasts 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Only acts while paused, so pressing play during a running countdown cannot start
                // a second timer.
                if (!isPaused) return;


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has stored a value yet, timeRemaining is 0 and the new timer starts
                // with zero time left.
                long timeToCount = timeRemaining;

                // isPaused is now false again, so an old timer that has not yet cancelled itself
                // would keep running; cancelling it ensures only the new timer writes to the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // isPaused --> Es caso de pausar la cuenta.
                countDownTimer = new CountDownTimer(timeToCount,100) {

                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are checked on each tick and at the start of onFinish,
                        // so a stop takes effect up to 100 ms later and no further ticks write to
                        // the views.
                        if(isPaused||isCanceled){
                            cancel();
                        }
                        else{
                            // apply to textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // display progress
                            int ratio = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(ratio);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on unless it has been turned
                // off.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn);
                }
            }

        });

        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Only stops the GIF, speaks and sets the flag; the timer object stays and cancels
                // itself on its next tick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn);
                }
                isPaused = true;

            }

        });

        final ImageView pausa = findViewById(R.id.left);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Setting both flags makes any pending tick or onFinish do nothing, so the
                // automatic move to Pause_15 cannot run after this screen opens Pause_9.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String full = sn + name;
                    // Announces the pause text followed by the current exercise name.
                    ttsManager.initQueue(full);

                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // No transition animation, and finish() removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        final ImageView contin = findViewById(R.id.right);
        contin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Same as the left button, but it announces the next exercise and goes to
                // Pause_15, the same screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    String full = sn + name;
                    ttsManager.initQueue(full);

                }

                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                 // The dialog opens and the countdown stops; closing it with Continuar does not
                 // resume, so play is needed.
                 new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of a fixed store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after all listeners are wired but before any click can arrive.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run.
        int totalTimeCountInMilliseconds = duration*1000;

        // isPaused --> Es caso de pausar la cuenta.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds,100) {

            // Same tick logic as the play button's timer; this first run counts from the full
            // duration.
            public void onTick(long millisUntilFinished) {
                if(isPaused||isCanceled){
                    cancel();
                }
                else{
                    // apply to textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // display progress
                    int ratio = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(ratio);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the screen was paused or left, the finish does not advance to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is kept in a field so the exit dialog can show it later.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Reloads after each close so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // First load, started at creation so an ad may be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused is; the
        // countdown is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of closing the screen, and pauses the countdown
        // as well.
        new DialogCerrarRutina(MainActivity9.this);

        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only need to instantiate
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like Continuar.
            dialog.setCancelable(true);
            // A transparent window lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ImageCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            ImageCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task; the
                    // routine screen then starts fresh, and isCanceled keeps the timer from acting
                    // afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled=true;
                }

            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until play is pressed.
                    dialog.dismiss();
                }

            });

            dialog.show();
        }

    }

    /**
     * Called only from an unpaused, uncancelled onFinish, and moves on exactly as the right-arrow
     * button does.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle follows the "pito" preference, which defaults to true.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            String full = sn + name;
            ttsManager.initQueue(full);
        }

        Intent intent = new Intent(this,Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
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
        // Guards against a missing banner view in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops timer callbacks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
