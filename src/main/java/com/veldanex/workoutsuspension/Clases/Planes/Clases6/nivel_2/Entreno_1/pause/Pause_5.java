/*
 * Shows a 40-second rest countdown before the next exercise, with that exercise's animated gif,
 * title and description, a banner ad, and controls to pause, resume, skip back or forward, share
 * and quit. Every listener and timer shares the isPaused and isCanceled flags. Setting either one
 * makes the running CountDownTimer cancel itself at its next tick and makes its onFinish do
 * nothing. timeRemaining keeps the last tick's value, so the resume button can build a new timer
 * from that point. When the countdown ends normally it can whistle and speak the exercise name,
 * then opens MainActivity5 and finishes this activity and the ones below it that share its
 * affinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    //Publicidad
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    //Variables
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Text-to-speech helper, created and initialised in onCreate before any listener can queue
     * speech on it.
     */
    private TTSManager ttsManager = null;
    /**
     * While true, the running timer's next onTick cancels it and its onFinish returns early; only
     * the resume button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen through skip or exit, so a pending tick or finish cannot
     * also start an activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    //Nombre ejercicio
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Abrir cuadro de dialogo con informacion del workout
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags the pause, so the countdown stops while the info
                // dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno1 dialogInfo = new DialogInfoClases6Nivel2Entreno1(Pause_5.this);

            }
        });

        //************************************************************************
        // Datos del ejercicio anterior y del ejercicio actual
        //Ultimo ejercicio
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //************************************************************************
        //Mostrar Nombre del ejercicio actual
        TextView title_worrkout = findViewById(R.id.titulo);
        title_worrkout.setText(ejercicioName);

        //************************************************************************
        //Mostrar Ratio del ejecicio gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory for the view. If the asset cannot be read, the
            // exception is caught and the screen carries on with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //************************************************************************
        //Mostrar imagen que corresponda al ejercicio
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the colorRojo color.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //************************************************************************
        //Mostrar imagen que corresponda a la rutina
        ImageView image_rutine = findViewById(R.id.image);
        image_rutine.setImageResource(R.drawable.clases_06);

        //************************************************************************
        //Abrir detaills activity clase
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown does not run out and move on while the detail
                // screen is in front; the user must press the resume button afterwards.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        //************************************************************************
        //Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //************************************************************************
        //Nombre Pantalla de pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //************************************************************************
        //Shared Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds is fixed here; sharedPref is not read for it.
        duration = Integer.parseInt("40");

        //************************************************************************
        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        //************************************************************************
        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //************************************************************************
        // Temporizador
        long timerDuration = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second and
        // timeRemaining is at most that stale.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100 of the full length. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here rather than from the listeners,
                    // which only set the flags.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that was paused or canceled close to its end from still advancing
                // the workout.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to on when
                // unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textBefo = ejercicioName;
                    ttsManager.initQueue(textBefo);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                Pause_5.this.overridePendingTransition(0, 0);
                // Closes this screen and the activities below it that share its affinity, so going
                // back from MainActivity5 does not return here.
                Pause_5.this.finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialogCerrar = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Boton reanudar
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless something has paused the countdown, so a second timer never
                // starts on top of a running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Starts from the remaining time, not the full length. duration stays 40, so the
                // progress scale matches the first timer: 12000 ms left still gives 30.
                long timerDuration = timeRemaining;
                // Cancels any earlier timer so that only one is ever left ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-countdown steps as the first timer, guarded by the same
                        // flags.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textBefo = ejercicioName;
                            ttsManager.initQueue(textBefo);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        Pause_5.this.overridePendingTransition(0, 0);
                        Pause_5.this.finishAffinity();

                    }
                };

                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself at its next tick, and
                // timeRemaining keeps the point to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the current timer before the screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, since this button goes back to
                    // MainActivity4.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                Pause_5.this.overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is closed.
                Pause_5.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise this pause
                // leads to.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                Pause_5.this.overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible again; the countdown stays as it
        // was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the activity is not visible.
        gifImageView.stopAnimation();
    }

    //************************************************************************
    // Boton atras del telefono para salir de la rutina
    public void onBackPressed() {
        // Replaces the default back action, so back never leaves the routine without the
        // confirmation dialog.
        DialogCerrarRutina dialogCerrar = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. It builds and shows itself in its constructor
     * and uses the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            //Dialogo modal
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close icon
            // does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Declarar componentes
            final ImageView cancel = dialog.findViewById(R.id.buttonCerrar);
            final Button cerrar = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Logica botones
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown resumes
                    // only through the resume button.
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any pending tick or finish from opening the next exercise after the
                    // user has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish is called before startActivity; the new screen still opens, because
                    // finish only takes effect after this handler returns.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Mostrar dialogo
            dialog.show();
        }
    }


    // Publicidad Banner Inferior
    private void setUpBottomBanner() {

        // addTestDevice marks requests from the device with this identifier as test traffic for
        // the ads library.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Ciclo de vida del banner
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The AdView is paused and resumed along with the activity. The null check covers a
            // call that comes before onCreate has assigned it.
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Frees the AdView's resources when the activity goes away.
            mBottomBanner.destroy();

        }
    }

}
