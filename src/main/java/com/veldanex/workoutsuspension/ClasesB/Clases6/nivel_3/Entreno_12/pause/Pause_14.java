/*
 * Runs the rest period before exercise 14 of this workout: it shows the upcoming exercise's name,
 * its animated GIF and a 55-second countdown, then opens MainActivity14 when the time runs out.
 * Pausing works through the shared isPaused and isCanceled flags: each timer tick checks them and
 * cancels its own timer, while timeRemaining keeps the last ticked value so the Continuar button
 * can start a fresh timer from that point. The Left and Right buttons jump to the previous or next
 * exercise screen, and the close dialog leaves the routine for Clase6Nivel3Entreno12. A bottom
 * banner and an interstitial ad load alongside, and the "pito" and "voz" preferences decide
 * whether the whistle and spoken cues play.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    //BANNER
    private AdView mBottomBanner;

    /**
     * Every pausing path stops this animation; Continuar and onStart start it again.
     */
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Name of the previous exercise, spoken only when the Left button returns to it.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise, used as the title, spoken when the countdown ends or Right is
     * tapped, and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. Both timers also divide by it when scaling the progress bar,
     * so a resumed timer draws on the same scale as the first.
     */
    private int duration;
    private TTSManager ttsManager = null;

    // time count booleans
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current. Continuar replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    private InterstitialAd mInterstitialAd;


    /**
     * Set when leaving this screen. Like isPaused it makes the next tick cancel the timer, and
     * only Continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, starting at 0. Because the flag is only
     * checked on a tick, this can lag the real remaining time by up to one tick interval.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait for the whole rest period.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer cancels itself on its next tick, and
                // only Continuar resumes it.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(Pause_14.this);
            }
        });

        // Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name; the bytes are read from the app's assets below.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";



        // set title
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // set gif
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory because the GIF view takes raw bytes. If opening
            // or reading fails, the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Set icono
        ImageView icono = (ImageView) findViewById(R.id.ejer14);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // set imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //set intent
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen so the countdown can't run out and
                // change screens behind it.
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


//Set Text Pause
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest of 55 seconds, which gives a 55000 ms timer below.
        final String ejercicioTime = "55";
        duration = Integer.parseInt(ejercicioTime);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the shrinking progress from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Initialised before the timer starts so that finish and pause cues can be queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms for the full duration, starting immediately.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause and cancel requests only set flags, so the timer stops itself here, from
                // inside its own tick.
                if (isPaused || isCanceled) {
                    //If user requested to pause or cancel the count down timer
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a value from 100 down to 0: with duration 55,
                    // 55000 / 550 = 100 at the start and 27500 / 550 = 50 halfway through.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Keeps a timer that finishes just after a pause or navigation request from also
                // moving to the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike Left and Right, which call finish(), this closes this activity and the
                // ones below it in the task.
                finishAffinity();

            }

        }.start();


        // Cerrar rutina
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is enough to show it; the countdown pauses while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation();
                                               // Pauses so the countdown doesn't run out while the
                                               // share chooser is in front.
                                               isPaused = true;

                                               Intent sendIntent = new Intent();
                                               sendIntent.setAction(Intent.ACTION_SEND);
                                               sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                                               sendIntent.setType("text/plain");
                                               startActivity(Intent.createChooser(sendIntent, "Share with"));
                                           }
                                       }

        );

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Ignores taps while the timer is running, so a
                                             // second timer is never started over an active one.
                                             if (!isPaused) return;

                                             if (sharedPref.getBoolean("voz", true)) {
                                                 String text = getResources().getString(R.string.sn_weiter);
                                                 ttsManager.initQueue(text);
                                             }
                                             gifImageView.startAnimation();
                                             isPaused = false;
                                             isCanceled = false;
                                             if (countDownTimer != null) {
                                                 // Cancels the old timer before replacing the
                                                 // reference, so only one timer can drive the screen.
                                                 countDownTimer.cancel();
                                             }
                                             // countdown timer
                                             countDownTimer = new CountDownTimer(timeRemaining, 100) {

                                                 public void onTick(long millisUntilFinished) {
                                                     if (isPaused || isCanceled) {
                                                         //If user requested to pause or cancel the count down timer
                                                         cancel();
                                                     } else {
                                                         textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                         // Divides by the full duration, not by
                                                         // timeRemaining, so the bar keeps the original
                                                         // 55-second scale.
                                                         int i = (int) (millisUntilFinished / (duration * 10));
                                                         progressBar.setProgress(i);
                                                         timeRemaining = millisUntilFinished;
                                                     }
                                                 }

                                                 // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                                                 public void onFinish() {
                                                     if (isPaused || isCanceled) return;
                                                     if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                                     if (sharedPref.getBoolean("voz", true)) {
                                                         String text = ejercicioName;
                                                         ttsManager.initQueue(text);
                                                     }
                                                     progressBar.setProgress(0);
                                                     Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                                                     startActivity(intent);
                                                     overridePendingTransition(0, 0);
                                                     finishAffinity();

                                                 }

                                             }.start();

                                         }
                                     }

        );

        // Pausa Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         gifImageView.stopAnimation();
                                         // Stops only the GIF directly; the countdown halts on its
                                         // next tick, when it sees the flag.
                                         isPaused = true;

                                         if (sharedPref.getBoolean("voz", true)) {
                                             String text = getResources().getString(R.string.sn_pause);
                                             ttsManager.initQueue(text);
                                         }
                                     }
                                 }

        );

        // Left
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isPaused = true;
                                        // Sets both flags so the current timer cancels on its next
                                        // tick and its onFinish cannot also start a screen.
                                        isCanceled = true;
                                        if (sharedPref.getBoolean("voz", true)) {
                                            String text = ejercicio0Name;
                                            ttsManager.initQueue(text);
                                        }

                                        Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        // Closes only this activity, unlike the timeout path,
                                        // which uses finishAffinity.
                                        finish();
                                    }
                                }

        );

        // Right
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         isPaused = true;
                                         isCanceled = true;
                                         if (sharedPref.getBoolean("voz", true)) {
                                             String text = ejercicioName;
                                             ttsManager.initQueue(text);
                                         }

                                         Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                                         startActivity(intent);
                                         overridePendingTransition(0, 0);
                                         finish();
                                     }
                                 }

        );


// Instant Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit for the interstitial shown when the user leaves the routine through the close
        // dialog.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so another is ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }// End OnCreate


    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown state is not
        // touched here.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses the countdown, just
        // like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // BANNER

    private void setUpBottomBanner() {

        String SMARTPHONE_ID = "YOUR_TEST_DEVICE_ID";
        // The request is tagged with a test device id before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(SMARTPHONE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                                         @Override
                                         public void onAdLoaded() {
                                         }

                                         @Override
                                         public void onAdClosed() {
                                         }
                                     }

        );
    }

    public void
    onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity's lifecycle.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it cannot reach onFinish and open MainActivity14 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    //Instant Interstitial
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void requestNewInterstitial() {
        // Uses the same test-device tagging as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

    //DIALOG
    private class DialogCerrarRutina {
        /**
         * Builds and immediately shows the dialog; no reference is kept, and its buttons act on
         * the enclosing activity's state.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like the X button, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the countdown; the user still has to tap
                    // Continuar.
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this activity and the ones below it before opening the workout
                    // screen, so back does not return into the routine.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Marks the screen as cancelled so the paused timer stays inert even if
                    // Continuar is never tapped.
                    isCanceled = true;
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

}
