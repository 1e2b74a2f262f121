/*
 * Runs a 55-second rest countdown before the next exercise of a suspension-training session,
 * showing the coming exercise's name and looping GIF, a draining progress bar and a seconds
 * counter. A CountDownTimer ticks every 100 ms, while the on-screen buttons, the info and detail
 * screens, and the exit dialog only set the shared isPaused and isCanceled flags; the running
 * timer reads those flags on its next tick and stops itself. Continue then builds a new timer from
 * the last recorded remaining time. When a timer finishes it optionally whistles and speaks the
 * exercise name according to saved preferences, then opens MainActivity9 and clears the task.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * ejercicio0Name is the previous exercise's name and is only spoken when going back to
     * MainActivity8; the other strings describe the exercise that follows this pause.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick and onFinish, and set by every button, dialog and back press that
     * halts the countdown; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves for another screen, so a timer that is still scheduled neither
     * updates the view nor navigates from its onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog info
        final ImageView infoDialog = findViewById(R.id.buttonInfoClases);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting the flag is the whole pause; the timer cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(Pause_9.this);
            }
        });

        //Nombre ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);

        //Gif ejercicios
        ejercicioGif = "trx_07.gif";

        //Video ejercicios
        ejercicioVideo = "s-ImSgX1Fl4";

        //Nombre del ejercicio
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be read,
            // the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Image paginación
        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // Tints the pagination icon for this step so the current position stands out.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen countdown
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //Dialog details
        final LinearLayout info = findViewById(R.id.info);
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto en progress bar
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Sharepreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Repeticiones(segundos)
        String tiempoStr = "55";
        // Pause length in seconds, so the timer below runs for 55 * 1000 = 55000 ms.
        duration = Integer.parseInt(tiempoStr);

        //Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);

        //TextView contador
        textView = findViewById(R.id.timer);

        //Voz, texto a voz (TTS)
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown
        long tiempo = (duration * 1000);
        // Ticks every 100 ms so pause, cancel, text and bar react within a tenth of a second.
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel only take effect on the next tick, so a flag set between ticks
                // stops the countdown within about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms shows as "54" and the last second
                    // shows as "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 turns remaining milliseconds into a percentage of
                    // the full pause: with duration 55 the divisor is 550, so 55000 ms gives 100
                    // and 27500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so after a pause it holds the value from the
                    // last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was paused or abandoned must not play sounds or open the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to on when the user has never saved the setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                // Empties the bar, since the last tick may have left a small nonzero value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                //Sin animación activity
                overridePendingTransition(0, 0);
                // Closes this activity and every activity below it in the task, so back from the
                // exercise screen does not return to this pause.
                finishAffinity();
            }
        }.start();

        //Red dialog salir del workout
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses; dismissing it without leaving keeps the
                // pause until Continue is pressed.
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Red compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; sharing pauses the
                // countdown first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the replacement timer starts.
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Countdown
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer outright instead of waiting for it to see the
                    // flags, because the flags were just cleared above.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the full pause length as the divisor, so the bar resumes at the
                            // percentage it had when paused rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        //Sin animación activity
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Only the spoken notice depends on the "voz" setting; the pause itself always
                    // happens.
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        //Anterior ejercicio
        final ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and makes its
                // onFinish return early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                // Goes back to the previous exercise screen; unlike onFinish, finish() closes only
                // this activity and leaves the rest of the task in place.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                //Sin animación activity
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente ejercicio
        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops this countdown the same way as going back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                // Opens the same exercise screen that onFinish would open, but at once and with
                // finish() instead of finishAffinity().
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                //Sin animación activity
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, for example after returning from the
        // detail screen, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro dialogo, deseas cerrar el ejercicio o la rutina...?
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless confirm dialog at construction time; the instance holds no
         * state.
         */
        private DialogCerrarRutina(Context context) {

            //Dialog pause menú
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss it, with the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botón cerrar
            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            //Botón Salir
            final Button salir = dialog.findViewById(R.id.buttonSalir);

            //Botón Continuar
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Clic en botón cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // Continue button is used.
                    dialog.dismiss();
                }
            });

            //Clic en botón salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as abandoned before leaving, so a pending tick or finish
                    // cannot open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the workout's overview screen after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                }
            });

            //Clic en botón continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close button, this only hides the dialog and does not resume the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //banner inferior
    private void setUpBottomBanner() {
        //Carga de anuncios
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        //Ejecución de anuncios
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so a null here would only come from a layout
        // without that view.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            // Pauses the banner while the activity is in the background; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so its onFinish cannot start MainActivity9 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
