/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF, then opens MainActivity6 when the count runs out. onCreate wires everything: the
 * timer, the pause, continue, info, close and share buttons, and the two arrows. The handlers and
 * the timer callbacks share the fields isPaused and isCanceled. Any handler that pauses or leaves
 * sets one of them, and the timer checks both on each tick and again in onFinish. Continue
 * replaces the timer with a new one started from timeRemaining, the last value a running tick
 * stored.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise that follows; when the countdown ends it opens
 * MainActivity6, and the side arrows move to MainActivity5 or MainActivity6 without waiting.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Started in onCreate and onStart and stopped in onStop. It is also stopped by every handler
     * that pauses the countdown, and restarted only by Continue.
     */
    private GifImageView gifImageView;
    /**
     * Rest length in seconds. It sets the first timer's length and is the divisor that turns
     * milliseconds left into a progress value, for both the first and the resumed timer.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set true by pause, info, close, share, back and both arrows; only Continue sets it back to
     * false, and Continue does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit button of the close dialog. It makes a pending onFinish
     * return without navigating, and Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 if the
     * screen is paused before the first tick, so Continue would then start a zero-length timer.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioName titles the screen and is spoken when the countdown ends or the right arrow is
     * used; ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID  = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown, and it stays paused after the dialog
        // closes until the Continue button is pressed.
        ImageView buttonInfoClases13 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13(Pause_6.this);
            }
        });

        /// GIF Y TITULO DEL EJERCICIO ///
        ejercicio0Name = getResources().getString(R.string.trx_13);

        // Title and description are read from the same string resource, so the detail screen
        // receives identical text for both.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        // Sent to DetailActivityClases under the key "video"; this screen does not use it
        // otherwise.
        ejercicioVideo = "0ClPx1LCoBg";

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Load the GIF from the assets into the GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view. The empty catch
            // means a missing or unreadable asset leaves the view blank while the rest of the
            // screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) {
        }


        // Tints the ejer6 indicator with colorRojo using SRC_IN, so the drawable's shape is filled
        // with that single colour.
        ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_ejercicios);
        ejercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);

        // Local copies let the anonymous listener below capture the values, since it can only use
        // effectively final locals.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        // The info row pauses the countdown and opens the detail screen with four extras. Coming
        // back does not resume the countdown; Continue must be pressed.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         gifImageView.stopAnimation();
                                         isPaused = true;
                                         Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                                         intent.putExtra("titulo", titu);
                                         intent.putExtra("desc", des);
                                         intent.putExtra("gif", g);
                                         intent.putExtra("video", v);
                                         startActivity(intent);
                                     }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textView3 = (TextView) findViewById(R.id.textPausa);
        textView3.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40, so the first timer is built with 40 * 1000 = 40000 ms.
        String number = "40";
        duration = Integer.parseInt(number);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Draws the progress bar rotated half a turn.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Initialised before any timer or button can run, because onFinish and several handlers
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Pausing and leaving stop the timer through the flags checked in onTick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division scales what is left against the full duration. For example,
                    // 40000 / (40 * 10) = 100 at the start, 20000 / 400 = 50 halfway, and 399 /
                    // 400 = 0 in the last 0.4 s.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or an arrow press must not open the
                // next exercise a second time or over the screen already chosen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been stored, so the
                // whistle and the voice are on unless turned off.
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                // The destination when the rest ends, with no transition animation, so the switch
                // looks like one continuous screen.
                Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent1);
                Pause_6.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the earlier activities in this task, so back from
                // MainActivity6 does not return to the routine's previous screens.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Closing the dialog without leaving keeps the
                // countdown stopped.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar); //// ACEPTAR////
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignoring Continue while running prevents the voice prompt and the GIF restart
                // from repeating on extra taps.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reiniciar timer con duración restante
                long millisUntilFinished = timeRemaining;
                // The old timer is cancelled before the reference is replaced, so a paused timer
                // that has not ticked yet cannot fire later.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so progress continues from
                            // where it stopped. For example, resuming at 23400 ms shows 23 and
                            // sets progress 23400 / 400 = 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent1);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and speaks; the running timer stops itself on its next tick
        // and timeRemaining keeps the last value shown.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa); //// cronometro////
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });


        //##########################//
        /// BOTONES DE DESLIZAR ///
        //##########################//

        ImageView left = (ImageView) findViewById(R.id.left); // boton izq
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer neither updates the screen nor
                // navigates. Only this screen is closed with finish(), unlike the finishAffinity
                // used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);}
                // Goes back to MainActivity5 and speaks ejercicio0Name instead of the upcoming
                // exercise.
                Intent intentLeft = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intentLeft);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right); // boton der
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);}
                // Skips the rest of the countdown and goes to the same screen the countdown would
                // have opened.
                Intent intentRight = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intentRight);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * Building an instance creates and shows the exit dialog at once; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context act) {
            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, which like its
            // two close buttons leaves the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown resumes only through the screen's Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a pending onFinish from opening the next exercise. This
                    // screen then ends and the class screen Clase13Activity is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    /// ANULA EL BOTON DE ATRAS EN EL CELULAR ///
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses like the close button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true; }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, then the banner starts
        // loading it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here is meant to stop a still-running countdown from opening the next
        // exercise after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy forward the lifecycle to the banner view so it can
        // resume, pause or release itself.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
}
