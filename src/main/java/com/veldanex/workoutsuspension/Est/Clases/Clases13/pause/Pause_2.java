/*
 * Shows a 30-second get-ready countdown for the upcoming exercise, with its title, looping GIF and
 * a detail link, then opens MainActivity2 when the count reaches zero. One countdown timer drives
 * the number and the progress bar. The isPaused and isCanceled flags are shared by every button
 * handler and stop that timer at its next tick, and the continue button builds a new timer from
 * the saved timeRemaining. The arrow buttons jump at once to MainActivity1 or MainActivity2, while
 * the close button and the back key open a dialog that can leave to Clase13Activity. Whistle and
 * speech cues follow the "pito" and "voz" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases13.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Title spoken when the left arrow goes back to the previous exercise screen.
     */
    String ejercicio0Name;
    /**
     * Title of the upcoming exercise: it is shown as the heading, passed to the detail screen, and
     * spoken when the rest ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13,ejer14,ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set to 30 in onCreate; it is also the base of the divisor for the
     * progress percentage.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by pause, info, share, close and back. While it is true, a running timer cancels itself
     * on its next tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good, by the arrows or the dialog's exit; it keeps onFinish
     * from navigating if a timer still fires, and continue resets it along with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts the new countdown from
     * this value.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FORMA VERTICAL
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //VARIABLES
        ejercicio0Name = getResources().getString(R.string.est_06);
        ejercicioName = getResources().getString(R.string.est_13);
        ejercicioDesc = getResources().getString(R.string.Desc_est_13);
        ejercicioGif = "est_13.gif";
        ejercicioVideo = "7e3JrYVCCVI";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //NOMBRE DEL EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole asset is read into memory because the view plays from a byte array; if the
            // asset can't be opened the exception is swallowed and the rest of the screen still
            // sets up.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //COLOR DE LA SEGUNDA IMAGEN
        ImageView ejercicios = findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills its pixels with the red colour.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN PRINCIPAL
        ImageView imagenPrincipal = findViewById(R.id.image);
        imagenPrincipal.setImageResource(R.drawable.est_clases_13);

        //ENTRAR A MAS INFO
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String ej_gif = ejercicioGif;
        final String ej_video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the rest; coming back does not resume it, so
                // the continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc", desc1);
                myIntent.putExtra("gif", ej_gif);
                myIntent.putExtra("video", ej_video);
                Pause_2.this.startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO PAUSA
        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        //CONTADOR SONIDO Y DURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);
        // Rest length is fixed here instead of read from sharedPref, which only supplies the
        // "pito" and "voz" switches.
        duration = Integer.parseInt("30");


        //TIMER
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so the speech calls in onFinish and in the buttons
        // have a manager to queue into.
        ttsManager.init(this);

        //CONTADOR
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0-100: duration*10 is 300 for 30 s, so 30000 ms gives
                    // 100, 15000 ms gives 50 and 299 ms gives 0.
                    int progressPercentage = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; the first tick after a flag is set
                    // cancels it, which leaves timeRemaining at the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or abandoned screen must not move the routine on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task that share its affinity, so back from MainActivity2 does not land in
                // this rest screen.
                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR ACTIVITYS
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance needs no
                // further use; the timer pauses while the dialog is open and stays paused after it
                // closes.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON DE COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //CREACION DEL INTENT
                Intent sendIntent = new Intent();
                // Shares the app's store link as plain text through the system chooser; the rest
                // stays paused afterwards.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTON REANUDAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue also clears isCanceled, so it resumes after any pause source: the pause
                // button, info, share, close or back.
                if (!isPaused) return;
                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled so the new one starts where the old
                // one last ticked; progress still divides by duration, so resuming at 12000 ms
                // shows 40, not 100.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guards and navigation as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //BOTON PAUSAR
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next onTick sees the flag and cancels
                // itself.
                isPaused = true;

                //TEXTO A VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        //BOTON ATRAS / DELANTE
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick or finish arriving before this activity goes
                // away does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Goes back to the previous exercise screen; plain finish() removes only this
                // screen, unlike the finishAffinity used when the rest ends.
                Intent myIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest with the same target and spoken title as onFinish, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent myIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops GIF playback while the screen is hidden; the countdown itself is not touched in
        // onStop.
        gifImageView.stopAnimation();
    }

    //ONBACKPRESS PARA CERRAR ACTIVITYS
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it shows the exit dialog and pauses, as the close
        // button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; creating an instance is all a
     * caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key only dismisses the dialog and leaves the routine paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss the dialog; neither resumes the timer, so
                    // the screen's continue button is still needed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a pending timer callback from opening MainActivity2 after
                    // the user has quit to Clase13Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {

        // One banner request is built with DEVICE_ID registered through addTestDevice and loaded
        // once when the screen is created.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

            mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on this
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView so the banner pauses and resumes with the
        // screen.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from updating views or launching MainActivity2
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
