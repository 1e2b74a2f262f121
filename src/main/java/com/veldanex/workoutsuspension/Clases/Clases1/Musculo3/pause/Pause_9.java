/*
 * Runs the 40-second "get ready" countdown before the exercise named by ejercicioName, then opens
 * MainActivity9. A running timer checks the isPaused and isCanceled flags on each tick and cancels
 * itself when either is set. It keeps the latest remaining time in timeRemaining, and the
 * continuar button starts a replacement timer from that value. The pause, info, share, close and
 * back controls only set isPaused. The left and right arrows set both flags and leave for
 * MainActivity8 or MainActivity9. Speech and whistle depend on the "voz" and "pito" preferences. A
 * bottom banner and an interstitial, shown when leaving through the exit dialog, are loaded in
 * onCreate.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The listeners are anonymous classes created in onCreate that share this activity's fields,
 * including the timer flags.
 */
public class Pause_9 extends AppCompatActivity {

    // Interstitial
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Shown only from the exit dialog's Salir button. It is reloaded after every close.
     */
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It feeds both the initial timer total and the progress-bar
     * divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    // Pausa Button
    private boolean isPaused = false;

    // Left Button
    private boolean isCanceled = false;

    // Add PantallaGif
    private GifImageView gifImageView;

    // Detail
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * ejercicio0Name is spoken only by the left arrow when returning to the previous exercise.
     */
    String ejercicio0Name;

    // Recuperamos tiempo TimeRemaining
    private long timeRemaining = 0;

    // Timer en curso
    private CountDownTimer countDownTimer;

    // BottomBanner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Para que la pantalla quede en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        // Info detail
        ejercicio0Name = getResources().getString(R.string.z13);
        ejercicioName = getResources().getString(R.string.z14);
        ejercicioDesc = getResources().getString(R.string.Desc_z14);
        ejercicioGif = "z14.gif";
        // These four values are sent to the detail screen as extras.
        ejercicioVideo = "mb20Un3wPSY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Add PantallaGif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for the GIF view. A failed read leaves the
        // view without animation and onCreate continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the ejer9 indicator red, keeping the icon's shape through SRC_IN.
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer9);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        // Image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Detail
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown. It stays paused on return until
        // continuar is pressed.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be found before loading, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer below gets 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the countdown drains it.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Initializing the TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int, which is enough for 40 seconds, and then widened to
        // long.
        long i = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM3NoEquip(Pause_9.this);
            }
        });

        // The helper timer gets the total and a 100 ms step. Pausing is detected inside onTick,
        // not by stopping the timer from outside.
        countDownTimer = new CountDownTimer(i, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / 400 maps 40000 ms to 100 and 10000 ms to 25. The
                    // number shown above truncates 9999 ms to "9".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recuperamos timepo
                    timeRemaining = millisUntilFinished;
                } else {
                    //limpia el timer via cancel(), y cuando pulsamos continuar
                    //lanza un nuevo timer con el tiempo que le queda en el timer
                    //cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or cancelled returns here, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String NombreEjercicioSS = ejercicioName;
                    ttsManager.initQueue(NombreEjercicioSS);
                }

                progressBar.setProgress(0);

                // Completes the pause by opening the exercise screen. finishAffinity then also
                // closes the activities below in the task.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);

                // Para que todas las Activity sean sin anumación
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown, then the GIF stops and the countdown is flagged to pause on
                // its next tick.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // ACTION_SEND with a plain-text link, offered through a chooser. The countdown is
                // paused first and needs continuar to restart.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String textToShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume speaks the prompt when "voz" is on, restarts the GIF and clears both
                // flags before building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String NombreRestString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(NombreRestString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any timer still running is cancelled before the new one starts, so only one
                // timer runs at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded tick. Pausing at 15432 ms restarts at 15432 ms,
                // and the bar resumes at 15432 / 400 = 38 because the divisor still comes from
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Recuperamos timepo
                            timeRemaining = millisUntilFinished;
                        } else {
                            //limpia el timer via cancel(), y cuando pulsamos continuar
                            //lanza un nuevo timer con el tiempo que le queda en el timer
                            //cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a resumed timer that is paused again
                        // cannot navigate on finish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            //TTS
                            String NombreEjercicio = ejercicioName;
                            ttsManager.initQueue(NombreEjercicio);
                        }

                        progressBar.setProgress(0);

                        // Both timers lead to the same screen, so a resumed countdown ends exactly
                        // like an uninterrupted one.
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);

                        // Para que todas las Activity sean sin anumación
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF, sets the flag and speaks the pause prompt. The timer cancels itself
        // on its next tick and leaves timeRemaining unchanged.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String NombreEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(NombreEjercicio);
                }
            }
        });

        // Flecha Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops the timer, so it cannot reach onFinish and open
                // MainActivity9 after leaving this screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String NombreRestSS = ejercicio0Name;
                    ttsManager.initQueue(NombreRestSS);
                }

                // Goes back to MainActivity8 and closes only this activity with finish().
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);

                // Para que todas las Activity sean sin anumación
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Flecha Right
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown. Setting both flags keeps the running timer from also
        // opening MainActivity9 from onFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String NombreEjercicio = ejercicioName;
                    ttsManager.initQueue(NombreEjercicio);
                }

                // Same target as the countdown's end, speaking ejercicioName first when "voz" is
                // on.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);

                // Para que todas las Activity sean sin anumación
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Creo elobjeto interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit must be set before the first loadAd in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Reloads after each close, so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Initial load. The interstitial is shown only after the user chooses Salir in the exit
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and after each return to the foreground. It restarts the GIF even
        // when isPaused is still true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden. The countdown is not affected here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. It shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog. Its buttons act on the enclosing
     * activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or an outside touch. As with the cross, that
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class list, shows the interstitial and sets isCanceled so the
                    // paused timer cannot navigate. It then dismisses and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so the countdown resumes only through the
                    // continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request tagged by DEVICE_ID. Both listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // Bottom Banner
    public void onResume() {
        // Forwards the activity's lifecycle to the banner. The null check covers a layout without
        // the banner view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer when the activity is destroyed, so no tick or finish runs
        // afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial
    private void requestNewInterstitial() {
        // Every interstitial request carries the same test-device tag as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
