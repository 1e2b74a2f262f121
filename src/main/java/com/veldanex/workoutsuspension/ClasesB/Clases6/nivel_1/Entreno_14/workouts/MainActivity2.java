/*
 * Runs one timed suspension exercise: onCreate fills in the exercise title, gif and detail data,
 * then starts a 35-second countdown that updates a seconds label and a reversed progress bar on
 * each tick. Pausing, the info and close dialogs, sharing and the detail screen all just set
 * isPaused, which makes the running timer cancel itself and leaves timeRemaining at its last tick.
 * The continuar button then starts a fresh timer from that value. When the countdown ends, or an
 * arrow is tapped, the screen may whistle and speak, opens Pause_3 or Pause_2, and finishes
 * itself; the preferences "voz" and "pito" switch speech and whistle and default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Rotated 180 degrees in onCreate, so the bar shrinks toward the other side as the remaining
     * time falls.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption and read by both timers; continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that still reaches onFinish does not run
     * onCountdownFinish and navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, used as the resume point; it stays 0 until the
     * first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Modo de orientación de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //boton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the countdown before the info dialog is built; the timer stays
        // paused until continuar is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 dialogInfo = new DialogInfoClases6Nivel1Entreno14(MainActivity2.this);
            }
        });

        //Datos ejercicio

        //Titulo
        ejercicioName = getResources().getString(R.string.trx_15);

        // Descripccion
        ejercicioDesc = getResources().getString(R.string.trx_15);

        //gif
        ejercicioGif = "trx_15.gif";

        //video
        ejercicioVideo = "1vX7DHlMyOo";

        //siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Hides the five indicator icons ejer11 to ejer15 on this screen.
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

        //Imagen del entreno
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Aquí se carga la imagen gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole gif asset into memory for the view; if the asset cannot be opened, the
        // screen still runs without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer2);
        img.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Pauses the timer and opens the detail screen with the extras "titulo", "desc", "gif" and
        // "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds (35). It is multiplied by 1000 for the start time and
        // by 10 as the progress divisor.
        duration = Integer.parseInt("35");

        //Iniciamos el anuncio

        // Create the Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the timer is running, so a second timer is never started over
                // a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 12,340 ms left, the new timer starts at 12,340, showing 12
                // and progress 35.
                long startTime = timeRemaining;
                // The old timer has usually cancelled itself already; cancelling again makes sure
                // it cannot tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly. The flags are checked here and at
                        // the start of onFinish, so the timer stops on its next tick (within
                        // 100 ms) and leaves the text, bar and timeRemaining as they were.
                        if (isPaused || isCanceled) {
                            // Si se ha pausado o cancelado, cancelar la cuenta regresiva actual y no actualizar la interfaz de usuario
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100 for the full duration: with 35
                            // s the divisor is 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                            int currentProgress = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume phrase only when the "voz" preference is on.
                if(sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String text = sn_weiter;
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the gif and sets the flag; the timer cancels on its next tick and keeps
                // timeRemaining for continuar.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String text = sn_pause;
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so no tick updates the screen and onFinish cannot also navigate.
                // It announces the current exercise and opens Pause_2.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String str_pause = getResources().getString(R.string.pausa);
                    String ejer_name = ejercicioName;
                    String text = str_pause + ejer_name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it announces the next exercise and opens Pause_3.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String str_pause = getResources().getString(R.string.pausa);
                    String ejer_next = ejercicioNext;
                    String text = str_pause + ejer_next;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Metodos para hacer funcionar los botones de arriba

        ImageView buttonclose = findViewById(R.id.buttonClose);
        // Opens the close-routine dialog and pauses the countdown and gif behind it.
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers the store link through the system share chooser as plain text.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Locate the ProgressBar in xml
        progressBar = findViewById(R.id.progressBar);

        // Flip the Horizontal ProgressBar
        progressBar.setRotation(180);

        // Locate the TextView in xml
        textView = findViewById(R.id.timer);

        //Hablar
        ttsManager = new TTSManager();
        // Created before onCreate returns, so any click handler that speaks finds it initialized.
        ttsManager.init(this);

        //Duracion del temporizador

        long startTime = duration*1000;

        // First run: starts at 35,000 ms with 100 ms ticks. A tick at 34,900 ms shows 34 (integer
        // seconds) and progress 99. It reads the same flags as the resumed timer.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Si se ha pausado o cancelado, cancelar la cuenta regresiva actual y no actualizar la interfaz de usuario
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, for example back from the
        // detail screen, while the countdown stays paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close-routine dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar, because the
     * last tick may have left it above 0, then hands off to the rest screen.
     */
    private void onCountdownFinish() {
        // Establecer el valor final de la progressBar en cero

        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String str_pause = getResources().getString(R.string.pausa);
            String ejer_next = ejercicioNext;
            String text = str_pause + ejer_next;
            ttsManager.initQueue(text);
        }

        // Opens Pause_3 without a transition animation and finishes, so back does not return to
        // this finished exercise.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //dialogo de cerrar rutina

    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so creating the object is enough
         * to display it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, the same as the cerrar and continuar
            // buttons.
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background, so only the dialog layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button salir = dialog.findViewById(R.id.buttonSalir);

            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Metodos de los Botones

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continuar
                    // image on the screen is tapped.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled so the paused timer can never trigger
                    // onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then starts
                    // Clase6Nivel1Entreno14 fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Behaves like cerrar: the dialog closes and the exercise stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a banner that was
        // never found.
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
        // Stops the countdown when the activity is destroyed, so no tick or onFinish runs against
        // a finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
