/*
 * Runs one timed exercise screen of a workout plan. It shows the exercise title, an animated GIF
 * read from assets and a 35-second countdown that drives a rotated progress bar and a seconds
 * label. The countdown callbacks, the buttons and the dialogs share the isPaused and isCanceled
 * flags and timeRemaining. Pausing only sets a flag: the running timer cancels itself on its next
 * tick, and the continue button builds a fresh timer from the saved remainder. The screen is left
 * through the arrows, the natural finish or the close dialog, and each of these finishes this
 * activity. Spoken cues and a whistle depend on the voz and pito preferences, and a bottom banner
 * and an interstitial are loaded through the mobile ads library.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.Clase6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_22.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, detail, share, close and back; cleared only by the continue button. Any
     * live tick that sees it true cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit button; stops both ticks and onFinish, and is
     * cleared again by continue.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last remainder in milliseconds written by a live tick; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Wires the views and listeners first and starts the countdown near the end, after
     * progressBar, textView and ttsManager are assigned, because the first tick writes the two
     * views and the handlers speak through ttsManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is raised; the running timer cancels itself on its next tick, and
                // nothing in the info dialog resumes it, so the user must tap continue afterwards.
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(MainActivity10.this);
            }
        });

        // Variables para el ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc =  getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z88);

        // FOTO CLASE
        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_06);

        TextView textViewRutina = findViewById(R.id.titulo);
        textViewRutina.setText(ejercicioName);

        // GIF animado del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be opened or read, the empty catch leaves the view without an
            // animation while the rest of the screen still loads.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException e) {
            // Manejar la excepción si el archivo GIF no se encuentra o no se puede acceder
        }

        // Final copies so the click listener below can capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // TIPO DE MATERIAL
        ImageView ejer10 = findViewById(R.id.ejer10);

        ejer10.setImageResource(R.drawable.ic_tool_8);

        // INFO SOBRE EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four exercise values under the keys titulo, desc,
                // gif and video; on return the countdown stays paused until continue is tapped.
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // VOZ Se obtiene el estado de la opción de voz de las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // TIEMPO DE EJERCICIO duration obtenido del ejercicio
        duration = Integer.parseInt("35");

        // AD BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(view -> {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // This handler has no isPaused check, so a tap while the countdown runs also cancels
            // it and restarts from the last saved remainder.
            long remainingTime = timeRemaining;  // Restablecer el tiempo restante al valor guardado
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // A new timer is created on each tap; a running one is cancelled first, so only one
            // timer writes the views.
            countDownTimer = new CountDownTimer(remainingTime, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Whole seconds, truncated: 34950 ms shows 34.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Scales the remainder to 0 through 100 with integer division: with
                        // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 gives 50
                        // and 349 or less gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;  // Actualizar el tiempo restante a medida que el conteo avanza
                    }
                }
                @Override
                public void onFinish() {
                    // Guards against a pause or exit that lands after the last tick, which would
                    // otherwise still move on to Pause_11.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            }.start();

            // VOZ
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }
        });

        //PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                // The flag is set after the spoken cue; the timer is not cancelled here but stops
                // itself at its next tick, keeping timeRemaining for the resume.
                isPaused = true;

            }
        });

        //ACTIVIDAD ANTERIOR
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name= ejercicioName;
                    // Joined with no separator: the pausa string immediately followed by the
                    // current exercise name.
                    ttsManager.initQueue(text+name);
                }

                // Flags are set before leaving so the running timer cancels itself and cannot fire
                // onCountdownFinish and open Pause_11 as well.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ACTIVIDAD SIGUIENTE
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next= ejercicioNext;
                    // Same joining as the left arrow, but with the next exercise name.
                    ttsManager.initQueue(text+next);
                }

                // Right arrow and natural finish both lead to Pause_11; only the left arrow goes
                // to Pause_10.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON CLOSE RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(view -> {
            // The dialog builds and shows itself in its constructor; the activity stays open and
            // paused unless exit is chosen in it.
            new DialogCerrarRutina(MainActivity10.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        // BUTTON SHARE RUTINA
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;

            // Sends plain share text through the system chooser; the countdown remains paused on
            // return.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(share, "Share with"));
        });

        // BARRA DE PROGRESO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so its fill shrinks from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);

        // MOSTRAR LA CUENTA ATRAS
        textView = (TextView) findViewById(R.id.timer);

        // COMIENZA LA CUENTA ATRAS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal keeps the product in long arithmetic: 35 * 1000L = 35000 ms, with a
        // tick every 100 ms.
        long durationInMillis = duration * 1000L;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;  // Actualizar el tiempo restante a medida que el conteo avanza
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // ADS Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Interstitial listener that loads a new ad once the current one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new Ad for the next time it is shown.
                requestNewInterstitial();
            }
        });
        // Request the first Ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the screen is visible; it restarts the
        // animation even when the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a countdown reaches zero without being cancelled; it always moves on to
     * Pause_11, the same screen as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Establecer el progreso de la barra de progreso como finalizado

        // The whistle and the spoken cue each play only when their preference is true or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        // Inicia la siguiente actividad (Pause_11) sin mostrar el intersticial
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a transparent, untitled close dialog from its constructor, and no reference
     * to it is kept. The close icon and the continue button only dismiss it and leave isPaused
     * set, so the countdown stays stopped until the main continue button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside the dialog also dismisses it without leaving
            // the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button dialogSalir = dialog.findViewById(R.id.buttonSalir);
            Button dialogContinuar = dialog.findViewById(R.id.buttonContinuar);

            dialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Starts the plan screen, shows the interstitial and cancels the timer, then dismisses
            // the dialog and finishes this activity.
            dialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                    startActivity(intent);

                    mInterstitialAd.show();
                    // With this flag set, a late tick cancels the timer and onFinish returns
                    // early, so the finish cannot also open Pause_11 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that tags DEVICE_ID as a test device; the listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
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
                // Code to be executed when the user is about to return to the app
                // after tapping on an ad.
            }
        });
    }

    /**
     * Forwards resume and pause to the banner so it follows the activity lifecycle; the null
     * checks cover a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a still-running timer from writing views or opening Pause_11 after
        // the activity is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a fresh request with the same test-device tag and loads it into the interstitial. It
     * is called once from onCreate and again each time a shown ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }    // End Ads
}
