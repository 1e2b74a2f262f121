/*
 * Runs a 35-second rest screen that comes before the exercise screen MainActivity9. It shows a GIF
 * read from the assets and counts down with a timer that updates a text clock and a progress bar.
 * When the time runs out it can play a whistle and speak the exercise name, each set by a stored
 * preference, and then it opens MainActivity9. The two flags is_paused and is_canceled are the
 * shared state that the controls act through. Most controls set is_paused, which makes the running
 * timer cancel itself on its next tick; Continue starts a new timer from the last remaining time
 * it recorded, and the arrows and the exit dialog set is_canceled as they leave.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when moving back and ejercicioName when moving forward or when the
     * countdown ends; the name, description, GIF asset name and video string are also passed to
     * the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    // X: Show gif
    private GifImageView gifImageView;
    // X: Banner Ad
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Length of the rest in seconds. Both timers also use it to scale the progress value, so the
     * bar stays in proportion to the full rest even after a resume starts a shorter timer.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * is_paused makes the current timer stop on its next tick and blocks its finish actions, and
     * Continue clears it. is_canceled marks the screen as being left, so no timer keeps running or
     * opens the next exercise afterwards.
     */
    private boolean is_paused = false, is_canceled = false;
    /**
     * Milliseconds left at the last tick that ran while the screen was not paused. Continue uses
     * it as the length of the new timer, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * The timer now in use. Continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // X: Cuadro de dialogo con descripcion del ejercicio
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // X: Para que pause el gif
                gifImageView.stopAnimation();
                // The dialog does not stop the countdown itself, so setting the flag here keeps
                // the rest from running out while the info is on screen.
                is_paused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_9.this);
            }
        });

        // X: Get datos
         ejercicio0Name =getResources().getString(R.string.trx_02);
         ejercicioName =getResources().getString(R.string.trx_01);
         ejercicioDesc =getResources().getString(R.string.trx_01);
         ejercicioGif ="trx_01.gif";
         ejercicioVideo ="S8EtXsz4uhk";

        // X: Titulo en la parte superior
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(getResources().getString(R.string.trx_01));

        // para mostrar el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened, the view stays empty and the screen carries on without it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // X: Icono ejercicios
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // X: Train Like a Pro
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout trainLikePro = (LinearLayout) findViewById(R.id.info);
        trainLikePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // X: Para que pause el gif
                gifImageView.stopAnimation();
                is_paused = true;
                // Opening the detail screen leaves this screen paused, and the user resumes with
                // Continue on return.
                Intent activity = new Intent(Pause_9.this, DetailActivityClases.class);
                activity.putExtra("titulo", titulo2);
                activity.putExtra("desc", desc2);
                activity.putExtra("gif", gif2);
                activity.putExtra("video", video2);
                startActivity(activity);
            }
        });

        // X: Banner Ad
        // Get references to the banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A rest of 35 seconds, which gives the timer below a length of 35000 ms ticking every 100
        // ms.
        duration = Integer.parseInt("35");
        // X: Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // para que regrese desde el lado izquierdo
        // X: Reloj
        textView = (TextView) findViewById(R.id.timer);

        // X: Text to Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // para mostrar el contador
        int dur=duration*1000;
        // Each tick shows the whole seconds left and a progress value from 0 to 100. With duration
        // 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and anything under 350
        // ms gives 0. Once either flag is set, the tick cancels this timer instead of updating, so
        // timeRemaining keeps the last value shown.
        countDownTimer = new CountDownTimer(dur, 100) {
            public void onTick(long millisUntilFinished) {
                if(is_paused == false && is_canceled == false) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10) );
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled screen must not announce the exercise or move on to
                // MainActivity9.
                if (is_paused || is_canceled) return;
                // Both the whistle and the voice are on by default when the preference has never
                // been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                progressBar.setProgress(0);
                Intent activity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity ends this rest screen and the activities below it in the task
                // that share its affinity, so Back from the exercise does not return here.
                finishAffinity();
            }
        }.start();

        // X: Cuadro de dialogo al cerrar la pausa
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only asks whether to leave. Pausing here stops the countdown from
                // running out behind it.
                new DialogCerrarRutina(Pause_9.this);
                // X: Para que pause el gif
                gifImageView.stopAnimation();
                is_paused = true;
            }
        });
        // X: Para compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // X: Para que pause el gif
                gifImageView.stopAnimation();
                // Sharing leaves the screen paused, just like the info and detail buttons.
                is_paused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // X: Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the countdown is running, so a second timer never
                // runs alongside the first.
                if (!is_paused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                // para seguir con el gif
                gifImageView.startAnimation();

                is_paused = false;
                is_canceled = false;

                // Example: if paused with 12400 ms left, the new timer runs for 12400 ms. Progress
                // is still divided by duration*10, so the bar resumes at 35 (12400 / 350) instead
                // of jumping back to 100.
                long dur = timeRemaining;
                // A fresh timer is started for the remaining time, after the earlier one is
                // cancelled. It reads the same shared is_paused and is_canceled flags, so the pause
                // button stops it the same way.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dur, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(is_paused == false && is_canceled == false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10) );
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (is_paused || is_canceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
                        }
                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // X: Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // X: Para que pause el gif
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // onFinish checks the same flag.
                is_paused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });
        // X: Ejercicio Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown stops and its finish cannot also open
                // MainActivity9 once this screen has moved on.
                is_paused = true;
                is_canceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }
                Intent activity = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // This uses plain finish, unlike the end of the countdown, so the activities below
                // this one stay in the stack.
                finish();
            }
        });
        // X: Ejercicio Next
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the exercise, announcing it the
                // same way the end of the countdown does.
                is_paused = true;
                is_canceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent activity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

// X: Start y Stop para el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the GIF animates only while the screen is visible. Neither method
        // touches the flags, so the countdown does not restart here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. Like the close button, it pauses the screen and
        // opens the confirmation dialog.
        new DialogCerrarRutina(this);
        // X: Para que pause el gif
        gifImageView.stopAnimation();
        is_paused = true;
    }

    // X: Cuadro de dialogo para cerrar rutina, y poder ir a home
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once, so an instance is created only for
         * that effect and is not kept.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog any way except Exit leaves the screen paused, and the user
            // resumes with Continue on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView salir2 = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            salir2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen as cancelled before finishing keeps a pending tick or
                    // finish from opening MainActivity9 after the user has left.
                    is_canceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class ));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // X: Banner Ad
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set an AdListener on the AdView to respond to events
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading or closing the banner changes nothing on
            // screen.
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy, and the null check guards each call.
        super.onResume();
        // Resume the AdViews.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdViews.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flags are not set on destroy, so cancelling here keeps a running timer from reaching
        // onFinish and starting MainActivity9 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdViews.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
