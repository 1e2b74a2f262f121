/*
 * Runs a 65-second rest countdown before an exercise. The screen shows the exercise title, an
 * animated GIF from assets, a seconds label, a progress bar, a banner ad and an interstitial ad.
 * onCreate builds the screen and starts a CountDownTimer. Its onTick updates the label and bar and
 * records timeRemaining. Its onFinish plays whistle and voice cues, depending on the "pito" and
 * "voz" preferences, then opens MainActivity2 and clears the task. The isPaused and isCanceled
 * flags are shared by every handler: most buttons set isPaused so the running timer cancels itself
 * on its next tick, continue rebuilds a timer from timeRemaining, and left or right jump to
 * MainActivity1 or MainActivity2 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * True while the countdown should stand still. Any onTick that sees it cancels its own timer,
     * and onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set once the user leaves through left, right or the exit dialog, so a late tick or finish
     * from the old timer cannot start another activity.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last millisecond count reported by onTick. Continue restarts from it, so a resume loses at
     * most one tick interval (100 ms) of the pause.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when going back to MainActivity1; ejercicioName is shown as the
     * title and spoken when moving on to MainActivity2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button that leaves or covers the countdown stops the GIF and sets isPaused;
                // the timer then cancels itself on its next tick instead of being cancelled here.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(Pause_2.this);
            }
        });

        Resources resources = this.getResources();
        ejercicio0Name = resources.getString(R.string.trx_01);
        ejercicioName = resources.getString(R.string.trx_01);
        ejercicioDesc = resources.getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole into a byte array for GifImageView. If the asset cannot be opened,
        // the exception is swallowed and the screen runs with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finaljDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise's title, description, GIF asset name and video id to the
                // detail screen under the keys it reads.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finaljDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound switches: "pito" for the whistle and "voz"
        // for spoken cues. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. It feeds both the timer length (65 × 1000 = 65000 ms) and the
        // progress scaling in onTick.
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it visually drains in the opposite direction
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The voice engine is initialised here, once, before any handler below queues speech
        // through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        // The timer ticks every 100 ms. The label shows whole seconds by integer division, so
        // 64999 ms reads "64".
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // duration × 10 = 650, so 65000 ms gives progress 100, 32500 ms gives 50 and
                    // values under 650 ms give 0. The bar runs 100 to 0 in step with the timer.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Guarda el tiempo que le queda por contar
                } else {
                    cancel(); // Detiene el contador
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or exit must not fire cues or
                // navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise that comes next, as MainActivity2 opens.
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity2 does not return to this countdown. overridePendingTransition(0, 0)
                // removes the switch animation.
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not used
                // further.
                Pause_2.DialogCerrarRutina cuadro = new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after something set isPaused. Otherwise the original timer is
                // still counting.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its first onTick
                // checks them and would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                // Cancels any previous timer before the field is replaced, so a timer that has not
                // yet reached its next tick cannot keep running alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer, but sized to timeRemaining. For
                // example, a pause at 40300 ms gives a new 40300 ms timer that shows "40" and
                // progress 62 (40300 / 650).
                timer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // Guarda el tiempo que le queda por contar
                        } else {
                            cancel(); // Detiene el contador
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a later pause or exit also stops this
                        // one from navigating.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and announces it. The timer stops itself on its next
                // tick, at most 100 ms later, keeping the last timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer cancels on its next tick and any
                // pending onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                // Goes back to the previous exercise, speaking its name first. Plain finish()
                // leaves the rest of the back stack in place.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the remaining rest and opens the next exercise at once, with the same flag
                // handling as the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is only shown from the exit dialog. Its listener loads a fresh ad each
        // time one is closed, so the next exit has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // se prepara un nuevo anuncio después de haber sido cerrado
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //carga el anuncio
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible. The countdown is governed separately by
        // isPaused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the countdown and asks through the exit dialog,
        // the same as the close button.
        Pause_2.DialogCerrarRutina cuadro = new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor. Only the exit button
     * ends the routine; the close icon, continue button and outside taps just dismiss it and leave
     * the countdown paused.
     */
    private class DialogCerrarRutina {
        //Muestra el cuadro de dialogo de cerrar rutina
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            // Cancelable, so a tap outside or back dismisses the dialog the same way as the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                // Clears this task, opens the class overview, shows
                                                // the interstitial and marks the countdown
                                                // cancelled, so a pending onFinish cannot open
                                                // MainActivity2 afterwards.
                                                finishAffinity();
                                                startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                                                mInterstitialAd.show();
                                                isCanceled = true;
                                            }
                                        }
            );
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with the test-device request. Its listener callbacks are empty, so
     * load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(adRequest.build());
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
        // The null checks let the banner's resume, pause and destroy be skipped safely if the
        // lifecycle calls arrive while mBottomBanner is unset.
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
        // Cancels the live timer when the activity is destroyed, so it cannot tick into views that
        // are gone or start MainActivity2 afterwards.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Inicializa un nuevo Anuncio
    private void requestNewInterstitial() {
        // Builds a new request each time, because the listener calls this after every closed ad to
        // load the next one.
        AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);
        mInterstitialAd.loadAd(adRequest.build());

    }

}
