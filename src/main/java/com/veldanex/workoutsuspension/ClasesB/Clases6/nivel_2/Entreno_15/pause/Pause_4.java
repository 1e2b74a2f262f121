/*
 * Runs a 40-second "get ready" countdown between two exercises of one workout, showing the
 * upcoming exercise's title and looping GIF, and then opens the next exercise screen. A custom
 * CountDownTimer ticks every 100 ms and updates a digit label and a progress bar. The click
 * handlers never stop the timer directly; instead they set the shared isPaused and isCanceled
 * flags, which the timer reads on every tick and in onFinish. Continuing rebuilds the timer from
 * the last recorded timeRemaining, while the arrows, the close dialog and the back key either
 * leave the screen or freeze it. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Set by every control that leaves or halts the screen and cleared only by the continue
     * button; while it is true, a tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the close dialog, so a timer that is
     * still running cannot also fire its own navigation in onFinish; the continue handler resets
     * it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which is where a continue restarts the
     * countdown; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Also scales the progress value, so the bar stays proportional to whatever length is set
     * here.
     */
    private int duration; //variable para controlar el cronómetro
    private ProgressBar progressBar; //barra de progreso del cronómetro
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in both ad requests so that device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicio0Name is the previous exercise, spoken by the left arrow; ejercicioName is the
     * upcoming one, used as the title, spoken when the countdown ends and spoken by the right
     * arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón que abre el cuadro de dialogo que muestra información sobre la clase
        ImageView buttonInfoClases;
        buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new
                                                    View.OnClickListener() {
                                                        public void onClick(View v) {
                                                            // Opening the class info halts the GIF and, through
                                                            // isPaused, the countdown; the continue button
                                                            // resumes both.
                                                            gifImageView.stopAnimation();
                                                            isPaused = true;
                                                            new DialogInfoClases6Nivel2Entreno15(Pause_4.this);
                                                        }
                                                    });

        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // The GIF is read from the app's assets by this file name, while the video value is handed
        // unchanged to the detail screen.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if it cannot be opened, the
            // IOException is ignored, the view shows no animation and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) this.findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) this.findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // The info listener reads these final locals, so it sends the values as they were when
        // onCreate ran.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Details open in a separate activity while this screen stays in the task, paused,
                // to be resumed with the continue button on return.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //Para la configuración de la aplicación
        // Fixed at 40 seconds, so the timer below gets 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar, whose value falls from 100 toward 0, shrinks from the
        // opposite side to its default.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long repeatTime = duration * 1000;
        // Started at once with 100 ms ticks, so the label and bar refresh about ten times a
        // second.
        countDownTimer = new CountDownTimer(repeatTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags, so the timer stops itself within about 100 ms of a
                // pause or cancel.
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 39999 ms shows "39" and the final second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns remaining milliseconds into a percentage of
                    // the full length: with 40 s, 30000 ms gives 30000 / 400 = 75 and 400 ms gives
                    // 1.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();  // Cancelación del contador si el usuario pausa o cancela el temporizador
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that arrives after the last tick still blocks the whistle, the
                // speech and the navigation here.
                if (isPaused || isCanceled) return;

                //Efecto de sonido al acabar el temporizador
                if (sharedPref.getBoolean("pito", true)) {
                    // Both the whistle and the voice preferences default to true, so both play
                    // when the user has never set them.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Anunciamos con voz el ejercicio que viene
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }

                progressBar.setProgress(0);

                // Al acabar el tiempo se pasa al siguiente ejercicio
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Runs after the next screen is started and clears this activity and those below
                // it in the task, so back from the next exercise does not return to earlier
                // screens.
                finishAffinity();
            }
        }.start();

        // Botón para cerrar la actividad
        ImageView buttonClose;
        buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is built and shown by its constructor; the instance is not kept.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón para compartir la aplicación
        ImageView buttonShare;
        buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing halts the countdown like the other interruptions; it resumes only
                // through continue.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón para continuar el proceso una vez que está en "pausa"
        ImageView continuar;
        continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer next to the
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming restarts from the last recorded remaining time: if paused at 25300 ms,
                // the new timer runs 25300 ms, and because progress still divides by the full
                // duration, the bar continues from 25300 / 400 = 63.
                long repeatTime2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each continue cancels the old timer and creates a fresh one.
                countDownTimer = new CountDownTimer(repeatTime2, 100) {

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
                        // Same end-of-countdown steps as the first timer, so a change to one must
                        // be mirrored in the other.
                        if (isPaused || isCanceled) return;

                        //Anunciamos con voz el ejercicio que viene
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String utteranceId = ejercicioName;
                            ttsManager.initQueue(utteranceId);
                        }

                        progressBar.setProgress(0);

                        // Al acabar el tiempo se pasa al siguiente ejercicio
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón para parar el contador hasta que otra vez no se pulse "seguir rutina"
        ImageView buttonPausa;
        buttonPausa = (ImageView) this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Botón para volver al anterior ejercicio
        ImageView left;
        left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags before leaving makes the running timer stop on its next tick
                // and keeps its onFinish from opening MainActivity4 on top of MainActivity3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = ejercicio0Name;
                    ttsManager.initQueue(utteranceId);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the automatic advance, which uses
                // finishAffinity.
                finish();
            }
        });

        //Botón para ir al siguiente ejercicio
        ImageView right;
        right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same flag handling as the left arrow, but the next exercise opens immediately
                // instead of after the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = ejercicioName;
                    ttsManager.initQueue(utteranceId);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created and loaded during onCreate so it can be shown when the user finishes the workout
        // from the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a new ad loading for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it starts here and is stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Para que al clicar al botón volver en el teléfono se muestre un cuadro de dialogo aparte de cerrar por completo la aplicación
    public void onBackPressed() {
        // Overrides the default, so the back key never finishes the activity directly; it opens
        // the close dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked with the test device and loads the interstitial; called once from
     * onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once during onCreate; both listener callbacks are left empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity's own onPause and onResume.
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
        // Cancelling here stops ticks that would otherwise keep updating the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cuadro de dialogo que se muestra cuando le das a cerrar
    private class DialogCerrarRutina {
        /**
         * Dismissing with the X or the continue button leaves isPaused set, so the countdown stays
         * halted until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside also just dismisses it.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonFinish = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Botón para cerrar el cuadro de dialogo
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Botón que finaliza la entrenamiento después de pulsar el botón cerrar
            buttonFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Clears this activity and those below it in the task before the workout's
                    // main screen is opened.
                    finishAffinity();  // close all activities
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                    mInterstitialAd.show();
                    // Setting isCanceled keeps a timer that still reaches onFinish from opening
                    // the next exercise after the workout has been left.
                    isCanceled = true;
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
