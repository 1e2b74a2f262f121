/*
 * Runs a 60-second rest countdown between exercises, showing the next exercise's title, GIF and
 * details while a timer text and progress bar count down. Timing rests on one CountDownTimer field
 * plus the isPaused and isCanceled flags. Pause-type actions set isPaused, so the next tick
 * cancels the timer and timeRemaining keeps its last value; the continue button then starts a
 * fresh timer from that value. An unpaused finish optionally whistles and speaks, then opens
 * MainActivity7. The arrows jump straight to MainActivity6 or MainActivity7, while close or system
 * back asks before returning to Clase4Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the timer's total milliseconds and the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name, ejercicioDesc;
    /**
     * Set by every action that halts the countdown (info, details, pause, share, close, back,
     * arrows) and cleared only by the continue button; a running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrows or exit in the close dialog), so a timer still
     * ticking neither updates views nor navigates from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button builds its new timer from
     * this value, so a resumed countdown picks up where the bar stopped.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With orientation fixed, rotating the device does not recreate the activity, which would
        // rebuild the countdown in onCreate from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Initialize the ImageView for showing dialog
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before the info dialog is created; resuming needs
        // the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(Pause_7.this);
            }
        });

        //TITLE PAGE
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name opened below through getAssets; the same name is passed on to the detail
        // screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar el archivo GIF en el UI thread
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Leer los bytes del archivo GIF
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Establecer los bytes GIF en el GifImageView
            gifImageView.setBytes(gifBytes);
            // Iniciar la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el GIF no se puede leer, se sigue sin animación
        }

        //CAMBIO COLOR ICONO
        ImageView ejer7 = (ImageView) findViewById (R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //CARGO IMAGEN EN LA PARTE SUPERIOR
        ImageView mImageViewEjercicio = (ImageView) findViewById (R.id.image);
        mImageViewEjercicio.setImageResource(R.drawable.clases_04);

        //CAMBIO LA INFO DEL BOTTOM CON LA OPCION i
        final String titulo1 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /** Generacion contenido a mostrar en nueva activity */
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands title, description, GIF asset name and video id to DetailActivityClases
                // under fixed extra keys; this screen stays paused underneath and resumes only
                // through continue.
                Intent myIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Initialize the ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so the timer below runs 60 * 1000 = 60000 ms with a tick every 100 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees reverses the direction in which its fill is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        // Starts counting as soon as onCreate runs; the field is replaced when continue builds a
        // new timer, and onDestroy cancels whichever one it holds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the next tick, about 100 ms later,
                // sees the flag and cancels it, leaving timeRemaining and the display at their
                // last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction: 45500 ms remaining shows 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, so remaining milliseconds map onto 0..100:
                    // 60000 gives 100, 45500 gives 75 (75.8 truncated), 30000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guard so a timer halted by pause or navigation never whistles, speaks or opens
                // the next screen.
                if (isPaused || isCanceled) return;
                // Both sound settings count as on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0); // set the progress bar to have 0 progress

                // Go to MainActivity7
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity, rather than finish, also closes the activities below this one in
                // the task that share its affinity, so back from MainActivity7 does not return to
                // the screens stacked before it.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR Y CONFIRMACIÓN
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not used further; dismissing it without exiting leaves the countdown paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first means the countdown waits while the share chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause; while a countdown is running, a press does nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter_button = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter_button);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the timer held in the field, which has normally already cancelled itself
                // on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: progress stays relative to the full
                            // 60 s, not to the resumed length, so resuming at 30000 ms continues
                            // from 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and hand-off as the first timer's onFinish, including
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0); // set the progress bar to have 0 progress

                        // Go to MainActivity7
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices on its next tick, and only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseButton = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseButton);
                }
            }
        });

        //ANTERIOR EJERCICIO
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused, so the current timer stops on its next tick
                // and cannot fire onFinish after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name loaded from R.string.z73, before going back
                    // to MainActivity6.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so screens below this one
                // stay in the task.
                finish();
            }
        });

        //SIGUIENTE EJERCICIO
        ImageView skipButton = findViewById(R.id.right);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ends the rest early and opens the same MainActivity7 that the countdown
                // would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Go to MainActivity7
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Iniciar la animación cuando el Activity se pone en primer plano
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; the countdown is not touched
        // here and keeps its own paused state.
        gifImageView.startAnimation();
    }

    // Detener la animación cuando el Activity se pone en segundo plano
    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF is stopped here; this method does not pause the countdown.
        gifImageView.stopAnimation();
    }

    //BOTON DE RETROCESO DE ANDROID (CRUZ)
    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it pauses and asks through the close
        // dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Si queremos cerrar la rutina pulsando la X
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window background over the custom layout,
         * wires its three buttons and shows it at once. It is cancelable, so tapping outside or
         * pressing back also dismisses it, with the countdown still paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled so a still-registered timer does nothing more,
                    // then closes this activity and opens Clase4Nivel1Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------------------------------ADVIEW BANNER CONFIG
    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID so requests from that device are served as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty, so ad events change
        // nothing on this screen.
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
        // Forwards the lifecycle to the banner, skipping it if the view was not found.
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
        // Cancels the timer currently held in the field so its callbacks stop once the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
