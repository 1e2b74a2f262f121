/*
 * Runs a 50-second "get ready" countdown before the exercise trx_08, showing its title and looping
 * gif and a red marker on the tenth exercise indicator. When the countdown ends, it opens
 * MainActivity15. The timer and the buttons coordinate through isPaused, isCanceled and
 * timeRemaining. Info, details, share, close, back and pause set isPaused; Continue replaces the
 * timer with a new one counting from timeRemaining; Left and Right set both flags and jump to
 * MainActivity9 or MainActivity15. Whistle and speech cues follow the "pito" and "voz"
 * preferences, and both default to on. A bottom banner ad is loaded once and then follows the
 * activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**Variables*/
    private AdView mBottomBanner;//String BottomBanner
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both the first timer and any resumed timer divide by it when
     * computing progress, so the bar keeps the same scale after a resume.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read inside the timer's onTick and at the start of onFinish. The
     * next tick after either is set cancels that timer, and timeRemaining keeps the last value so
     * Continue can resume from it.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently counting. Continue cancels it before replacing it, and onDestroy
     * cancels it when the activity is destroyed.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that are shown, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    //SharedPreferences
    private SharedPreferences sharedPref;
    //GifView
    private GifImageView gifImageView;

    //Ejercicios (variables)
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String titulo, desc, gif, video, ejercicio0Name;

    /**
     * Builds the screen, starts the countdown at once, and then wires the buttons. Every listener
     * below relies on the fields set up here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set Layout Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById call below; otherwise those lookups find
        // no views.
        setContentView(R.layout.activity_clase_ejercicio);

    //DialogInfo
        ImageView iButtonInfo = findViewById(R.id.buttonInfoClases);
        // Pausing before the dialog opens keeps the countdown from moving to the next screen while
        // the list is shown. Closing the dialog does not resume it; the user has to press
        // Continue.
        iButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stop gif animation
                isPaused = true;
                DialogInfoClases5Nivel2Entreno9 dialogInfo = new DialogInfoClases5Nivel2Entreno9(Pause_15.this);
            }
        });
    //Titulo
        titulo = getResources().getString(R.string.trx_08);
    //Descripcion
        desc = getResources().getString(R.string.trx_08);
    //nombre de gif
        gif = "trx_08.gif";
    //nombre de video
        video = "puC1GZkIyxA";

    //Ejercicos disponibles
    //ejer11
        ejer11 = findViewById(R.id.ejer11);
        // The shared layout has fifteen exercise indicators. Hiding eleven to fifteen leaves ten,
        // which matches the ten rows of the info dialog.
        ejer11.setVisibility(View.GONE);
    //ejer12
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
    //ejer13
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
    //ejer14
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
    //ejer15
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_07);

    //Titulo
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(titulo);
    //GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view stays empty, but onStart, onStop and the buttons
        // still call start and stop on it.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch(IOException ignored){}
    //Ejercicios
        ImageView ejer10 = findViewById(R.id.ejer10);
        // Marks the tenth indicator in red. That is this exercise's position, and it matches
        // trx_08 being row ten of the info dialog.
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    //ImageView (Clases B)
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
    // + Info
        //Final var para onClick
        final String titleEjer = this.titulo;
        final String descEjer = this.desc;
        final String gifEjer = this.gif;
        final String videoEjer = this.video;
        //Button onClick Info
        LinearLayout layoutInfo = findViewById(R.id.info);
        // Pauses before opening the detail screen so the countdown cannot start MainActivity15
        // behind it. On return, onStart restarts the gif, but the timer stays paused until
        // Continue.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stop gif animation
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleEjer);
                intent.putExtra("desc", descEjer);
                intent.putExtra("gif", gifEjer);
                intent.putExtra("video", videoEjer);
                startActivity(intent);
            }
        });

    //String BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The view must be looked up before this call, because setUpBottomBanner loads the ad into
        // mBottomBanner.
        setUpBottomBanner();

    //TextView Pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
    //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    /**Progres*/
        duration = Integer.parseInt("50");//Tiempo(Entre comillas) * duracion
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side as its progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
    /**Text To Speech = Voz*/
        //init
        ttsManager = new TTSManager();
        ttsManager.init(this);
    //onTick
        long dur = 1000 * duration;
        // 50 × 1000 = 50000 ms, with a tick every 100 ms. The label uses integer seconds, so 49950
        // shows "49" and 999 shows "0". Progress is millis / (50 × 10) = millis / 500, which goes
        // from 100 at 50000, to 50 at 25000, to 0 below 500.
        countDownTimer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Count progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is the value Continue resumes from. For example, pausing at 20000 makes
                    // the new timer run 20000 ms, with the bar continuing from 40.
                    timeRemaining = millisUntilFinished; // Store the remaining time
                } else {
                    cancel();
                }

            }
    //onFinish
            @Override
            public void onFinish() {
                // Returns with no sound, speech or navigation when paused or canceled. This way a
                // timer that runs out after Left, Right or Salir cannot open a second screen.
                if (isPaused || isCanceled) return;
                //Sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz", true)) {

                    //Text To Speech = Voz
                    String message = titulo;//mensaje a mostrar
                    // Speaks the title of the exercise that is about to start, once the whistle
                    // (if enabled) has been requested.
                    ttsManager.initQueue(message);
                }
                //reset
                progressBar.setProgress(0);
                //start Next Activity

                //+ Activities (Focus dispose)
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so Back from the next exercise does not return to this
                // countdown.
                Pause_15.this.startActivity(intent);
                overridePendingTransition(0,0);//NoAnimation
                finishAffinity();

            }
        }.start();

        //******Buttons OnClick******//
    //Button Close
        ImageView iButtonCloseRutina = findViewById(R.id.buttonClose);
        // The close dialog's Continuar button only dismisses it, so the countdown paused here
        // stays paused until Continue is pressed.
        iButtonCloseRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open DialogCerrarRutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();//stop gif animation
                isPaused = true;
            }
        });

    //Button Share
        ImageView iButtonShareRutina = findViewById(R.id.buttonShare);
        // Pauses first so the countdown does not reach its end and leave this screen while the
        // share chooser is open.
        iButtonShareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stop gif animation
                isPaused = true;
                //Open menu share
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String linkApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                String mensaje = linkApp;
                intent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

    //Button Continue
        ImageView iButtonContinue = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        iButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Text To Speech = Voz
                    String message = getResources().getString(R.string.sn_weiter);//mensaje a mostrar
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();//start gif animation
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the reference is replaced, so only the new
                // timer can reach onFinish.
                long dur = timeRemaining; // Use the remaining time as the duration for the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dur, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Count progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This repeats the first timer's onFinish. Any change to the cues or to
                        // the next screen has to be made in both places.
                        if (isPaused || isCanceled) return;
                        //Voz
                        String message = titulo;//mensaje a mostrar
                        // Unlike the first timer, the message is read before the whistle, but the
                        // order of cues is unchanged: whistle, then speech.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(message);
                        }
                        //reset
                        progressBar.setProgress(0);
                        //start Next Activity
                        //+ Activities (Focus dispose)
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        Pause_15.this.startActivity(intent);
                        overridePendingTransition(0,0);//NoAnimation
                        finishAffinity();
                    }
                }.start();
            }
        });

    //Button Pause
        ImageView iButtonPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the gif. The running timer cancels itself on its
        // next tick and leaves timeRemaining at the last value shown.
        iButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stop gif animation
                isPaused = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Text To Speech = Voz
                    String message = getResources().getString(R.string.sn_pause);//mensaje a mostrar
                    ttsManager.initQueue(message);
                }
            }
        });
        //Left
        ImageView iLeft = findViewById(R.id.left);
        iLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the old timer stops updating and its onFinish returns
                // early, even though this activity is already finishing.
                isCanceled = true;//stop chronometer
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Text To Speech = Voz
                    String message = ejercicio0Name;//mensaje a mostrar
                    // Speaks the previous exercise, trx_07, which is row nine of the info dialog,
                    // before going back to its screen.
                    ttsManager.initQueue(message);
                }
                //Cargar actividad anterior
                Intent i = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0,0);//NoAnimation
                // Only this activity is finished here, unlike the timer's finishAffinity, so
                // activities below it in the task stay in place.
                finish();
            }
        });
        //Right
        ImageView iRight = findViewById(R.id.right);
        iRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;//stop chronometer
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Text To Speech = Voz
                    String message = titulo;//mensaje a mostrar
                    ttsManager.initQueue(message);
                }
                //Cargar siguiente actividad
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                // Skips the rest of the countdown and goes to the same screen the timer would open
                // when it ends.
                startActivity(i);
                overridePendingTransition(0,0);//NoAnimation
                finish();
            }
        });

    }
    //gifView Animation start onStart
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, for example after the detail screen.
        // It restarts only the gif; the countdown still depends on isPaused.
        gifImageView.startAnimation();
    }
    //gifView Animation stop onStop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
