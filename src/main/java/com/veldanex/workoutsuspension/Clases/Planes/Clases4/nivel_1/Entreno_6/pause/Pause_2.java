package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise z15; a 40-second countdown runs here, then MainActivity2
 * opens. The previous exercise is MainActivity1. Every route off this screen (timeout, arrows,
 * dialog exit) stops the running timer through isPaused/isCanceled instead of keeping a timer
 * reference.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicioName is spoken when this screen hands over to MainActivity2; ejercicio0Name is
     * spoken by the back arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    //para detener el contador cuando se activa una u otra activity
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // invocación del método (boolean) + el método (cancel)
    /**
     * Milliseconds left as of the last tick of the active timer; the continue button restarts from
     * this value. It stays 0 until the first tick, so continuing before any tick starts a
     * zero-length timer.
     */
    private long timeRemaining = 0;

    //Ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// solo portrait
        setContentView(R.layout.activity_clase_ejercicio);

        //boton dialog info
        ImageView infoDialog = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; only the main Continue button restarts it.
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // gif stop
                isPaused = true; //Stop countdown
                // Built only for its effect; no reference is kept.
                DialogInfoClases4Nivel1Entreno6 dialogInfoClases4Nivel1Entreno6 = new DialogInfoClases4Nivel1Entreno6(Pause_2.this);
            }
        });

        //ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z11);

        //ejercicio
        ejercicioName = getResources().getString(R.string.z15);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //ejercicio desc
        ejercicioDesc = getResources().getString(R.string.Desc_z15);

        //ejercicio gif
        ejercicioGif = "z15.gif";
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Icono -- tab
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Only slot ejer2 is tinted here; Pause_6 tints ejer6 the same way.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);//cambio color

        // imagen
        ImageView imagepause = findViewById(R.id.image);
        imagepause.setImageResource(R.drawable.clases_04);// imagen

        //ejercicio video
        ejercicioVideo = "SzlE8B9SV6U";

        // Info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // gif stop
                isPaused = true; //Stop countdown
                // activity
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                // These extra keys are what DetailActivityClases is handed, so renaming one means
                // changing the reader too.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // This screen is not finished, so returning from the details lands here still
                // paused until Continue is pressed.
                startActivity(intent);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Next
        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate); // next exercise

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo duracion
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Initialised before any timer or button can queue speech.
        ttsManager.init(this);

        // Tiempo
        long TIEMPOTOTAL = 1000 * duration; // en ms
        // Ticks every 100 ms. The pause check happens inside onTick, so after a pause flag is set
        // the timer may still fire one more tick, up to 100 ms later, before it cancels. The
        // cancelled timer then never reaches onFinish.
        countDownTimer = new CountDownTimer(TIEMPOTOTAL, 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are polled here; the pause and exit handlers set them rather than
                // calling cancel().
                if (isPaused || isCanceled) {   //If user is doing something
                    cancel(); // invocación del método (boolean) + el método (cancel)
                } else {    //countdown continue
                    // Whole seconds, truncated: 39 999 ms shows "39", so the text never reads 40
                    // once ticking starts.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progreso del progressbar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress runs from 100 down to 0. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    progressBar.setProgress(progress);
                    // Saved only on live ticks, so after a pause it holds the last value shown and
                    // not the exact moment of the pause.
                    timeRemaining = millisUntilFinished;
                }

            }

            // Runs only when the countdown ends without a pause. Unlike the resumed timer, this
            // one also plays the whistle.
            public void onFinish() {
                // A flag set after the last tick still blocks the move to the next exercise here.
                if (isPaused || isCanceled) return;

                //shared pito
                if (sharedPref.getBoolean("pito", true)) {
                    // Whistle and voice each follow their own preference, and both default to on
                    // when never set.
                    SoundPool.playWhistle(getApplicationContext());// sonido pito
                }
                //shared voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String text = ejercicioName;
                    // The voice announces the exercise about to start.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);// vuelve la barra de progreso a 0

                // Activity
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // No transition animation, so the next exercise replaces this screen without a
                // visible slide.
                overridePendingTransition(0, 0); // Transicion no activa

                // finishAffinity clears this task's activity stack, so going back from
                // MainActivity2 cannot return to this pause screen or to earlier screens.
                finishAffinity();// limpia las Activitys que se pasaron por encima para llegar a esta activity
            }
        }.start();

        //Dialog cerrar start

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mostar el dialog (cerrar)
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation(); // gif stop
                // The dialog and the pause come from the same click, so no tick can fall between
                // them.
                isPaused = true; //Stop countdown
            }
        });

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // gif stop
                // Sharing pauses the countdown. It stays paused after the chooser closes until
                // Continue is pressed.
                isPaused = true;
                //intent
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Voz
                //shared voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Resume cue, under the same 'voz' preference as the other prompts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation(); // gif start
                // Both flags must be cleared before the new timer starts; otherwise it would
                // cancel itself on its first tick.
                isPaused = false; //Countdown resume
                isCanceled = false; //Countdown resume

                // Tiempo
                long TIEMPO = timeRemaining;
                // The old timer must be cancelled here as well. If Continue comes before its next
                // tick, the flags have just been cleared, so it would never see them set and would
                // keep running beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's onTick and onFinish; a change to either must
                // be made in both.
                countDownTimer = new CountDownTimer(TIEMPO, 100) {

                    public void onTick(long millisUntilFinishe) {

                        if (isPaused || isCanceled) {   //If user is doing something
                            cancel(); // invocación del método (boolean) + el método (cancel)
                        } else {    //countdown continue
                            textView.setText(String.valueOf((millisUntilFinishe / 1000)));
                            //Progreso del progressbar
                            int progress = (int) (millisUntilFinishe / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinishe;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Whistle under 'pito', as when the first timer finishes.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //shared voz
                        if (sharedPref.getBoolean("voz", true)) {
                            //Voz
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);// vuelve la barra de progreso a 0

                        // Activity
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Transicion no activa

                        finishAffinity();// limpia las Activitys que se pasaron por encima para llegar a esta activity
                    }
                }.start();
            }
        });

        // pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // gif stop
                isPaused = true; //Stop countdown
                //Voz
                //shared voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Pause only sets the flag and speaks the pause cue. The screen stays, and the
                    // timer cancels itself on its next tick.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //left
        ImageView imageleft = findViewById(R.id.left);
        // Back arrow: sets isCanceled as well as isPaused, so a later Continue cannot be the only
        // thing that matters. The timer stops for good, and finish() closes this screen while
        // MainActivity1 opens. The voice announces the previous exercise's name.
        imageleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //Stop countdown
                isCanceled = true; // invocación del método (boolean) + el método (cancel)
                //Voz
                //shared voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Activity
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Transicion no activa

                // Only this screen closes. Unlike the timeout path, the screens below it stay in
                // the task.
                finish();// cierra la activity
            }
        });

        //right
        ImageView imageright = findViewById(R.id.right);
        // Forward arrow: skips the rest of the countdown and moves to the exercise straight away,
        // without the whistle.
        imageright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //Stop countdown
                isCanceled = true; // invocación del método (boolean) + el método (cancel)
                //Voz
                //shared voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Activity
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Transicion no activa

                // Same as the back arrow: plain finish(), so the task below is kept. The progress
                // bar is not reset on this path.
                finish();// cierra la activity
            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts the animation whenever the screen becomes visible; the countdown flags are not
        // touched.
        super.onStart();
        //gif start
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //gif stop
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It opens the close dialog and pauses the countdown;
     * the dialog decides between exiting and continuing.
     */
    @Override
    public void onBackPressed() {
        //Dialog cerrar rutina
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);
        //gif stop
        gifImageView.stopAnimation();
        // super.onBackPressed() is never called, so Back alone never closes this screen.
        isPaused = true; //Stop countdown
    }

    /**
     * Confirm-exit dialog. Dismissing it with the close icon or the continue button leaves the
     * countdown paused; the user has to press the main Continue button to resume.
     * setCancelable(true) also lets the user dismiss it by tapping outside or pressing back, with
     * the same effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);

            // Must come before setContentView, because a window feature cannot be requested once
            // content is added.
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);// desactiva el titlebar
            dialogCerrarRutina.setCancelable(true);
            // Transparent, so the default dialog frame does not show around the layout.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//layout xml

            //button cerrar
            ImageView cerrarDialog = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();// cierra el dialog
                }
            });

            //salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the paused timer permanently before leaving, so it cannot restart.
                    isCanceled = true; // invocación del método (boolean) + el método (cancel)
                    // finish() only marks the activity to finish, so startActivity still works
                    // afterwards. The workout overview screen is opened instead of going back
                    // through the stack.
                    dialogCerrarRutina.dismiss();
                    finish();// cierra la activity
                    //vuelve a la activity del entreno
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class);
                    startActivity(intent);

                }
            });

            //continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //dialog Cerrar
                    dialogCerrarRutina.dismiss();// cierra el dialog
                }
            });

            // The dialog is shown as soon as it is built, and each call creates a new one.
            dialogCerrarRutina.show();// mostar el dialog
        }
    }


    /**
     * Sets up the ad that appears at the bottom of the screen.
     */
    private void setUpBottomBanner() {
        // Create an ad request, registering the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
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
    //Resume
    public void onResume() {
        super.onResume();
        // The null checks cover the case where the view lookup in onCreate found no banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    // Pause
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Only the banner is paused. The countdown keeps running while the screen is not in
            // front, unless a handler set a flag first.
            mBottomBanner.pause();
        }
    }

    @Override
    // Destroy
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so it cannot run onFinish and open the next exercise once this
        // activity is gone. Earlier timers were already cancelled when Continue replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
