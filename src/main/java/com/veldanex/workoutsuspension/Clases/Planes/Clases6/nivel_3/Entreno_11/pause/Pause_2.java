/*
 * Runs a 40-second rest countdown that leads into the exercise whose title and GIF it shows; at
 * zero it whistles and speaks that exercise's name (per the "pito" and "voz" preferences) and
 * opens MainActivity2. Every interruption stops the GIF and sets isPaused. Each timer checks that
 * flag on every 100 ms tick and cancels itself, keeping the last remaining time in timeRemaining.
 * Continue, allowed only while paused, replaces the timer with a new one of timeRemaining
 * milliseconds. The left and right arrows also set isCanceled and go to MainActivity1 or
 * MainActivity2. Close and Back open a confirmation dialog that can return to
 * Clase6Nivel3Entreno11.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * The duration is in seconds, and it also serves as the progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is shown as the title and spoken when moving forward. The detail screen also
     * receives it.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Spoken only by the left arrow, which opens the previous screen.
     */
    String ejercicio0Name;
    /**
     * Raised by pause, info, detail, share, close and back, and cleared only by Continue. Timers
     * read it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen, so onFinish can never start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each uncancelled tick. It stays 0 if a pause happens before the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device on the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog does not restart anything; the user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialogInfo = new DialogInfoClases6Nivel3Entreno11(Pause_2.this);
            }
        });

        //configurar parámetros del ejercicio
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo="R4repvKqAmw";

        //set título de la vista
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //mostrar gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory. If the asset is missing, the catch leaves the
            // view blank and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //set ícono de la vista
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and fills it entirely with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //set imagen de fondo
        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_06);

        //Ver información
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads four string extras under the keys "titulo", "desc",
                // "gif" and "video".
                Intent detailIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        //configurar banner de anuncios inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since it loads the ad into that view.
        setUpBottomBanner();

        //mostrar texto de preparación
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //COMENZAR TEMPORIZADOR
        //obtener preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause always lasts 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A half-turn rotation mirrors the bar, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //inicializar manager de voz
        ttsManager = new TTSManager();
        // The speech manager is initialised before the timer starts, so onFinish can queue speech.
        ttsManager.init(this);

        //crear y mostrar temporizador 1
        long duracion = duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never calls cancel directly. The next tick sees a flag and cancels, so
                // the timer stops within about 100 ms.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, so 12999 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 10000 ms gives 25 and
                    // the final ticks give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is the value Continue resumes from. Cancelled ticks never overwrite it.
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops the whistle, speech and navigation if a pause or exit landed just before
                // the end.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // "voz" defaults to true, so the exercise name is spoken unless the user turns
                // speech off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent nextActivityIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(nextActivityIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so Back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        //ABANDONAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog. Setting the flag afterwards still pauses,
                // because the timer only reads it on its next tick.
                DialogCerrarRutina cuadro_confimacion = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir con App
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser. The countdown stays paused when
                // the user returns.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent. EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored while the countdown runs, so at most one timer ever counts
                // down.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Resetting isCanceled lets the new timer's onFinish navigate again.
                isCanceled = false;
                // For example, a pause at 18700 ms makes the replacement timer run for those 18700
                // ms.
                long temp = timeRemaining;

                // The old timer has normally already cancelled itself; cancelling it again ensures
                // it can never tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //crear y mostrar temporizador 2
                countDownTimer = new CountDownTimer(temp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 40 seconds, so the bar continues
                            // from its level: 18700 / 400 = 46.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // As with the first timer, a late pause or exit stops all end-of-countdown
                        // effects.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent nextActivityIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(nextActivityIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag alone stops the countdown. timeRemaining keeps the last ticked value
                // for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //EJERCICIO ANTERIOR
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer at its next tick and stop its onFinish from
                // opening MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name because MainActivity1 is opened next.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent nextActivityIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(nextActivityIntent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the countdown's finishAffinity, leaves the activities below
                // this one in place.
                finish();
            }
        });

        //PRÓXIMO EJERCICIO
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Same target as an expired countdown, but with no whistle.
                Intent nextActivityIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(nextActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible and is stopped again in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Overrides Back so it asks for confirmation and pauses instead of leaving immediately.
        DialogCerrarRutina cuadro_confimacion = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the confirmation dialog. Nothing keeps a reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with Back or an outside touch only dismisses the dialog, so the countdown
            // stays paused.
            dialog.setCancelable(true);
            // The transparent window lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user must press Continue to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so no pending tick or onFinish can also
                    // navigate.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The routine's screen is started after finish, which still works because this
                    // activity's context remains valid until it is destroyed.
                    Intent returnIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(returnIntent);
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

    private void setUpBottomBanner() {

        // DEVICE_ID is added as a test device before the request is built.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_2.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener only calls the parent callbacks, so ad events never touch the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The null check keeps the lifecycle forwarding harmless if the layout lacks the banner
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
