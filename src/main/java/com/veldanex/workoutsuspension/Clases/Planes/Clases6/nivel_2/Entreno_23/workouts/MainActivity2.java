/*
 * Runs one timed exercise screen of a suspension workout: it shows the exercise title, a GIF
 * loaded from assets and a 35-second countdown with a text readout and a progress bar. Two flags,
 * isPaused and isCanceled, are shared by the click handlers and the timer callbacks. Handlers only
 * set these flags, and a running timer cancels itself on its next tick when either flag is true.
 * Resuming builds a fresh timer from timeRemaining, the last value a tick recorded. When the
 * countdown ends, or the user skips back or forward, optional whistle and speech cues play and the
 * screen is replaced by one of two pause screens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity state lives in fields so the anonymous listeners and timers created in onCreate can
 * read and change it after onCreate returns.
 */
public class MainActivity2 extends AppCompatActivity {
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    /**
     * Of the ejer views, only ejer11 through ejer15 are looked up, and each of them is hidden in
     * onCreate.
     */
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;


    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. It is set to 35 in onCreate and used both to build the
     * millisecond total and to scale the progress bar.
     */
    private int duration;

    /**
     * The timer callbacks check this flag, so a paused countdown cancels itself and never reaches
     * onCountdownFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for a pause screen or when exiting the routine. It is cleared only when
     * continuar restarts the timer.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. Continuar uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Banner
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses before opening the dialog, so the timer stops at its next tick
        // while the dialog is open.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(MainActivity2.this);
            }
        });

        // Name and description come from string resources, and the GIF is an asset file name.
        // ejercicioNext names the following exercise for the skip and finish announcements.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z32);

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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for the GIF view. An IOException is ignored,
        // which leaves the view with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies are captured by the info listener below and sent as extras to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageEquip = findViewById(R.id.ejer2);
        imageEquip.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Because the flag is set here, the countdown stays stopped after returning from
                // the detail screen until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        // Initialize the bottom Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming only works from a paused state. A tap while the timer is running does
                // nothing, so a second timer is not started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duration2 = timeRemaining;
                // Any previous timer is cancelled before the reference is replaced, so only one
                // timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: with duration 35,
                            // 17500 ms left gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer that still reaches its end must not advance
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Determina si la aplicación está en modo de voz
                boolean modoVoz = sharedPref.getBoolean("voz", true);
                if (modoVoz) {
                    // Si la aplicación está en modo de voz, emite una voz
                    String toSpeak1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only sets the flag. The running timer sees it on its next tick, calls
                // cancel and keeps timeRemaining at the last recorded value.
                gifImageView.stopAnimation();
                // Determina si la aplicación está en modo de voz
                boolean modoVoz = sharedPref.getBoolean("voz", true);
                if (modoVoz) {
                    // Si la aplicación está en modo de voz, emite una voz
                    String toSpeak2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak2);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the current timer before this activity finishes, so its
                // onFinish cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;
                // Determina si la aplicación está en modo de voz
                boolean modoVoz = sharedPref.getBoolean("voz", true);
                if (modoVoz) {
                    // Si la aplicación está en modo de voz, emite una voz
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate, and finish drops
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Determina si la aplicación está en modo de voz
                boolean modoVoz = sharedPref.getBoolean("voz", true);
                if (modoVoz) {
                    // Si la aplicación está en modo de voz, emite una voz
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog is shown while the exercise is paused. Dismissing it does not
                // clear isPaused, so the countdown resumes only through continuar.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Cuadro de dialogo Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND carrying the store link is wrapped in a chooser, so the
                // user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn so it is drawn mirrored as the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts. The handlers above use it only
        // when clicked, which happens after onCreate has set it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms. The progress formula divides this total by duration * 10 to
        // get a value from 100 down to 0.
        long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        // The GIF animation restarts whenever the activity becomes visible and stops when it is
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { // onBackPressed es un métodode Android para cuando se pulsa el botón "atrás" del teléfono.
        // Back does not leave the screen directly. It opens the close dialog and pauses, the same
        // as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Creating an instance shows the dialog at once. The constructor wires the buttons, and the
     * object itself is not kept.
     */
    private class DialogCerrarRutina {
        // Cuadro de dialogo Cerrar rutina
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit cancels the countdown, closes this activity and the ones below it in the task
            // with finishAffinity, and then opens Clase6Nivel2Entreno23.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cierra la rutina sin guardar
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cierra la ventana de dialogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish that ran while neither flag was set. It clears the bar,
     * plays the optional cues and moves on to Pause_3, the same target as the right button.
     */
    private void onCountdownFinish() {
        // Este método se llama cuando la cuenta atrás llega a cero
        progressBar.setProgress(0);

        // Determina si la aplicación está en modo pito
        boolean modoPito = sharedPref.getBoolean("pito", true);
        if (modoPito) {
            // Si la aplicación está en modo pito, emite un sonido de pito
            SoundPool.playWhistle(getApplicationContext());
        }

        // Determina si la aplicación está en modo de voz
        boolean modoVoz = sharedPref.getBoolean("voz", true);
        if (modoVoz) {
            // Si la aplicación está en modo de voz, emite una voz
            String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads. The listener's
        // callbacks are empty.
        final AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Adds
    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity lifecycle. The null checks cover a banner
        // view that was not found.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled along with the banner, so the countdown stops when the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
