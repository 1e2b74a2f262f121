/*
 * Shows a rest screen before the next exercise, with its name, GIF and links to more detail, and
 * counts down 55 seconds. When the countdown ends it opens MainActivity6. isPaused, isCanceled and
 * timeRemaining are shared between the countdown timers and the button handlers. A handler only
 * sets a flag, and the running timer cancels itself on its next tick. Continue then starts a new
 * timer from the last remaining time it recorded. The side arrows, the close dialog and the end of
 * the countdown each leave this screen for another activity, while a bottom banner and an
 * interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is used both to start the first timer and to scale every
     * progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * An interstitial ad shown when the user quits the routine from the close dialog. It is
     * reloaded each time it is closed.
     */
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Each tick checks isPaused and isCanceled, so setting either one makes the running timer
     * cancel itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as recorded by the most recent tick that was not cancelled. Continue
     * starts its timer from this value, so it stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTÓN INFORMACIÓN
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the GIF and the countdown. The dialog itself never
        // clears isPaused, so only the Continue button resumes the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(Pause_6.this);

            }
        });

        // The name and the description both read trx_04, while ejercicio0Name holds trx_03, the
        // name the left arrow speaks.
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        //GIF IMAGE
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifByteArray;

        // Reads the whole GIF asset into memory before handing it to the view. If reading fails,
        // the exception is swallowed and the screen stays up without an animation.
        try {
            gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //IMAGE EJERCICIO
        ImageView ejercicio = findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05);

        // These final copies let the click listener below pass the values as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //GO TO ANOTHER ACTIVITY - MORE INFO
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen also pauses the countdown, so the rest time is not used up
        // while the user is away.
        linearLayout.setOnClickListener(new View.OnClickListener() {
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

        // AD MOB BANNER BAJO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches, which are read each time a sound
        // or voice cue is about to play. Both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CONTADOR REGRESIVO, ACTUALIZANDO EL RELOJ
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The voice cues spoken when a countdown finishes, on pause, on continue and by the arrows
        // all go through this one TTSManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration*1000 = 55000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // A paused or abandoned screen stops its timer from inside the tick. The tick
                // returns before it updates the views or timeRemaining, so the saved time stays at
                // the last value that was shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Whole seconds, rounded down. At 54999 ms the text shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10, which is 550, so the value falls from 55000/550 =
                    // 100 to 0. At 27500 ms it gives 50, half of the 0–100 range.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a finish that arrives after a pause or a navigation from playing cues or
                // opening MainActivity6 a second time.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // Opens the next exercise screen without an animation. finishAffinity then
                // finishes this activity and the activities below it in the task that share its
                // affinity.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTÓN CERRAR ACTIVITY
        ImageView close = findViewById(R.id.buttonClose);
        // Shows the close-routine dialog and pauses the countdown. Neither dismiss button in that
        // dialog resumes it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR CON AMIGOS
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the chooser appears, because the user leaves this
        // screen.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //BOTÓN CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only while paused. A paused timer may still be waiting for its next tick,
                // so the cancel call below makes sure it stops.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Both flags are cleared before the new timer starts, because its first tick would
                // otherwise cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by duration*10, so a countdown resumed at 30000 ms
                            // shows progress 54 and the bar picks up where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer. A later pause, arrow press or quit makes
                        // this finish do nothing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        // Ends exactly as the first countdown does, opening MainActivity6 and
                        // finishing the activities below this one that share its affinity.
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTÓN PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF. The countdown notices it on its next tick
        // and stops there, keeping the last timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //BOTÓN W_
        ImageView left = findViewById(R.id.left);
        // Goes back to the previous exercise screen, MainActivity5, and speaks the trx_03 name.
        // Both flags are set so the running timer cancels itself and its finish does nothing.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String rutina2 = ejercicio0Name;
                    ttsManager.initQueue(rutina2);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, this calls finish, which closes only this activity.
                finish();
            }
        });

        //BOTÓN W+
        ImageView right = findViewById(R.id.right);
        // Skips the rest at once and opens MainActivity6. The flags make sure the running
        // countdown cannot open it a second time.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTITIAL_AD_ID
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so the next quit from the dialog has a
        // fresh ad loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // Restarts only the GIF when the screen becomes visible again. The countdown is not
        // touched here.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The platform's back handling is not called, so Back never leaves the screen directly. It
        // pauses and asks through the close dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the close-routine dialog at once. No reference is
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by touching outside it or pressing back. Like X
            // and Continuar, this only closes it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTÓN X-Cierre
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //BOTÓN Salir
            salir.setOnClickListener(new View.OnClickListener() {
                // Quitting finishes this activity and those below it that share its affinity,
                // returns to the routine screen and shows the interstitial. isCanceled stops any
                // later tick or finish from acting.
                @Override
                public void onClick(View v) {
                    //SALIR DE LA ACTIVIDAD Y EJECUTAR CORTO ANUNCIO (INTERSTITIAL)
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            //BOTÓN Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is shown only after all three buttons have their listeners.
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device, and the banner starts loading as soon as
        // onCreate calls this.
        final AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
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
        // The banner is paused and resumed along with the activity, so it does no work while the
        // screen is not in the foreground.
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
        // Cancelling here stops any remaining ticks from updating views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed. It uses the same
     * test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(interstitialRequest);
    }
}
