/*
 * Runs a 55-second countdown for one exercise in a sequence and then opens MainActivity2. onCreate
 * loads the exercise texts and GIF, starts a CountDownTimer that updates the timer text and the
 * progress bar, and wires buttons for pause, resume, info, share, close, back (MainActivity1) and
 * forward. The timer callbacks and click handlers share two flags, isPaused and isCanceled.
 * Together they decide whether a tick updates the screen or cancels the timer, and whether
 * onFinish moves on. Resuming builds a new timer from timeRemaining. A banner ad and an
 * interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
//=======================================================================================================================
    String ejercicio0Name;
    /**
     * Current exercise name: it is shown as the title, passed to the detail screen, and spoken at
     * the end of the countdown or on forward. ejercicio0Name, declared just above, is spoken only
     * by the back button.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read into the GIF view and also passed as the "gif" extra.
     */
    String ejercicioGif;
    /**
     * Used only as the "video" extra for the detail screen.
     */
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    /**
     * Created in onCreate. Every spoken cue goes through initQueue and only when the "voz"
     * preference is on, which defaults to true.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It is also the base of the progress divisor (duration * 10), so
     * it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause, info, share, close, back and forward actions. While it is true, the next
     * tick cancels the timer and onFinish returns early. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is left by back, forward or exit, so onFinish cannot navigate a second
     * time. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button builds its new timer from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    /**
     * Loaded in onCreate and again after each close. It is shown only from the exit button of the
     * close dialog.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

//=======================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the countdown and GIF before opening the plan info dialog. The countdown stays
        // stopped after the dialog until continue is pressed.
        ImageView info_g = findViewById(R.id.buttonInfoClases);
        info_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                 new DialogInfoClases4Nivel1Entreno2(Pause_2.this);
            }
        });

//=======================================================================================================================

        ejercicio0Name = getResources().getString(R.string.z88);
        // String resources decide which exercise this screen shows. Changing them also changes
        // what is spoken and sent to the detail screen.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The GIF name must match a file in the app's assets. The video id is forwarded unchanged
        // to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final TextView textv = findViewById(R.id.titulo);
        textv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If opening or reading throws IOException, the
            // empty catch leaves the view without bytes and the animation is never started.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Tints marker ejer2 red with SRC_IN, so only the icon's shape keeps the colour.
        ImageView ejer4g = findViewById(R.id.ejer2);
        ejer4g.setImageResource(R.drawable.ic_ejercicios);
        ejer4g.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04); // NIVEL

        // Final local copies are captured by the info listener below, so the detail screen
        // receives the values as they are at this point.
        final String ti = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys are plain strings; renaming one here needs the same change
                // wherever these extras are read.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", ti);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

//=======================================================================================================================
        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);
        // GONE rather than INVISIBLE, so markers ejer11 to ejer15 also take no layout space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
//=======================================================================================================================

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because the method loads the ad into
        // it.
        setUpBottomBanner();

//=======================================================================================================================

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

//=======================================================================================================================
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 55 seconds.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 55 * 1000 = 55,000 ms, computed in int and then widened to long.
        long duracion = (duration * 1000);
        // Ticks every 100 ms. Each unpaused tick writes the whole seconds left, a percentage and
        // timeRemaining. The first tick that sees either flag cancels this timer instead, so the
        // display freezes at its last values.
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54,950 ms shows 54 and the last second shows
                    // 0.
                    textView.setText(String.valueOf("" + millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the timeRemaining time
                } else {
                    // Cancel timer when paused or when leaving the exercise
                    cancel();
                }
            }
            public void onFinish() {
                // Guard so that a paused or abandoned screen plays no sound and opens nothing.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name each follow their own preference; both are on
                // when the key is unset.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) { final String text =  ejercicioName; ttsManager.initQueue(text); }
                progressBar.setProgress(0);
                // Opens MainActivity2 with no transition animation. finishAffinity then closes
                // this activity and those below it with the same affinity, so back does not return
                // here.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                 finishAffinity();
            }
        }.start();
//=======================================================================================================================

        ImageView cancel = findViewById(R.id.buttonClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog is not stored; its constructor shows it. Setting isPaused makes the
                // next tick cancel the timer, and closing the dialog does not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused afterwards.
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) { final String text =  getResources().getString(R.string.sn_weiter); ttsManager.initQueue(text); }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Set isCanceled to false to allow the timer to continue
                // Copied before the old timer is cancelled. For example, paused at 20,000 ms, the
                // new timer runs 20,000 ms; its first tick shows 19 and progress 36 (20,000 / 550,
                // truncated).
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming creates a fresh timer for the time left instead of restarting the old
                // one. The previous timer is cancelled before the new one starts.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf("" + millisUntilFinished / 1000));
                            // Still divides by the full duration, not by remainingTime, so the bar
                            // continues from the same percentage instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the timeRemaining time
                        } else {
                            // Cancel timer when paused or when leaving the exercise
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) { final String text = ejercicioName; ttsManager.initQueue(text); }
                        progressBar.setProgress(0);
                        // Same end path as the first timer: MainActivity2 with no animation, and
                        // the affinity stack cleared.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                         finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isPaused only; the running timer cancels itself at its next tick. Continue
                // is needed to go on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) { final String text =  getResources().getString(R.string.sn_pause); ttsManager.initQueue(text); }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so this screen's timer neither updates nor
                // moves on. It uses finish() rather than finishAffinity(), so activities below
                // stay on the stack.
                isPaused = true;
                isCanceled = true; // set isCanceled to true when left button is clicked
                if (sharedPref.getBoolean("voz", true)) { final String text =  ejercicio0Name; ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity2 at once, announcing the
                // same name as the normal end.
                isPaused = true;
                isCanceled = true; // set isCanceled to true when right button is clicked
                if (sharedPref.getBoolean("voz", true)) { final String text =  ejercicioName; ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//=======================================================================================================================
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close requests a new ad, so a later show() has a fresh one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
//=======================================================================================================================
    }

//=======================================================================================================================

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back only opens the close dialog and pauses; it never finishes this
     * screen by itself.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//=======================================================================================================================

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor. The close icon and the continue
         * button only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(final Context context)  {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()   {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener()   {
                @Override
                public void onClick(View v) {
                    // Order on exit: dismiss the dialog, clear the affinity stack, open the plan
                    // screen, show the interstitial, then set isCanceled.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel1Entreno2.class));
                    mInterstitialAd.show();
                    isCanceled = true; // stop the running timer when leaving the routine
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener()   {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

//=======================================================================================================================

    private void setUpBottomBanner(){
        // The listener callbacks are empty, so banner load results are not acted on.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner follows the activity's resume and pause.
        if(mBottomBanner != null){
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
        // Cancelling here stops a live timer from opening the next screen after this one is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//=======================================================================================================================

    private void requestNewInterstitial() {
        // Called from onCreate and from onAdClosed; each call starts a new load into the same
        // InterstitialAd.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

//=======================================================================================================================

}
