/*
 * Shows a 65-second rest countdown with the upcoming exercise's title and looping GIF, then
 * whistles and speaks depending on preferences and opens MainActivity7. The button handlers and
 * the timer callbacks share the isPaused and isCanceled flags and timeRemaining. Pause, info,
 * share and close only raise isPaused, and the running timer notices this on its next tick and
 * cancels itself. The continue button then builds a new timer from timeRemaining. The left and
 * right arrows raise both flags and jump straight to MainActivity6 or MainActivity7, and a bottom
 * banner ad is paused, resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the rest screen; every view lookup and every listener is set up in onCreate, so the
 * other lifecycle methods rely on it having run first.
 */
public class Pause_7 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress bar, so both
     * timers scale their progress against the full length.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when going back to MainActivity6; ejercicioName is the title, is
     * spoken on finish or forward, and is passed to the detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button, so a
     * paused screen stays paused until it is tapped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so no leftover timer callback whistles, speaks or navigates
     * afterward.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gifImageView is assigned further down in onCreate, but clicks only arrive after
                // onCreate returns, so the field is set by then.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno12((Pause_7.this));
            }
        });

            ejercicio0Name = getResources().getString(R.string.trx_04);
            ejercicioName = getResources().getString(R.string.trx_05);
            ejercicioDesc = getResources().getString(R.string.trx_05);
            ejercicioGif = "trx_05.gif";
            ejercicioVideo = "Le_HtGd7_SU";

            TextView tex = findViewById(R.id.titulo);
            tex.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {

            }

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red color.
        ejercicio7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagenes = findViewById(R.id.image);
        imagenes.setImageResource(R.drawable.clases_b_06);

        // The values are copied into final locals so the anonymous listener can capture them; the
        // extras carry the values from onCreate time.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_7.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

            // Default shared preferences hold the "pito" and "voz" flags, both read with a default
            // of true, so sound and voice are on until set otherwise.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_7.this);
            String durationString = "65";
            // Parses the fixed string, so duration is always 65 here.
            duration = Integer.parseInt(durationString);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating by 180 degrees flips the bar, so the draining progress runs from the
            // opposite side.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            // Must run before any initQueue call; the first one can only come from a timer
            // callback or a click after onCreate.
            ttsManager.init(this);

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // 65 * 1000 gives 65000 ms, with 100 passed as the tick interval.
            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick checks the flags and the timer cancels itself on the first tick
                    // after a pause or cancel. The last running value stays in timeRemaining for
                    // the resume button to pick up.
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates, so 64950 ms shows as 64.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is 650, so 65000 ms gives 100, 32500 ms gives 50 and 649
                        // ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                    }
                    else{
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    // The guard covers a flag set after the last tick, when no tick remains to
                    // cancel the timer.
                    if (isPaused || isCanceled) return;
                    if ((sharedPref.getBoolean("pito", true))) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if ((sharedPref.getBoolean("voz", true))) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones beneath it in its task that
                    // share its affinity, so going back from MainActivity7 does not return to this
                    // rest screen.
                    finishAffinity();
                }
            };
            countDownTimer.start();

            ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constructor shows the dialog itself, so the instance is not kept;
                    // raising isPaused stops the countdown while the dialog is open.
                    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                    gifImageView.stopAnimation();
                    isPaused=true;
                }
            });


            ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
            compartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused=true;
                    // An ACTION_SEND with a plain-text body, opened through a chooser so the user
                    // picks the target app.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the countdown is running does nothing.
                    if (!isPaused) return;
                    if ((sharedPref.getBoolean("voz", true))) {
                        String textToSpeak = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(textToSpeak);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    // Both flags are cleared, so the new timer's ticks and finish are not
                    // suppressed.
                    isCanceled = false;
                    // If the pause came before any tick, this is still 0 and the new timer is
                    // given a length of 0.
                    long newDuration = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Resume starts a new timer from the saved remaining time rather than
                    // restarting the old one, which continue cancels first. The progress formula
                    // still divides by the full duration, so the bar continues from where it
                    // stopped instead of refilling.
                    countDownTimer = new CountDownTimer(newDuration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The divisor is still 650, so resuming at 30000 ms puts the bar
                                // at 46.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                            else{
                                cancel();
                            }
                        }
                        @Override
                        public void onFinish() {
                            // Same guard and finish sequence as the first timer, so a resumed
                            // countdown ends exactly like an uninterrupted one.
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if ((sharedPref.getBoolean("voz", true))) {
                                String textToSpeak = ejercicioName;
                                ttsManager.initQueue(textToSpeak);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    };
                    countDownTimer.start();
                }
            });

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing cancels nothing directly; the running timer stops itself on its next
                    // tick when it sees isPaused.
                    gifImageView.stopAnimation();
                    isPaused=true;
                    if ((sharedPref.getBoolean("voz", true))) {
                        String textToSpeak = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(textToSpeak);
                    }
                }
            });

            final ImageView atras = (ImageView) findViewById(R.id.left);
            atras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are raised before navigating, so a tick or finish from the
                    // running timer cannot open MainActivity7 on top of MainActivity6.
                    isPaused = true;
                    isCanceled = true;
                    if ((sharedPref.getBoolean("voz", true))) {
                        String textToSpeak = ejercicio0Name;
                        ttsManager.initQueue(textToSpeak);
                    }
                    Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Plain finish here, unlike the timer's finishAffinity, so only this activity
                    // is removed.
                    finish();
                }
            });

            final ImageView siguiente = (ImageView) findViewById(R.id.right);
            siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags stop the timer from opening MainActivity7 a second time after
                    // this handler already has.
                    isPaused = true;
                    isCanceled = true;
                    if ((sharedPref.getBoolean("voz", true))) {
                        String textToSpeak = ejercicioName;
                        ttsManager.initQueue(textToSpeak);
                    }
                    Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, including after returning
        // from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit confirmation and pauses instead of closing
        // the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds an ad request with DEVICE_ID as a test device and loads it into the bottom banner;
     * the listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        // Cargar el anuncio
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Asignar un escuchador de eventos para manejar el resultado del anuncio
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // El anuncio se ha cargado correctamente
            }

            @Override
            public void onAdClosed() {
                // El usuario ha cerrado el anuncio
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the banner field before findViewById has assigned it.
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
        // Cancelling here means no tick or finish callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Confirmation dialog for leaving the routine; the constructor builds, wires and shows it, and
     * the wrapper object holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss, leaving isPaused set,
                    // so the countdown resumes only through the screen's continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the pending timer from finishing into MainActivity7 after
                    // the exit.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase6Nivel1Entreno12 from the application context after finishing
                    // this screen, so the user lands there instead of on the workout.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
