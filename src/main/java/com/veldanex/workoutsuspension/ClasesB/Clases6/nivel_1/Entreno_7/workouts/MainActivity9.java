/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown drawn as a progress bar and a seconds label, plus a
 * bottom banner ad and an interstitial ad. The button handlers and the timer callbacks share two
 * flags, isPaused and isCanceled: a handler sets them, and the next tick cancels the running
 * timer. timeRemaining lets Continue start a fresh timer from where the old one stopped. When the
 * countdown ends, or the user skips forward or back, optional whistle and spoken cues play, a rest
 * screen is started and this one finishes.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It also scales the raw milliseconds into
     * the progress value.
     */
    private int duration;

    /**
     * Set by every action that pauses or leaves the screen. A tick that sees it true cancels the
     * running timer, and Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user moves to another screen or exits, so a late tick or finish callback
     * neither updates views nor navigates. Continue clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused, and the start value for the timer
     * Continue creates. It stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private InterstitialAd mInterstitialAd;

    // TEST DEVICE ID---------------------------------------------------------------------------------------------------------
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The title, description, GIF file name and video id are passed on to the detail screen.
     * ejercicioNext is appended to the spoken cue when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // SET ORIENTATION PORTRAIT ------------------------------------------------------------------------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before the findViewById calls below, which return null without a content view.
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO BUTTON--------------------------------------------------------------------------------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the countdown halts on its next tick. Closing the
        // info dialog does not resume it; only the Continue button does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(MainActivity9.this);
            }
        });
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";
        ejercicioNext = getResources().getString(R.string.trx_22);

        // Views ejer11 to ejer15 are hidden on this screen.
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

        ImageView fotoEjercicio = findViewById(R.id.image);
        fotoEjercicio.setImageResource(R.drawable.clases_b_06);

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view. If the read
        // throws, the view gets no animation and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can read the exercise values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        // Pauses like the info button, then opens the detail screen with the four extras keyed
        // titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity9.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        // Default preferences hold the voz (spoken cues) and pito (whistle) flags read below. Each
        // check passes true as the default when the flag is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURACION
        duration = Integer.parseInt("35");

        // ANUNCIO INFERIOR---------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned on the previous line, because setUpBottomBanner calls
        // loadAd on it.
        setUpBottomBanner();

        //CONTINUAR BUTTON---------------------------------------------------------------------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after something set isPaused, so a tap while running starts nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                // Cancels the old timer before replacing it, so its callbacks cannot run next to
                // the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved value. For example, a pause at 12400 ms resumes as a
                // 12400 ms countdown that first shows 12 seconds and progress 35.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing by duration*10 gives the percentage of the full length
                            // left. With duration 35 the divisor is 350: 35000 ms gives 100, 17500
                            // gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken resume cue. ttsManager is created later in onCreate, but this handler
                // only uses it after a click.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_voz);
                }
            }
        });

        // PAUSA BUTTON--------------------------------------------------------------------------------------------
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only raises isPaused and speaks. The timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the last unpaused tick.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_voz);
                }
                isPaused = true;
            }
        });

        // DESCANSO BUTTON--------------------------------------------------------------------------------------------
        ImageView buttonLeft = findViewById(R.id.left);
        // Steps back to the Pause_9 rest screen. Both flags are set before finish so no pending
        // callback fires onCountdownFinish and starts a second screen.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name.
                    texto_voz = texto_voz + ejercicioName;
                    ttsManager.initQueue(texto_voz);
                }
                Intent descanso = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(descanso);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // SIGUIENTE BUTTON--------------------------------------------------------------------------------------------
        final ImageView buttonRight = findViewById(R.id.right);
        // Skips ahead to Pause_15, the same screen the finished countdown opens. It announces
        // ejercicioNext.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.pausa);
                    texto_voz = texto_voz + ejercicioNext;
                    ttsManager.initQueue(texto_voz);
                }
                Intent siguiente = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Opens the exit dialog and pauses the countdown and the GIF.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers the app link as plain text through the system share chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // COUNTDOWN
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so it is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        // 35 seconds becomes 35000 ms. The timer ticks every 100 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick while paused or canceled stops this timer instead of updating the views.
                // The label shows whole seconds, so 34999 ms reads as 34.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();

            }

            public void onFinish() {
                // A finish callback after a pause or a move to another screen does nothing, so
                // onCountdownFinish runs only for an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // FUTURO ANUNCIO INTERSTICIAL---------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        if (mInterstitialAd.isLoaded()) {

        }
        // Each time the interstitial is closed, a new one is requested, so another can load for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First interstitial load. It must come after setAdUnitId above.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again. The countdown stays as
        // isPaused left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ACCION AL TERMINAR RUTINA
    private void onCountdownFinish() {
        // Forces the bar empty, because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);

        // The whistle plays when pito is on; the spoken cue naming the next exercise plays when
        // voz is on. The rest screen starts after both, with no transition animation.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto_voz = getResources().getString(R.string.pausa);
            texto_voz = texto_voz + ejercicioNext;
            ttsManager.initQueue(texto_voz);
        }

        Intent descanso = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(descanso);
        overridePendingTransition(0, 0);
        finish();
    }

    // ANUNCIO PEKE
    private void setUpBottomBanner() {

        // Banner request marked with DEVICE_ID as a test device. The listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Null checks keep pause, resume and destroy from failing if the banner view was never
        // found.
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
        // Cancels the timer so no tick touches views or starts a rest screen after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //MUY IMPORTANTE PARA EVITAR MEMORY LEAKS !!!!
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------  ANUNCIO LATERAL
    private void requestNewInterstitial() {

        // Builds a fresh request with the test device each time. It is called from onCreate and
        // after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------- CUADRO DE DIALOGO
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog with no title and a transparent background.
         * setCancelable(true) lets back or an outside tap dismiss it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The close icon only dismisses, so the countdown stays paused until Continue
                    // is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                    // Shows the interstitial after the routine screen is started. isCanceled is
                    // then set, so any late tick or finish callback on this screen does nothing.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Dismissing here leaves isPaused true. Resuming the countdown still takes the
                    // main Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
