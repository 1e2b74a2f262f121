/*
 * Runs a 35-second get-ready countdown that shows the next exercise's title, GIF, a seconds
 * counter and a progress bar, then opens MainActivity15. The buttons and timer callbacks share
 * isPaused, isCanceled and timeRemaining. A running timer checks the flags on each tick and
 * cancels itself, and each tick stores the time left so continuar can build a fresh timer from
 * that point. The right arrow also opens MainActivity15, the left arrow opens MainActivity7, and
 * the exit dialog returns to Clase6Nivel2Entreno8. Whistle and voice cues follow the "pito" and
 * "voz" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate before the timer starts, because both onFinish and the
     * buttons queue speech through it.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Total countdown length in whole seconds; both timers divide by duration * 10 for the
     * progress value, so it must stay non-zero and keep the original total even after a resume.
     */
    private int duration;

    private boolean isPaused = false; // Variable para rastrear si el temporizador está pausado
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para rastrear si se ha cancelado
    /**
     * Written on every tick that is not paused or canceled, so after a pause it holds the value
     * from the last tick before the flag was seen; continuar reads it to start the replacement
     * timer.
     */
    private long timeRemaining = 0; // Variable para rastrear el tiempo restante en el temporizador

    /**
     * ejercicio0Name is spoken when leaving with the left arrow, and ejercicioName when the
     * countdown ends or the right arrow is used; the desc, gif and video values are passed on to
     * DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown through the flag, and closing the
                // dialog does not clear it, so the user must tap continuar to resume.
                gifImageView.stopAnimation(); /*Pausar gif*/
                isPaused = true; // Establecer la variable como pausada
                new DialogInfoClases6Nivel2Entreno8(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is ignored, leaving the view without animation while
            // the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the ejer8 marker with colorRojo; ejer9 to ejer15 are hidden further down.
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final local copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); /*Pausar gif*/
                isPaused = true; // Establecer la variable como pausada
                // Leaving for the detail screen pauses the countdown; onStart restarts the GIF on
                // return, but the timer stays stopped until continuar is tapped.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /*-------------------------------------------------------------------------------------*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The 35 seconds become 35 * 1000 = 35000 ms for the timer and 35 * 10 = 350 as the
        // progress divisor.
        String seconds = "35";
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar fills and drains from the opposite side of its
        // default direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTimeInMillis = duration * 1000;

        // The helper timer gets the total time and a 100 ms interval; each onTick receives the
        // milliseconds still left.
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                /* Verificar si está pausado o cancelado */
                if (isPaused || isCanceled) {
                    // The buttons never stop the timer directly: they only set a flag, and the
                    // timer is cancelled here on its first tick after that, with timeRemaining
                    // keeping the last value stored before it.
                    cancel(); /* Detener el temporizador */
                    return;
                }
                /* El segundo debajo del temporizador contando hacia abajo en segundos */
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                /* Convertir los segundos restantes en una cifra de progreso y cambiar la barra de progreso */
                int progress = (int) (millisUntilFinished / (duration * 10));
                // Integer division gives whole seconds and a 0-100 scale: 34950 ms shows "34",
                // 35000 / 350 = 100, and 12000 / 350 = 34.
                progressBar.setProgress(progress);

                // Guardar el tiempo restante en la variable timeRemaining
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Returns before any sound or navigation when either flag is set, so a paused or
                // canceled countdown never opens the next screen from here.
                if (isPaused || isCanceled) return;

                // Both preferences count as on when they have never been set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Clears the bar, then opens MainActivity15 without a transition animation;
                // finishAffinity also finishes the activities below this one in the same task, so
                // back from the next screen does not return here.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is open.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation(); /*Parar gif*/
                isPaused = true; /* Establecer la variable como pausada */
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing plain text to the system share chooser.
                gifImageView.stopAnimation(); /*Pausar gif*/
                isPaused = true; /* Establecer la variable como pausada */
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when paused, so tapping it while the countdown runs cannot start a
                // second timer alongside the first.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation(); /*Continuar gif*/
                isPaused = false; /* Establecer la variable como sin pausar */
                isCanceled = false; /*Establecer la variable como sin cancelar*/

                /* Reanudar el temporizador con el tiempo restante */
                long timeRemaining = Pause_15.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before the field is replaced, so only one timer drives
                    // the views.
                    countDownTimer.cancel();
                }
                // Starts from the saved time, but progress is still divided by the full duration,
                // so the bar resumes where it stopped: with 12000 ms left it shows 34, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        /* Verificar si está pausado o cancelado */
                        if (isPaused || isCanceled) {
                            cancel(); // Detener el temporizador
                            return;
                        }
                        /* El segundo debajo del temporizador contando hacia abajo en segundos */
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        /* Convertir los segundos restantes en una cifra de progreso y cambiar la barra de progreso */
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        /* Guardar el tiempo restante en la variable timeRemaining */
                        Pause_15.this.timeRemaining = millisUntilFinished;
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag and the GIF change here; the running timer stops itself on its
                // next tick.
                gifImageView.stopAnimation(); /*Pausar gif*/
                isPaused = true; /* Establecer la variable como pausada */

                if(sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes a running timer cancel itself and makes its onFinish
                // return early, so it cannot open MainActivity15 after this screen has moved on.
                isPaused = true; /* Establecer la variable como pausada */
                isCanceled = true; /* Establecer la variable como enviar a otro Activity*/

                if(sharedPref.getBoolean("voz", true)){
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                // Uses finish rather than finishAffinity, so only this activity closes.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; /* Establecer la variable como pausada */
                isCanceled = true; /* Establecer la variable como enviar a otro Activity*/

                if(sharedPref.getBoolean("voz", true)){
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Skips the rest of the countdown and goes straight to MainActivity15, with no
                // whistle.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while isPaused is true; the
        // countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); /*Parar gif*/
        isPaused = true; /* Establecer la variable como pausada */
    }

    /**
     * Called once from onCreate; onResume, onPause and onDestroy below pass the lifecycle on to
     * the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /*------------------------------------------------------------------------------*/
    private class DialogCerrarRutina {

        /**
         * An inner (non-static) class, so its buttons can set isCanceled and call finish and
         * startActivity on the enclosing activity.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the flag first makes the stopped timer's onFinish do nothing; the
                    // activity then finishes and Clase6Nivel2Entreno8 is started.
                    isCanceled = true; /* Establecer la variable como cancelar temporizador*/
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // continuar button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
