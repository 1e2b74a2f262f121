/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from the app
 * assets, counts 40 seconds down on a progress bar and a seconds label, and then opens Pause_7
 * after an optional whistle and spoken cue. The timer's onTick and onFinish callbacks read the
 * shared flags isPaused and isCanceled, which the button handlers set, so a pause stops the
 * running timer at its next tick. The continue button then rebuilds the timer from the saved
 * timeRemaining. The left and right arrows jump straight to Pause_6 or Pause_7, and a close dialog
 * can leave the routine for Clase4Nivel2Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity{

    // Private members
    private ProgressBar progressBar;
    /**
     * Assigned late in onCreate, but before the first timer starts, because every tick writes to
     * this label and to progressBar.
     */
    private TextView textView;
    /**
     * Created at the end of onCreate; the handlers only use it on a click, which comes after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * True while the timer should be stopped; the next tick sees it and cancels the timer, and
     * continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves by arrow or by the exit dialog, so a pending tick or finish cannot
     * also start navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. Continue builds the replacement timer from this
     * value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    // Exercise duration in seconds
    private int duration;

    // Test device for ad requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //VARIABLES RECURSOS
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Values for the current exercise; ejercicioNext is the name spoken when moving on to the
     * following screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so a rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquea landscape
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog also pauses the countdown; only the continue button
                // resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno7(MainActivity6.this);
            }
        });

        //VARIABLES RECURSOS
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z102);
        ejer11 = findViewById(R.id.ejer11);
        // Slots ejer11 to ejer15 are hidden for this exercise; the others keep their layout
        // defaults.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Cargamos GIF en GIF VIEW
        InputStream gifStream = null;
        try {
            // The GIF is read from assets into a byte array for the view. On an IOException the
            // view is left empty and the screen still works.
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Enviamos detalles del ejercicio
        String titulo2 = ejercicioName;
        // Local copies of the exercise details, which the info click handler puts into the intent
        // extras.
        String desc2= ejercicioDesc;
        String gif2= ejercicioGif;
        String video2= ejercicioVideo;
        ImageView equip = (ImageView) findViewById(R.id.ejer6);
        equip.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads these four extras by the keys "titulo", "desc", "gif"
                // and "video".
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        // PreferenceManager para sharedPrefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration2 = "40";
        // Duration in whole seconds: "40" parses to 40, so the timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(duration2);

        // Finds AdView as defined in the layout resource
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Contador implementado
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the screen is paused, so a tap while the timer runs
                // does not start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Initialize the timer with the remaining time if paused
                long millisUntilFinish = timeRemaining;
                // Any earlier timer is cancelled before the new one is built, so two timers never
                // tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer instance
                countDownTimer = new CountDownTimer(millisUntilFinish, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text view and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a share of the duration: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                            // gives 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after a pause or an exit must not open the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // CHECK THE PREFERENCES
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cues run only while the "voz" preference is true, and an unset
                    // preference counts as true.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // Speaks the text
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //Pause
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself at its next tick,
                // and timeRemaining keeps the last value written.
                gifImageView.stopAnimation();
                // CHECK THE PREFERENCES
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    // Speaks the text
                    ttsManager.initQueue(sn_pausa);
                }
                // Pause the timer
                isPaused = true;
            }
        });

        //Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                // Both flags are set, so the old timer neither ticks nor finishes into a second
                // navigation.
                isCanceled = true;
                // CHECK THE PREFERENCES
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Speaks the text
                    ttsManager.initQueue(pausa + ejerName);
                }
                Intent activityChangeIntent7 = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(activityChangeIntent7);
                overridePendingTransition(0, 0);
                // finish() removes this screen, so going back from the pause screen does not
                // return to a stale timer.
                finish();
            }
        });

        //Next
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;
                // CHECK THE PREFERENCES
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    // Speaks the text
                    ttsManager.initQueue(pausa + nextExercise);
                }
                // The right arrow goes to the same pause screen as a natural finish, and skips the
                // rest of the countdown.
                Intent activityChangeIntent7 = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(activityChangeIntent7);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Descartar rutina
        ImageView descartar = (ImageView) findViewById(R.id.buttonClose);
        descartar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog pauses the countdown; closing or continuing in it leaves isPaused
                // true, so the user resumes with the continue button.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
            }
        });

        // Share en redes sociales
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Create ProgressBar & TextView
        progressBar = findViewById(R.id.progressBar);
        //VOLTEA PROGRESS BAR
        progressBar.setRotation(180);
        // The bar is rotated 180 degrees, so it shrinks from the opposite side as progress falls
        // from 100 to 0.
        textView = findViewById(R.id.timer);

        // Sets up TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calculate duration in milliseconds
        long millisInFuture = duration * 1000;
        // Create a new CountDownTimer instance
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text view and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here is how a pause takes effect; timeRemaining keeps the value
                    // from the last tick that ran.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // The same guard as the resumed timer, so only an undisturbed countdown advances
                // the routine.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it starts when the screen is shown and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //BACK PRESSED SOLICITA CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        // Pause the timer
        isPaused = true;
    }

    //CUANDO FINALICE EL COUNTDOWN SIGUE A LA SIGUIENTE PAUSE ACTIVITY
    private void onCountdownFinish() {
        // The bar is set to zero because the last tick may have left a small value behind.
        progressBar.setProgress(0);
        // IF PITO IS ON (IN SETTINGS) PLAY A SOUND
        if(sharedPref.getBoolean("pito",true)){
            // Plays a sound
            final Context context = getApplicationContext();
            // The whistle plays only while the "pito" preference is true, which is also the
            // default.
            SoundPool.playWhistle(context);
        }
        // CHECK THE PREFERENCES
        if(sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            // Speaks the text
            ttsManager.initQueue(pausa + nextExercise);
        }
        // The next screen starts with no transition animation, and this activity is closed so it
        // cannot be reached with Back.
        Intent activityChangeIntent7 = new Intent(MainActivity6.this, Pause_7.class);
        MainActivity6.this.startActivity(activityChangeIntent7);
        overridePendingTransition(0, 0);
        finish();
    }

    //PROGRAMACION DE BANNER ADMOB
    private void setUpBottomBanner() {
        // Creates ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Starts loading the ad in the background
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    //BANNER ADMOB
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner view is paused and resumed along with the activity.
            mBottomBanner.resume();
        }
    }
    //BANNER ADMOB
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //BANNER ADMOB
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks from reaching views after the activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //ALERTDIALOG DE CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // A transparent, untitled dialog shows the exit layout and its three buttons. Touching
            // outside closes it because it is cancelable.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set before leaving, so a timer that fires later cannot open a
                    // pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, and then
                    // the routine screen is started fresh.
                    MainActivity6.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing keeps the screen paused; the countdown resumes only with the
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
