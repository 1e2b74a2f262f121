/*
 * Shows a 50-second rest countdown before the next exercise of a fixed workout sequence, with that
 * exercise's title, its animated GIF from assets and a bottom ad banner. onCreate starts a
 * CountDownTimer that updates the seconds label and progress bar on each tick. When it ends, it
 * optionally whistles and speaks the exercise name, then opens MainActivity9. The pause, close,
 * back, info, detail and share actions only set isPaused; the running timer sees that flag on its
 * next tick and cancels itself. The continue button builds a fresh timer from timeRemaining, and
 * the previous and next arrows jump to MainActivity8 or MainActivity9 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

// clase 5 nivel 3 entreno 5 index 9

@SuppressWarnings({"ALL", "deprecation"})
public class Pause_9  extends AppCompatActivity {


    // Default preferences; the "pito" (whistle) and "voz" (voice) keys are read with a default of
    // true, so both cues play unless a false value has been stored.
    private SharedPreferences sharedPref;


    // duracion de la pausa en segundos
    private int duration;

    // Set on each tick to the remaining time as a share of duration, for example 25000 ms left of
    // 50 s gives 25000 / 500 = 50.
    private ProgressBar progressBar;
    private TextView textView;

    // Text for the upcoming exercise, set once in onCreate; the detail-screen listener copies
    // these values when it is created.
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    // Name spoken when the previous-exercise arrow is used.
    String ejercicio0Name;

    private GifImageView gifImageView;
    // Shared by both timer instances and every click handler: a tick that finds either flag set
    // cancels its timer, and onFinish returns early, so the next exercise is not opened.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    // Created and initialised in onCreate before any handler can queue speech through initQueue.
    private TTSManager ttsManager = null;

    //tiempo restante en el temporizador
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    // Passed to addTestDevice when the banner request is built.
    public static final String DEVICE_ID =
            "909C44E06BAB2C488046C83D2BE2CDF1";

    // Views are looked up and stored before the listeners that use them are attached. gifImageView
    // must be assigned here because onStart, which runs after onCreate, starts its animation.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configuramos la orientacion de la pantalla en portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog stops the GIF and pauses the countdown; the countdown restarts
        // only through the continue button.
        ImageView ic_info = findViewById(R.id.buttonInfoClases);

        ic_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_9.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        //titulo ejercicio en la parte superior izquierda
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        // gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array. If opening or reading fails, the
        // exception is ignored and the image stays empty while the rest of the screen still works.
        InputStream inputStream;

        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // -------------------------- ICONO EJERCICIO -------------------------------
        ImageView ejer_9 = findViewById(R.id.ejer9);
        // Marks the ejer9 step icon in colorRojo, matching the index-9 position named in the class
        // comment.
        ejer_9.setImageResource(R.drawable.ic_ejercicios);
        ejer_9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // -------------------------- ICONO CLASE -------------------------------
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_05);


        LinearLayout texto = (LinearLayout) findViewById(R.id.info);
        // The fields declared at the end of this anonymous class are filled in when the listener
        // is created. That is after ejercicioName and the other values are set above, so later
        // changes to those fields would not reach the detail screen.
        texto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

            String titulo = ejercicioName;
            String desc = ejercicioDesc;
            String gif = ejercicioGif;
            String video = ejercicioVideo;;
        });


        // ************** AdMob ****************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because it loads the ad into that view.
        setUpBottomBanner();

        TextView tituloRutina = findViewById(R.id.textPausa);
        tituloRutina.setText(R.string.preparate);


        // -------------- TIMER --------------------
        // se obtiene el sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds: it sets the first timer's length and is the divisor for the
        // progress percentage in both timers.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress drain from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 s × 1000 = 50000 ms, ticking every 100 ms, so a pause takes effect within about one
        // tick.
        long millisInFuture = (long) duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pause, close and skip only set flags. The next tick sees a flag and cancels
                // itself, and a paused timer never reaches onFinish. Resuming always starts a new
                // timer from timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49999 ms shows as 49 and the label reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The 10L keeps the divisor a long; with 50 s it is 500, so the value falls
                    // from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);

                    //actualizamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    //ejercicio cancelado cuando se cierra el ejercicio
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel was flagged, so the
                // whistle, speech and activity switch do not happen.
                if (isPaused || isCanceled) return;


                // si el sonido esta activado sonara el silbato en cada cambio de ejercicio
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // si la voz esta activada enunciara el nombre del nuevo ejercicio
                if (sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                // inicio de la siguiente Activity
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // Realizamos la transicion
                overridePendingTransition(0, 0);
                // Cerramos activity actual
                finishAffinity();
            }

        }.start();


        // cerrar
        ImageView b_cerrar = findViewById(R.id.buttonClose);
        // The countdown stops here; leaving happens only if the dialog's exit button is chosen.
        b_cerrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused stays set after the chooser returns, so the countdown continues only
                // when continuar is tapped, although onStart restarts the GIF.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so tapping it while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;

                // si la voz esta activada enunciara weiter
                if (sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The flags have just been cleared, so an older timer that has not yet cancelled
                // itself would resume ticking and could also finish; cancelling it leaves only the
                // new timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration rather than the shortened timer
                            // length, so the bar resumes at the level where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);

                            //actualizamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            //ejercicio cancelado cuando se cierra el ejercicio
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same completion path as the first timer: optional whistle and spoken
                        // name, then MainActivity9 through finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        // inicio de la siguiente Activity
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        // Realizamos la transicion
                        overridePendingTransition(0, 0);
                        // Cerramos activity actual
                        finishAffinity();
                    }

                }.start();
            }
        });


        // pausa
        ImageView b_pausa = findViewById(R.id.pausa);
        b_pausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // The running timer stops on its next tick, and timeRemaining keeps the last value
                // it wrote, for continuar to use.
                gifImageView.stopAnimation();
                isPaused = true;

                // si la voz esta activada enunciara Pausa
                if (sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });


        // -------------- SIGUIENTE / ANTERIOR EJERCICIO --------------------

        // Ejercicio anterior
        ImageView anterior_ejercicio = findViewById(R.id.left);

        anterior_ejercicio.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //cancelar timer
                isPaused = true;
                // Setting both flags makes the current timer cancel itself and keeps its onFinish
                // from also opening an activity.
                isCanceled = true;

                // si la voz esta activada enunciara el ejercicio anterior
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks the name of the exercise being returned to, not the one this pause
                    // leads to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // inicio de la siguiente Activity
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);

                // Realizamos la transicion
                overridePendingTransition(0, 0);

                // Cerramos activity actual
                finish();
            }
        });

        // Siguiente ejercicio
        ImageView siguiente_ejercicio = findViewById(R.id.right);

        siguiente_ejercicio.setOnClickListener(new OnClickListener() {
            // Skips the rest of the countdown: like onFinish, but with no whistle, and finish()
            // closes only this activity.
            public void onClick(View v) {
                //cancelar timer
                isPaused = true;
                isCanceled = true;

                // si la voz esta activada enunciara el nombre del siguiente ejercicio
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // inicio de la siguiente Activity
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);

                // Realizamos la transicion
                overridePendingTransition(0, 0);

                // Cerramos activity actual
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new Pause_9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Built and shown entirely in its constructor. Being an inner class lets it set isCanceled and
    // finish the enclosing activity. The close and continue buttons, and cancelling by touch or
    // Back since the dialog is cancelable, only dismiss it, so isPaused stays set until continuar
    // is tapped.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close_dialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir_dialog = dialog.findViewById(R.id.buttonSalir);
            Button continuar_dialog = dialog.findViewById(R.id.buttonContinuar);

            close_dialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir_dialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // cancelar timer
                    isCanceled = true;

                    //cerramos activity actual
                    dialog.dismiss();
                    finish();
                    // inicio de la siguiente Activity
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            continuar_dialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // AdMob
    private void setUpBottomBanner() {
        // Adds DEVICE_ID as a test device and loads the banner; the listener's callbacks are
        // empty, so loading and closing the ad trigger no action here.
        AdRequest adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad for the bottom banner
        mBottomBanner.loadAd(adRequestBuilder);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // AdMob en el resuming cuando se entra de nuevo a la app
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so it can resume its work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // AdMob cuando la actividad se pausa
    @Override
    public void onPause() {

        super.onPause();
        // Forwards the activity's pause to the banner; the countdown itself is not touched here.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // AdMob cuando la actividad se destroza
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
