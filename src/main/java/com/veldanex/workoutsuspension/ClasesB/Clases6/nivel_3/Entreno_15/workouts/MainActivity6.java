/*
 * Runs one timed exercise screen: it plays the exercise's GIF from assets and counts down 35
 * seconds with a text readout and a progress bar, then moves to the Pause_7 screen. The handlers
 * share two flags, isPaused and isCanceled. Setting either one makes the running CountDownTimer
 * cancel itself on its next tick and makes its onFinish do nothing. The continue button clears
 * both flags and starts a fresh timer from timeRemaining. The left and right buttons leave early
 * to Pause_6 or Pause_7, and the close button and Back open a confirm dialog whose exit button
 * returns to Clase6Nivel3Entreno15; spoken cues go through TTSManager when "voz" is on, and a
 * whistle plays at the end when "pito" is on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields because the anonymous listeners and timers all read and write it;
 * onCreate ignores savedInstanceState, so each creation starts the countdown from the full time.
 */
public class MainActivity6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Null until near the end of onCreate; every initQueue call sits in a click handler or the
     * timer's finish, which run only after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown must not advance; the info, detail, pause, left, right, close,
     * share and Back paths set it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by the left, right or dialog exit button, so a late
     * onFinish cannot open another screen; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the starting point for
     * continue; it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private int duration;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, turning the device does not recreate the activity, which would
        // otherwise run onCreate again and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and the user
                // resumes later with the continue button.
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno15(MainActivity6.this);
            }
        });

        // The description takes the same string resource as the name; ejercicioNext is the name
        // spoken when moving on to Pause_7.
        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        ejercicioNext = getResources().getString(R.string.trx_15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets; if opening or reading fails, the
        // exception is ignored and the rest of the screen still works without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // DECLARAR VARIABLES DETAIL
        final String titu = ejercicioName;
        // Final local copies let the anonymous listener below capture these values as they are at
        // this point.
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // OTRA IMAGEN
        ImageView imageView3 = findViewById(R.id.ejer6);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Envía el texto a la actividad DetailActivity
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                // DetailActivityClases reads these four extras by the keys "titulo", "desc", "gif"
                // and "video".
                intent.putExtra("titulo",titu);// AGREGAR EXTRA
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        // Handlers read the "voz" and "pito" flags from here; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this) ;

        // ELEGIR TIPO DE TIEMPO
        int tiempo = Integer.parseInt("35");

        // tiempo is in seconds: it is multiplied by 1000 for the timer length and by 10 for the
        // progress divisor.
        duration = tiempo;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        // Reanudar la cuenta atrás desde el tiempo restante
        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer next to a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar isCanceled a false

                // Crear un nuevo CountDownTimer para continuar desde el tiempo pausado
                long timeLeft = timeRemaining; // Utilizar timeRemaining como inicio
                // Cancels the old timer in case it has not yet reached the tick that stops it, so
                // it cannot keep updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {// Se añade la condición !isCanceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With tiempo 35 the divisor is 350, so a resume from 20000 ms starts
                            // the bar at 57 instead of 100, which keeps the bar where the pause
                            // left it.
                            int progress = (int) (millisUntilFinished / (tiempo * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el CountDownTimer si se ha pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The resume cue is spoken after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView btnpause = findViewById(R.id.pausa);
        btnpause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                // Only the flag is set; the next tick, about 100 ms later, cancels the timer and
                // leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // The spoken text is the R.string.pausa text followed directly by the current
                // exercise's name.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String ejercicioAnterior = ejercicioName ;
                    String ttsText2 = ttsText + ejercicioAnterior;
                    ttsManager.initQueue(ttsText2);
                }
                // Cambia a la actividad Pause_6
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen, so Back from Pause_6 does not return here, and
                // onDestroy cancels the timer; overridePendingTransition(0, 0) turns off the
                // switch animation.
                finish();
            }
        });

        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer stops itself rather than
                // finishing and opening a second Pause_7 screen.
                isPaused = true;
                isCanceled = true;

                // Unlike the left button, this announces the next exercise's name.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String ttsText2 = ttsText + next;
                    ttsManager.initQueue(ttsText2);
                }

                // The right button and the natural end of the countdown both lead to Pause_7. The
                // left button leads to Pause_6.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        // The dialog is shown first, then the GIF and countdown stop; if the dialog is dismissed
        // without exiting, isPaused stays true until continue is tapped.
        cerrarRutina.setOnClickListener(v -> {
            new DialogCerrarRutina(MainActivity6.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView btnshare = findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                // A plain-text ACTION_SEND is wrapped in a chooser, so the user picks the target
                // app; the screen stays paused afterwards.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // Set the ProgressBar to start at the end and count down
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty toward the other end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize Text to Speech
        ttsManager = new TTSManager();
        // No cue can be spoken before this line, since ttsManager was null until the line above.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed as an int and widened to long.
        long timeInMilliseconds = tiempo * 1000;

        // The timer ticks every 100 ms. Its onTick stops it once isPaused or isCanceled is set,
        // and continue cancels it before starting a new one.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {// Se añade la condición !isCanceled
                    // The label shows whole seconds rounded down, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (tiempo * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // The timer is stopped from inside its own tick. This is why setting the flags
                    // is enough for the pause handlers.
                    cancel(); // Cancelar el CountDownTimer si se ha pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                // Only a run that was never paused or cancelled moves on by itself.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if isPaused is still true;
        // the countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the countdown flags are left unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the same confirm dialog as the close
        // button and pauses.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // handle countdown finish event
    private void onCountdownFinish() {

        // The bar is set to empty before leaving, whatever value the last tick left it at.
        progressBar.setProgress(0);

        // Si el usuario ha activado el pito, lo reproduce y luego cambia a la actividad Pause_7
        if (sharedPref.getBoolean("pito", true)) {
            // Uses the application context, since this activity finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Reproduce un TTS con el nombre del ejercicio
            String ttsText = getResources().getString(R.string.pausa);
            String ejercicioTexto = ejercicioNext ;
            String ttsText2 = ttsText + ejercicioTexto;
            // Announces the next exercise, the same text as the right button.
            ttsManager.initQueue(ttsText2);
        }

        // Crear un intent para iniciar la actividad correspondiente al siguiente ejercicio
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        // Same destination as the right button, so both ways forward end at Pause_7.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A non-static inner class, so its listeners can set isCanceled and call the activity's
     * finishAffinity and startActivity; the constructor builds and shows the dialog, and no
     * reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            // requestWindowFeature must come before setContentView, as Android requires; with no
            // title and a transparent window background, only the layout's own content shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog, with the same effect as the continue and close buttons:
            // the screen stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_close = dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = dialog.findViewById(R.id.buttonContinuar);

            btn_close.setOnClickListener(v -> dialog.dismiss());

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops any pending onFinish from opening Pause_7
                    // while the activity finishes.
                    isCanceled = true; // Marcar el CountDownTimer como cancelado
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, so Clase6Nivel3Entreno15 opens on its own instead of on
                    // top of the workout chain.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            // Only dismisses; the countdown resumes only when the screen's continue button is
            // tapped.
            btn_continuar.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; loadAd runs before the listener is
        // attached, and both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargar el banner
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep the banner calls from failing if the banner view was not found.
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
        // Cancels the timer so no callback runs after the activity is gone, whether it left
        // through a navigation button, the natural finish or finishAffinity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
