/*
 * Runs one timed exercise of a suspension workout routine. It shows the exercise name, an animated
 * GIF read from the app's assets, a 40-second countdown with a progress bar, and a banner ad. The
 * countdown is controlled by the isPaused and isCanceled flags, which all the buttons share.
 * Pause, info, detail, share, close and back set isPaused, and the next timer tick then cancels
 * the timer, leaving the remaining milliseconds in timeRemaining so CONTINUAR can start a fresh
 * timer from there. When time runs out while not paused, or when the right arrow is pressed, the
 * screen can whistle and speak the next exercise, then opens Pause_15 and finishes; the left arrow
 * opens Pause_14 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

 /**
  * Holds the state for a single exercise screen: timer, flags and speech manager. The arrow
  * buttons, the end of the countdown and the dialog's exit button all leave this screen by
  * finishing it.
  */
 public class MainActivity14 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the divisor that turns remaining
     * milliseconds into the progress value.
     */
    private int duration;

    // Ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Localized name of the following exercise. It is appended to the spoken pause phrase when the
     * right arrow is used or time runs out.
     */
    String ejercicioNext;

    //Voz y pito
    private TTSManager ttsManager = null;
    /**
     * Source of the "voz" (speech) and "pito" (whistle) switches; each getBoolean call defaults to
     * true when the key is unset.
     */
    private SharedPreferences sharedPref;

    // Banner
    private AdView mBottomBanner;

    // Gif
    private GifImageView gifImageView;

    // Countdown
    private TextView textView;
    /**
     * While true, the next tick cancels the running timer and onFinish does nothing. CONTINUAR is
     * the only control that clears it.
     */
    private boolean isPaused = false; // Initialize as not paused by default
    /**
     * CONTINUAR replaces this with a new instance after cancelling the old one, so two timers
     * never drive the views at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the exercise is abandoned through the arrows or the dialog's exit button. It is
     * checked alongside isPaused and reset only by CONTINUAR.
     */
    private boolean isCanceled = false; // Initialize as not canceled by default
    /**
     * Last millisUntilFinished seen by an unpaused tick. CONTINUAR uses it as the new timer
     * length; for example, 23400 ms resumes with 23 shown.
     */
    private long timeRemaining = 0; // Variable to store remaining time

    //===== AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GIF is stopped and the pause flag set before the info dialog opens, so the
                // countdown halts at its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true; // Set as paused when button is clicked

                new DialogInfoClases5Nivel2Entreno6(MainActivity14.this);

                }
        });

        // Gif
        ejercicioName = getResources().getString(R.string.trx_07); // Ejercicio
        ejercicioDesc = getResources().getString(R.string.trx_07); // Ejercicio
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4"; // Link de Video en la detail_activity

        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView imageView = findViewById(R.id.image);
        // Set image resource to your ImageView
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView tituloTextView = findViewById(R.id.titulo);
        // Set text
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array because GifImageView is fed raw bytes.
            // A missing or unreadable asset ends up in the catch below.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The exercise is shown without the animation
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Icono Herramienta

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        // Abrir detail activity
        LinearLayout imageButton = findViewById(R.id.info);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is paused before the detail screen opens, so onFinish cannot move on
                // to the pause screen while the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true; // Set as paused when button is clicked

                // Acceder a la clase Detail Activity para mostrar GIF, TEXTO Y VIDEO y para hacerlo cuando quiera pulso el boton

                Intent implicitIntent = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity14.this, DetailActivityClases.class);
                // The detail screen reads the title, description, GIF asset name and video id from
                // these four extras.
                implicitIntent.putExtra("titulo", titulo);
                implicitIntent.putExtra("desc", desc);
                implicitIntent.putExtra("gif", gif);
                implicitIntent.putExtra("video", video);

                startActivity(implicitIntent);
            }
        });

        // Get settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at "40", which gives a 40-second countdown. sharedPref is only
        // consulted for the voice and whistle switches.
        String settings = "40";
        duration = Integer.parseInt(settings);

        // Init AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        // Boton CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause; while the timer is running, a press does nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Set as not paused when button is clicked
                // Both flags are cleared so the new timer's ticks pass the check in onTick instead
                // of cancelling it.
                isCanceled = false; // Set as not canceled when button is clicked

                // Continue countdown from where it was paused
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Any earlier timer is cancelled first so it cannot keep updating the text and bar
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if tick is not paused and not canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms left gives 100,
                            // 20000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled tick stops this timer instead of drawing;
                            // timeRemaining keeps the value from the last good tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel does not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // Get settings
                if(sharedPref.getBoolean("voz",true)) {
                    // The "continue" phrase is queued for speech only when voice is enabled.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        // Boton PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled directly. Setting isPaused below makes the next tick
                // cancel it, and the announcement is queued before that.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true; // Set as paused when button is clicked
            }
        });

        // Boton IZQUIERDA estoy en mitad de rutina
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so a pending tick cancels the timer and onFinish cannot open
                // a second pause screen.
                isPaused = true; // Set as paused when button is clicked
                isCanceled = true; // Set as canceled when button is clicked

                if(sharedPref.getBoolean("voz",true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejercicioFinal = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, because this
                    // arrow leads to Pause_14.
                    ttsManager.initQueue(string + ejercicioFinal);
                }

                // Acceder a la clase Pausa / Descanso y a la siguiente clase
                Intent pauseIntent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(pauseIntent);
                // Passing zero for both animations makes the switch to the pause screen immediate.
                overridePendingTransition(0, 0);

                // Eliminar el entrenamiento de la PILA
                finish();
            }
        });


        // Boton DERECHA estoy en mitad de rutina

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the left arrow, but it names the next exercise and opens Pause_15,
                // the same screen the countdown reaches when it ends.
                isPaused = true; // Set as paused when button is clicked
                isCanceled = true; // Set as canceled when button is clicked

                // Trax next
                if(sharedPref.getBoolean("voz",true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejercicioFinal = ejercicioNext;
                    ttsManager.initQueue(string + ejercicioFinal);
                }

                // Acceder a la clase Pausa / Descanso y a la siguiente clase
                Intent pauseIntent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);

                // Eliminar el entrenamiento de la PILA
                finish();
            }
        });

        // Boton CERRAR
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor shows the dialog itself, and the timer is paused while it is
                // open.
                new DialogCerrarRutina(MainActivity14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        // Boton COMPARTIR

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true; // Set as paused when button is clicked

                // Sends the app's store page address as plain text through the system chooser. The
                // countdown is paused first because the chooser covers the screen.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        // Rotate ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar run in the opposite direction to its default.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees

        textView = findViewById(R.id.timer);

        // The speech manager is created here, after the listeners that use it. Those listeners
        // only run once onCreate has returned, so the field is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a countdown timer
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if tick is not paused and not canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
           }
       }.start();
    }

    //**********************************CERRAR RUTINA**********************************

        private class DialogCerrarRutina{
            /**
             * Builds a title-less dialog with a transparent window background from the
             * close-routine layout. Back presses can dismiss it because it is cancelable.
             */
            private DialogCerrarRutina(Context context) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView imgX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button btnCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
                Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                imgX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCanceled makes any pending tick or finish do nothing. finishAffinity
                        // then closes this activity and those below it in the task that share its
                        // affinity, and Clase5Nivel2Entreno6 is started.
                        isCanceled = true; // Set as canceled when button is clicked

                        dialog.dismiss();
                        MainActivity14.this.finishAffinity();
                        MainActivity14.this.startActivity(new Intent(MainActivity14.this.getApplicationContext(), Clase5Nivel2Entreno6.class));
                    }
                });


                btnContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only dismisses the dialog. isPaused stays true, so the user resumes with
                        // CONTINUAR.
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }

        }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, for example on return from
        // the detail screen, and onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and pauses the countdown the same way
        // the close button does.
        new DialogCerrarRutina(MainActivity14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an onFinish that was neither paused nor canceled. It empties the bar, plays
     * the whistle and speaks the next exercise when those switches allow, then opens Pause_15 and
     * finishes this screen.
     */
    private void onCountdownFinish() {
        // Set progress bar to zero
        progressBar.setProgress(0);

        //Buzzer
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Diga next
        if(sharedPref.getBoolean("voz",true)) {
            String string = getResources().getString(R.string.pausa);
            String ejercicioFinal = ejercicioNext;
            ttsManager.initQueue(string + ejercicioFinal);
        }

        // Acceder a la clase Pausa / Descanso y a la siguiente clase
        Intent pauseIntent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);

        // Eliminar el entrenamiento de la PILA
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks are left
        // empty.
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
         // Each banner lifecycle call is guarded by a null check on the banner.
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
        // Cancelling here stops a running countdown from calling onCountdownFinish after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
            if (mBottomBanner != null) {
            mBottomBanner.destroy();
         }
     }


 }
