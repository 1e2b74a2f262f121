/*
 * Runs a 40-second get-ready countdown before the exercise whose strings and GIF are keyed z32,
 * then opens MainActivity14. onCreate fills the screen, wires each control and starts a
 * CountDownTimer whose ticks refresh the seconds label and progress bar and save timeRemaining. A
 * control that interrupts sets isPaused, so the next tick cancels the timer, and the continue
 * control starts a new timer from the saved time. The arrows and the exit dialog also set
 * isCanceled, so no late onFinish navigates, and the whistle and spoken cues depend on the "pito"
 * and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; the progress formula also divides by it,
     * so it governs both the timer and the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by each interrupting control; the next tick then cancels the timer, and only the
     * continue control resets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, stopping ticks and onFinish from acting; only the
     * continue control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, which seeds the timer built on resume; 0 until
     * a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Set once in onCreate; ejercicio0Name is the previous exercise's name, spoken by the left
     * arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device does not rebuild the screen, so onCreate does
        // not rerun and start another countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog stops the GIF and pauses the countdown, which resumes only
                // through the continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(Pause_14.this);
            }
        });


        // Ejercicio
        ejercicio0Name = getResources().getString(R.string.z28); //Nombre del ejercicio anterior
        ejercicioName = getResources().getString(R.string.z32); //Nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z32); //Descripción del ejercicio
        ejercicioGif = "z32.gif"; //Nombre del gif
        ejercicioVideo = "PCZJbQdYpsI"; //ID del video
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is loaded into memory for GifImageView; a failed open is swallowed,
            // leaving the view blank while the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }


        // Circulito
        ImageView circ = findViewById(R.id.ejer14);
        circ.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red, highlighting the ejer14 indicator.
        circ.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Info ventana
        final String titu = ejercicioName;
        // Final locals capture the exercise data for the listener below, which passes them to the
        // detail screen.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first stops the countdown from ending and opening the next exercise
                // while the detail screen is shown.
                isPaused = true;

                // DetailActivityClases gets the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Anun
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Contador
        TextView mTextView = findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);

        // Obtén la configuración guardada del switch desde tus SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 40 seconds, so the first timer lasts 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // One tick each 100 ms until the 40000 ms are used up.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated: 25900 ms shows 25, and anything under 1000 ms shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Percent left is remaining ms / (duration × 10): 40000 / 400 = 100, 10000 /
                    // 400 = 25.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause is noticed only at the next tick, up to 100 ms later;
                    // timeRemaining keeps the value from the last accepted tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reaching the end while paused or after leaving must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;
                // Comprueba el estado del switch y realiza la acción correspondiente
                if (sharedPref.getBoolean("pito", true)) {
                    // Preferences are read at each cue and both keys default to on when never set,
                    // so a changed switch applies here.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Comprueba el estado del switch y realiza la acción correspondiente
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                // Opens the exercise screen with no transition; finishAffinity then clears this
                // activity and those below it in the task, so back cannot reach the countdown.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog also pauses, so the count stops while the user chooses.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing keeps the countdown from moving on while the share chooser is open.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing while running, so a live timer is never replaced and no cue is
                // spoken.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continueWork = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueWork);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so only one timer updates the views.
                    countDownTimer.cancel();
                }
                // Resumes from the saved time while progress stays scaled to the full 40 s, so the
                // bar continues smoothly: 8000 ms left gives 8000 / 400 = 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's onFinish, followed by the same whistle,
                        // speech and navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeakg = ejercicioName;
                            ttsManager.initQueue(textToSpeakg);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the GIF at once and the timer at its next tick; the spoken cue depends on
                // "voz".
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausei = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausei);
                }
            }
        });


        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are needed: the running timer cancels on its next tick and its
                // onFinish cannot open a screen after this one is left.
                isPaused = true;
                isCanceled = true;

                // Comprueba el estado del switch y realiza la acción correspondiente
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                // Returns to MainActivity13 with finish, so only this activity closes.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Comprueba el estado del switch y realiza la acción correspondiente
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Skips the rest of the countdown and opens MainActivity14 straight away.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // AnunInter
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so one can be ready for the exit dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                /* Load the interstitial ad */
                requestNewInterstitial();
            }
        });
        // Initial load, begun in onCreate so an ad has time to arrive before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the screen is visible; the countdown flags are untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, back shows the exit dialog and pauses instead of finishing.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Ventana
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself; the resulting object is not stored.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps isPaused set, so the continue control is still needed to
                    // resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears the whole task, opens Clase6Nivel2Entreno6, shows the interstitial
                    // and sets isCanceled so the paused timer never navigates.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    Pause_14.this.mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, like the close icon; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * A fresh request is built on each call, at start and after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Both listener callbacks are empty, so banner load results cause no action.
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

        if (mBottomBanner != null) {
            // Passes the activity's resume, and in onPause its pause, on to the banner.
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
        // Cancelling stops any tick from touching views or opening a screen after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
