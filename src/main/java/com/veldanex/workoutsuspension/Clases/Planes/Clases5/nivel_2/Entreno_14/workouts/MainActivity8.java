/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and a GIF loaded
 * from assets, counts down 35 seconds on a text label and a rotated progress bar, then replaces
 * itself with the Pause_9 screen. One countdown timer drives the display. The pause, info, share
 * and close controls only raise isPaused, and the next tick cancels the timer while timeRemaining
 * keeps its last value, which the continue button uses to build a fresh timer. The arrows and the
 * finish path set isCanceled, may speak a phrase through TTSManager, and swap this activity for a
 * pause screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"StatementWithEmptyBody", "ResultOfMethodCallIgnored"})
public class MainActivity8 extends AppCompatActivity {

    /**IDs*/
    private AdView mBottomBanner;
    // Passed to the banner's ad request builder as a test device identifier.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**Preferencias*/
    private SharedPreferences sharedPref;

    /**Otros*/
    private TTSManager ttsManager=null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // Raised by every control that halts the exercise and checked by each tick and by onFinish;
    // only the continue button clears it.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Set when the screen is being left (arrows, exit dialog) so that a pending tick cancels the
    // timer and onFinish does not navigate again.
    private boolean isCanceled = false;
    // Milliseconds left at the last tick that ran unpaused; the continue button starts its new
    // timer from this value.
    private long timeRemaining = 0;
    // Exercise length in seconds; it sets the timer length and scales the progress value.
    private int duration;
    // ejercicioNext is only used in the spoken phrase for moving forward, while ejercicioName is
    // used for moving back.
    String ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Only pauses here; the timer itself stops on its next tick, because nothing cancels it
        // directly.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno14(MainActivity8.this);
            }
        });

        // Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // The file name is opened from the assets folder below and is also handed to the detail
        // screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z78);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // Cargar el Gif
        gifImageView = findViewById(R.id.gifImageView);

        // Carga el Gif desde la carpeta "assets"
        try {
            // Reads the whole GIF into memory; on IOException the view is left without animation
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Ejercicio
        ImageView ejercicioInfoImageView = findViewById(R.id.ejer8);
        ejercicioInfoImageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        // Pauses the exercise, then opens the detail screen with title, description, GIF name and
        // video as extras.
        infoLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración /seg
        String dur = "35";
        // Parsed from a fixed string, so duration is always 35 here.
        duration = Integer.parseInt(dur);

        //ANUNCIO BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so pressing continue during a running countdown never
                // starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the field is replaced, so at most one timer
                // drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or cancel stops this timer;
                            // timeRemaining keeps the previous tick's value.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Stops a timer that runs out while paused or cancelled from moving to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String UtteranceId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(UtteranceId);
                }
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF and announces the pause; the countdown halts on the next tick once
        // isPaused is true.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String UtteranceId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(UtteranceId);
                }
                isPaused = true; // Detener el Countdown
            }
        });

        // Ir a la pausa 8
        ImageView left = findViewById(R.id.left);
        // Goes back to the Pause_8 screen; both flags are raised first so that a tick or finish
        // still pending cannot navigate as well.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //StopAll
                isPaused = true; // Detener el Countdown
                isCanceled = true;
                //TTS
                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String UtteranceId = pausa + ejercicioName;
                    ttsManager.initQueue(UtteranceId);
                }
                //Intent
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ir a la pausa 9
        ImageView right = findViewById(R.id.right);
        // Skips ahead to Pause_9, the same screen the countdown reaches on finish, and speaks the
        // pause phrase with ejercicioNext.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //StopAll
                isPaused = true; // Detener el Countdown
                isCanceled = true;
                //TTS
                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String UtteranceId = pausa + ejercicioNext;
                    ttsManager.initQueue(UtteranceId);
                }
                //Intent
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown by its constructor; pausing here keeps the
                // countdown stopped while it is open.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent iShare = new Intent(Intent.ACTION_SEND);
                iShare.setType("text/plain");
                iShare.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(iShare, "Share with"));
            }
        });


        progressBar =(ProgressBar)this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView =(TextView) this.findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, which can happen only after
        // onCreate returns, so creating it here is in time.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 34999 ms displays as "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while isPaused is true; the countdown state is not
        // touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // SI ES PULSADO EL BOTON ATRAS...
    public void onBackPressed() {
        // Replaces the default back behaviour: the confirm dialog is shown and the exercise is
        // paused instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Callers only construct it; everything from layout to show happens in this constructor.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog. As with the close and continue buttons,
            // isPaused stays true, so the countdown resumes only through the activity's continue
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any tick or finish still pending from opening a pause
                    // screen after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes the activities of this task, and the plan screen is
                    // then started as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // TIMER
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may leave a small non-zero value.
        progressBar.setProgress(0);
        //SONIDO FINAL DE AUDIO -PITO
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference is off, which it is not by default.
            SoundPool.playWhistle(getApplicationContext());
        }
        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String UtteranceId = pausa + ejercicioNext;
            ttsManager.initQueue(UtteranceId);
        }
        //Intent
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /** ANUNCIOS **/
    private void setUpBottomBanner() {
        // The test device id is attached to every request this banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();}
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
        // Stops the timer so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
