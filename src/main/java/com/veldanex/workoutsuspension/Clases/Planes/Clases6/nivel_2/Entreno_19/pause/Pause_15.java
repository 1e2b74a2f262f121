/*
 * Runs a 40-second "get ready" countdown before the next exercise, showing that exercise's name,
 * its GIF from assets, a background image and a bottom banner ad. The timer callbacks and the
 * button listeners share three fields: isPaused, isCanceled and timeRemaining. Buttons stop the
 * countdown by setting a flag, and the running timer cancels itself on its next tick. Resuming
 * clears both flags and builds a fresh timer from timeRemaining. When the countdown ends, a
 * whistle and a spoken exercise name play if enabled, and the activity opens MainActivity15. The
 * left and right buttons skip straight to MainActivity14 or MainActivity15, and close or back asks
 * for confirmation first.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Assigned in onCreate, which runs before onStart, so the lifecycle calls below can use it
     * without a null check.
     */
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back shows the quit-confirmation dialog and pauses the countdown, rather than leaving the
     * screen directly.
     */
    @Override
    public void onBackPressed() {

        // The constructor builds and shows the dialog itself, so the returned object does not need
        // to be kept.
        DialogCerrarRutina endDialogClass = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    ///////////////////////// VARAIBLES EJERCICIOS //////////////////////////////////
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    ////////////////////////// VARIABLES SONIDO CONTROL //////////////////////////////////////////
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds; the progress bar always scales against this full value, even
     * after a resume.
     */
    private int duration;
    /**
     * Checked by every tick and by onFinish; setting it stops the current timer within one 100 ms
     * tick, without cancelling it directly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Like isPaused, but it is set when the screen is being left; resume clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick; resume restarts from it. It stays 0 until the
     * first tick stores a value.
     */
    private long timeRemaining = 0;


    //////////////////VARIABLES ANUNCIOS ////////////////////////////////////////////
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //////BANNERS////////////
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /////////////BOTÓN INFO CLASES/////////////////////
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno19 dialogInfo = new DialogInfoClases6Nivel2Entreno19(Pause_15.this);


            }

        });

        ////////////////////EJERCICIOS////////////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //////////////////NOMBRE EJERCICIO/////////////////////////
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ///////////////GIF EJERCICIO//////////////////////////
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the screen runs without
            // an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ///////////////IMAGEN DE FONDO RUTINA///////////////////////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /////////////BOTÓN INFO//////////////////////
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);

            }
        });

        ///////////BANNERS////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is kept as text and parsed, giving 40 seconds.
        String durationString = "40";

        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Total time of 40 × 1000 = 40000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled timer cancels itself here rather than from the button
                // handlers, so the last timeRemaining survives for resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // duration*10 is 400, so 40000 ms left gives 100 and 20000 ms gives 50, which
                    // is the percentage of the full 40 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a finish that arrives after the user paused, skipped or quit from starting
                // the next screen.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true when the key has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that is about to start on the next screen.
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this task's activity stack, not just this screen, before
                // the next workout screen takes over.
                finishAffinity();
            }
        };
        countDownTimer.start();



        /////////////////////////////////////////BOTONES/////////////////////////////////////////////////////

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Quitting needs confirmation, and the countdown stays paused while the dialog is
                // open.
                DialogCerrarRutina endDialogClass = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }

        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the store link as plain text through the system chooser; the countdown is
                // paused first.
                Intent s = new Intent(Intent.ACTION_SEND);
                s.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                s.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(s, "Share with"));

            }

        });


        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks a resume cue before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_reanudar);
                }

                gifImageView.startAnimation();
                // Both flags must be false before startCountdown runs, or the new timer would
                // cancel itself on its first tick.
                isPaused = false;
                isCanceled = false;

                startCountdown(timeRemaining);
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);

                }


            }
        });


        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the current timer stop and keeps its onFinish from also
                // opening MainActivity15 after the jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, not the one this pause
                    // leads into.
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);

                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, skipping only finishes this activity.
                finish();


            }
        });


        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skipping forward reaches the same screen the countdown would, just without
                // waiting or whistling.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);

                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }


    ////////////////DIALOG CERRAR RUTINA///////////////
    private class DialogCerrarRutina {

        /**
         * Tapping outside the dialog or pressing back dismisses it, because it is cancelable.
         * Closing or continuing only dismisses it, and the countdown stays paused until the resume
         * button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            Dialog endExDialog = new Dialog(context);
            endExDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            endExDialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            endExDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            endExDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) endExDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) endExDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) endExDialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    endExDialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled so a pending tick or finish cannot open the
                    // next exercise after leaving.
                    isCanceled = true;

                    endExDialog.dismiss();
                    finish();

                    // Leaves the workout flow and returns to the routine's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    endExDialog.dismiss();

                }
            });

            endExDialog.show();

        }
    }


    ///////////////RESUME FROM TIME REMAINING/////////////////
    private void startCountdown(long duration) {

        // The old timer is cancelled first, so pressing resume while already running never leaves
        // two timers updating the same views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The parameter duration is in milliseconds and shadows the field. The timer runs for the
        // remaining time, while the progress below still uses the field.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // progress is relative to the full exercise duration, not the remaining time
                    int progress = (int) (millisUntilFinished / (Pause_15.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This mirrors the first timer's onFinish so a resumed countdown ends the same
                // way.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
    }


    ////////////BANNERS/////////////////////////
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no change here.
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

        // The banner is null-checked in case the view lookup found nothing.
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
        // Cancelling here stops a still-running countdown from firing onFinish and starting
        // MainActivity15 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
