/*
 * Shows a 10-second "get ready" countdown before the next suspension exercise, with its title, an
 * animated GIF read from assets and a bottom banner ad. onCreate loads the content, starts a
 * CountDownTimer and wires the buttons; the buttons only set the shared isPaused and isCanceled
 * flags, and each timer tick reads those flags and cancels itself when either is set. Continue
 * builds a new timer from the saved timeRemaining. When a timer finishes unpaused, it plays the
 * whistle and speaks the exercise name if the "pito" and "voz" preferences allow, then opens
 * MainActivity5 and finishes this activity's task. The left and right arrows jump straight to
 * MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private GifImageView gifbild;
    /**
     * ejercicio0Name is spoken only by the left arrow; ejercicioName is shown as the title, spoken
     * on finish and sent to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown; ticks and onFinish read it, and Continue
     * acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through the arrows or the exit dialog, so a pending tick or finish
     * does nothing even if isPaused were cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifbild.stopAnimation();
                isPaused = true;
               // The flag stops the countdown at its next tick, before the info dialog is built.
               new DialogInfoClases5Nivel3Entreno4(Pause_5.this);
            }
        });
/*=================MOSTRAR TITOLO Y IMAGEN EJERCICIO==========================*/

        ejercicio0Name = getResources().getString(R.string.trx_18);

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView rutina = (TextView) findViewById(R.id.titulo);
        rutina.setText(ejercicioName);

        gifbild = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifStream = null;
        // If the asset cannot be opened or read, the exception is swallowed, the view stays
        // without frames and setup goes on.
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(gifStream);

            gifbild.setBytes(byteArray);
            gifbild.startAnimation();

        } catch (IOException e) {

        }

        ImageView circulo = (ImageView) findViewById(R.id.ejer5);
        circulo.setImageResource(R.drawable.ic_ejercicios);
        circulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies let the anonymous listener capture the values for the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout modo = (LinearLayout) findViewById(R.id.info);
        modo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                gifbild.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // The "pito" and "voz" flags read from these preferences default to true when never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        TextView how = (TextView) findViewById(R.id.textPausa);
        how.setText(R.string.preparate);

        // The countdown length is 10 seconds; the progress formula below divides by this value.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds, so 10000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds: 9500 ms left shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Dividing by 10 * duration turns remaining ms into a 0–100 scale: 10000 / 100
                    // = 100 at the start, 5000 / 100 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    // A paused or canceled state stops this timer here, not in the button
                    // handlers; the last saved timeRemaining is kept for Continue.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that ran out after a pause or exit from playing sounds or opening
                // the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) { //controlo el pito

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { //controlo la voz


                    // Announces the exercise that is about to start.
                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the exercise does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close= findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // The dialog's constructor builds and shows it; the flag below pauses the
                // countdown while it is open.
                DialogCerrarRutina dialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifbild.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shaere= findViewById(R.id.buttonShare);
        shaere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifbild.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first, since the chooser covers the screen.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*=================BOTON CONTINUAR==========================*/


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Continue only works after something set isPaused; on an unpaused countdown it
                // does nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) { //controlo la voz


                    String speakText=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }

                gifbild.startAnimation();
                isPaused = false;
               isCanceled =false;


                // Canceling the earlier timer before replacing it means only the new one updates
                // the screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { //La cuenta atras
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }

            public void onFinish() {
                // Same guard and finish steps as the first timer, so a resumed countdown ends the
                // same way.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) { //controlo la voz

                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop the animation
                gifbild.stopAnimation();
                // The timer is not canceled here; its next tick sees the flag and cancels itself.
                isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) { //controlo la voz


                    String speakText=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }

            }
        });
        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set, so the running timer stops and cannot finish into
                // MainActivity5 after the jump back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { //controlo la voz


                    String speakText=ejercicio0Name;
                    ttsManager.initQueue(speakText);
                }

                // The left arrow returns to the previous exercise screen, announced with
                // ejercicio0Name.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike finishAffinity on a normal finish.
                finish();

            }
        });
        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The right arrow skips the rest of the countdown and goes to the exercise that
                // would follow.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { //controlo la voz


                    String speakText=ejercicioName;
                    ttsManager.initQueue(speakText);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts when the activity becomes visible again, for example back from the
        // detail screen, but the countdown stays paused until Continue is pressed.
        gifbild.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the animation
        gifbild.stopAnimation();
    }

    //-----------Para detener el temporizador---------
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifbild.stopAnimation();
        isPaused = true;
    }
    //-----Clase DialogCerrarRutina---
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog on a transparent background; its buttons change the
         * outer activity's flags and lifecycle.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closing the dialog leaves the countdown paused; only the screen's Continue
                    // button restarts it.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                   // Setting isCanceled first keeps any pending tick or finish from acting while
                   // the activity closes.
                   isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exiting opens the workout screen Clase5Nivel3Entreno4.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This Continue only dismisses the dialog; the countdown stays paused.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
    //-----Banner XL inferior------
    private void setUpBottomBanner() {
        // The request marks the given device id as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad load and close events change nothing.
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
        // The banner is paused and resumed with the activity; the null checks cover a lifecycle
        // call before it is assigned.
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
        // Canceling the timer on destroy stops further ticks and finish callbacks from touching
        // views or opening screens after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
