/*
 * Runs a 40-second countdown before one exercise. The screen shows that exercise's name, its
 * animated GIF read from assets, a draining progress bar and a banner ad. The button handlers and
 * the timer callbacks share the isPaused, isCanceled and timeRemaining fields. Interrupting
 * buttons set the flags, and the running timer then cancels itself on its next tick. Continue
 * builds a new timer from timeRemaining. When a timer finishes while neither flag is set, it plays
 * the whistle and voice cues that the preferences allow, then opens MainActivity9 and closes this
 * task's stack.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    //Con esto se genera un dispositivo de testeo, para eso hay que saber su device id
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate; every spoken cue on this screen is queued through it.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds in the countdown; also the base of the progress divisor, so it must stay nonzero.
     */
    private int duration;

    /**
     * Spoken when the left arrow returns to MainActivity8, while ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Any interrupting button sets this; a timer that sees it on a tick cancels itself, and
     * onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a finishing timer cannot also start MainActivity9; only
     * continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a timer reported; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                //Detener la animación del Gif
                gifImageView.stopAnimation();
                // Only flags the pause; the countdown stops itself on its next tick rather than
                // here.
                isPaused=true;

                //Mostrar el cuadro de dialogo con información acerca de la clase
                new DialogInfoClases6Nivel3Entreno1(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Asset name read below and also handed to the detail screen as the "gif" extra.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the view; on IOException setup just continues
            // without starting the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        int color2 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo );
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer.setColorFilter(color2,android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copies taken for the anonymous listener, holding the values the fields had at this
        // point.
        final String titulo_d= ejercicioName;
        final String desc_d= ejercicioDesc;
        final String gif_d= ejercicioGif;
        final String video_d=ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                //Detener la animación del Gif
                gifImageView.stopAnimation();
                // The timer stays stopped after returning from the detail screen; onStart restarts
                // the GIF, but the countdown waits for continue.
                isPaused=true;

                //Mostrar la información de la clase en pantalla completa
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_d);
                intent.putExtra("desc", desc_d);
                intent.putExtra("gif", gif_d);
                intent.putExtra("video", video_d);
                startActivity(intent);
            }
        });

        // AdMob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read for the "pito" and "voz" keys, both of which default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar shrinks from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, ticked every 100 ms.
        long durationMiliseconds = duration*1000;
        countDownTimer = new CountDownTimer(durationMiliseconds, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Cancelling here leaves timeRemaining at the previous tick's value, which
                    // continue resumes from.
                    cancel();
                } else {
                    // Integer division shows whole seconds: 39950 ms displays as 39.
                    textView.setText(""+millisUntilFinished / 1000);
                    // The divisor is duration*10 = 400, so 40000 ms gives 100 and 20000 ms gives
                    // 50.
                    int proUnits = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(proUnits);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or cancelled screen must not advance to the exercise.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so back from the
                // exercise does not return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog's own continue button only dismisses it, so the countdown stays
                // stopped until the continue icon is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView sndWeiter = findViewById(R.id.continuar);
        sndWeiter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A tap while the timer runs would otherwise start a second one from a stale
                // timeRemaining.
                if (!isPaused) return;

                //Anuncio voz
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                //Reanudar la animación del Gif
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long durationMiliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer; a change to tick or finish logic must be made in
                // both.
                countDownTimer = new CountDownTimer(durationMiliseconds, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(""+millisUntilFinished / 1000);
                            int proUnits = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(proUnits);
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Anuncio voz
                        if(sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting the flag freezes the number and the bar at their last tick.
                isPaused=true;

                //Anuncio voz
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView preview = findViewById(R.id.left);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                isPaused=true;
                // Both flags make any running timer cancel and skip its onFinish after this screen
                // is left.
                isCanceled=true;

                //Anuncio voz
                if(sharedPref.getBoolean("voz", true)) {
                    String izquierda = ejercicio0Name;
                    ttsManager.initQueue(izquierda);
                }

                Intent intent = new Intent(Pause_9.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this finishes only this activity.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                isPaused=true;
                // Skips the rest of the countdown and opens the exercise at once.
                isCanceled=true;

                //Anuncio voz
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_9.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on return from the detail or share screens, restarting the GIF even while the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never closes the screen directly; it only pauses and asks for confirmation, because
     * super is not called.
     */
    @Override // Sobrescribimos el método onBackPressed y esperamos confirmación
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }
            @Override public void onAdClosed() {
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the AdView; the null check covers a banner that was never
        // found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelled so that its callbacks stop once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Cuadro de dialogo para confirmar la salida de la rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the routine as cancelled before leaving, so a timer cannot open the
                    // exercise afterwards.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    // Returns to Clase6Nivel3Entreno1 after finishing this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes only through the continue
                    // icon.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