//back pressed button
    @Override
    public void onBackPressed(){
        //open dialogo cerrar rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        // super is not called, so the back key never leaves directly. It always goes through the
        // close dialog, and the countdown is paused while that dialog is shown.
        gifImageView.stopAnimation();//stop gif animation
        isPaused = true;
    }
    /**String BottomBanner*/
    private void setUpBottomBanner(){
        // The listener's callbacks are empty, so loading or closing the ad has no effect on the
        // countdown.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }
    //onResume()
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    //onPause()
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    //onDestroy()
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the timer currently held. Earlier timers have already been cancelled by
        // Continue before being replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Dialog Cerrar Rutina
     */
    private class DialogCerrarRutina {

        /**
         * As an inner class it can set the activity's isCanceled and call finish and
         * startActivity. Creating an instance shows the dialog at once.
         */
        private DialogCerrarRutina(final Context context) {

            //Dialog
            final Dialog dialog = new Dialog(context);
            //contorno
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //define background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //define layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //buttons
            ImageView dialogButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Button Cerrar
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Button Salir
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so the timer, which is already paused, does not run
                    // onFinish afterwards and open MainActivity15.
                    isCanceled = true;
                    //cerrar actividad (Pause_15)
                    dialog.dismiss();
                    finish();
                    //Abrir actividad principal (Clase5Nivel2Entreno9)
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class);
                    // Goes back to the workout's overview screen instead of the previous exercise.
                    startActivity(i);
                }
            });
            //Button Continuar
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown that was paused when the dialog
                    // opened stays paused until the screen's Continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
