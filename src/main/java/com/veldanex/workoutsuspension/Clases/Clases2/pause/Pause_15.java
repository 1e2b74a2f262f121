/*
 * Runs a 40-second rest countdown before a class exercise, showing that exercise's name, its
 * looping GIF and a banner ad, then opening the exercise screen. One CountDownTimer at a time
 * updates the seconds label and progress bar every 100 ms, storing the time left in timeRemaining.
 * The controls share two flags: pause, info, share, close and back set isPaused, and next,
 * previous and the dialog's exit also set isCanceled; a running timer sees the flag and cancels
 * itself. Continue clears the flags and starts a fresh timer from timeRemaining. When a timer ends
 * unpaused, an optional whistle and spoken name play and the task is cleared before moving on.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the timer's total and is the divisor that scales the
     * remaining milliseconds to the bar's 0 to 100 range.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops or leaves the screen; each timer checks it on every tick and
     * in onFinish, so an already scheduled finish cannot still navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer pausa1;
    /**
     * Set only when leaving for good (next, previous, exit from the close dialog), so a pending
     * timer callback neither advances nor speaks.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; Continue restarts from this value, so a resumed
     * countdown picks up where the bar stopped.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name names the previous exercise and is spoken by the left button; the other four
     * describe the upcoming exercise.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //Banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so no rotation recreates the activity and restarts the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z80);
        ejercicioName = getResources().getString(R.string.z95);
        ejercicioDesc = getResources().getString(R.string.Desc_z95);
        // Asset file name read as raw bytes below, and also sent to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z95.gif";
        ejercicioVideo = "GvXwMoOGGiE";

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF view takes the whole file as a byte array, so the asset is read fully into
            // memory before the animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // The exercise icon is tinted with SRC_IN, which keeps the icon's shape and replaces its
        // colors with the red resource.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView gifImage = findViewById(R.id.image);
        gifImage.setImageResource(R.drawable.clases_02);

        // Datos ejercicio
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        LinearLayout ayudaEjercicio = findViewById(R.id.info);
        ayudaEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { gifImageView.stopAnimation();  isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}});

        // Ad View
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausaText = findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the timer below lasts 40 000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty toward the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds; the long literal keeps the multiplication in long arithmetic.
        long endTime = duration * 1000L;

        // Botón "Informacion Clase"
        ImageView information = findViewById(R.id.buttonInfoClases);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { gifImageView.stopAnimation();  isPaused = true;
                // Built only for its side effect; the listener keeps no reference to it, and the
                // countdown stays paused until Continue.
                DialogInfoClases2NoEquip dialogInfoClases = new DialogInfoClases2NoEquip(Pause_15.this);
        }});

        // Started immediately in onCreate; this first timer covers the full 40 s, and later timers
        // from Continue replace it in pausa1.
        pausa1 = new CountDownTimer(endTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Every control that pauses or leaves only sets a flag, and the timer cancels
                // itself on its next tick, up to 100 ms later. Clearing both flags without starting
                // a new timer does not revive a cancelled one.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40 000 ms gives 100, 20 000 ms gives 50 and 399 ms
                    // gives 0: the bar shows percent of the time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that lands after the last tick must not start the next exercise,
                // so the flags are checked again here.
                if (isPaused || isCanceled) return;
                // Both the "pito" (whistle) and "voz" (voice) preferences default to on when never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the exercise screen does not return to this pause.
                Pause_15.this.finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView cerrarRutinaButton = findViewById(R.id.buttonClose);
        cerrarRutinaButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The dialog shows itself in its constructor; its exit button is the only way it
                // ends the routine.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();  isPaused = true;
        }});

        // Compatir
        ImageView compatirButton = findViewById(R.id.buttonShare);
        compatirButton.setOnClickListener(new View.OnClickListener() {
            // Sharing also pauses the countdown, so it does not expire behind the share chooser.
            @Override public void onClick(View view) { gifImageView.stopAnimation();  isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
        }});

        //BOTÓN CONTINUAR
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Continue only acts after a pause; while the countdown is running it does
                // nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(palabra);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled directly, since clearing the flags above would
                // otherwise let it keep ticking.
                if (pausa1 != null) {
                    pausa1.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                pausa1 = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: remaining ms divided by 400 gives
                            // percent of the full 40 s, not of the resumed span.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        Pause_15.this.finishAffinity();
                    }
                };
                pausa1.start();
        }});

        //BOTÓN PAUSA
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            // Pause stops the GIF and only sets the flag; the running timer cancels itself on its
            // next tick and keeps timeRemaining.
            @Override public void onClick(View v) { gifImageView.stopAnimation();  isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(palabra);
        }}});

        //BOTÓN DERECHA
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer and blocks its onFinish, so skipping
                // ahead cannot open MainActivity15 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                // Unlike the automatic finish, this closes only this screen, leaving the
                // activities beneath it in the back stack.
                Pause_15.this.finish();
        }});

        //BOTÓN IZQUIERDO
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the previous exercise's name, matching the MainActivity14
                    // screen it opens.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }});
        }

    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView is assigned in onCreate, which always runs first, so the animation restarts
        // on every return to the foreground.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while hidden; the countdown is not paused here and keeps running.
        gifImageView.stopAnimation();
    }

    @Override public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // it is shown.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();  isPaused = true;
    }

    // Banner
    private void setUpBottomBanner(){
        // Builds an ad request marked with the test device ID and loads it into the bottom banner;
        // the listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    //AdView en el siguiente evento del ciclo de vida de la actividad:
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        } }
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        } }
    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer on destroy stops callbacks from touching views or starting
        // activities after the screen is gone.
        if (pausa1 != null) {
            pausa1.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        } }

    // Cuadro de diálogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows a dialog with no title over a transparent background; the close
         * icon and Continue only dismiss it, so the countdown stays paused until the screen's own
         * Continue button.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarButton = dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
            }});
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // isCanceled stops any pending timer from advancing to the exercise once the
                    // routine is abandoned.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the class screen; finish() was already called, so this pause
                    // screen does not stay in the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
            }});
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
            }});
            dialog.show();
        }}}
