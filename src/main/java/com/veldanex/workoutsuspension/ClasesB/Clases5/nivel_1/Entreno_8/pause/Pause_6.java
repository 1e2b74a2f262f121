/*
 * Runs a 35-second countdown screen that shows one exercise's title and looping GIF, then, when
 * the time runs out, plays an optional whistle and spoken name and opens MainActivity6 in a fresh
 * task. Two flags, isPaused and isCanceled, are shared by every button and by the timer callbacks.
 * Pausing does not stop the timer directly; its next tick sees the flag and cancels itself,
 * leaving the last remaining time in timeRemaining. Continue then builds a new timer from that
 * value. Side arrows jump straight to MainActivity5 or MainActivity6, close and back open an exit
 * dialog, and a banner plus an interstitial ad are loaded along the way.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6  extends AppCompatActivity {
    /**
     * Added to every AdRequest built here, so requests from this device are marked as test
     * requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate; both timers also divide by it to scale
     * the progress bar, so it must stay non-zero.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button so a timer that is still pending neither updates the
     * views nor opens MainActivity6 from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a tick saw while running; Continue restarts from this value.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next tick sees isPaused and cancels the countdown while the info dialog is
                // open; only Continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow is used, ejercicioName when the right arrow
        // is used or when the countdown ends.
        ejercicio0Name = this.getResources().getString(R.string.trx_03);
        ejercicioName = this.getResources().getString(R.string.trx_04);
        ejercicioDesc = this.getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; on an IOException the view is left
        // without an image and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // ejer6 is the only one of these icons tinted, with colorRojo through SRC_IN so the tint
        // replaces the drawable's own colours.
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer6.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        // Final copies for the listener below, which passes them to DetailActivityClases as the
        // extras titulo, desc, gif and video.
        final String finalTitulo = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc",finalEjercicioDesc);
                intent.putExtra("gif",finalEjercicioGif);
                intent.putExtra("video",finalEjercicioVideo);
                startActivity(intent);
            }
        });

        // GONE rather than INVISIBLE, so ejer9 through ejer15 take no space in the layout.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from this constant, not from sharedPref, which is only read for the
        // pito and voz switches.
        final String textDuration = "35";
        duration =  Integer.parseInt(textDuration);
        progressBar = findViewById(R.id.progressBar);
        // Turned half a round so the bar drains in the opposite direction as the time falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms, counted down with a tick every 100 ms.
        long millis = duration * 1000L;
        countDownTimer = new CountDownTimer(millis, 100L) {
            // Views are only updated while running; any tick that finds a flag set cancels this
            // timer, which is how pause takes effect within about one tick.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 34999 ms is shown as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration times 10 turns milliseconds into a 0 to 100 scale: with
                    // 35 s the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                // A pause or cancel that landed after the last tick still stops the move to the
                // next screen here.
                if (isPaused || isCanceled) return;
                // Both pito and voz default to true when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                // Clears this whole task, so back from MainActivity6 cannot return to this
                // countdown.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);       // EVENTO DEL BOTON COMPARTIR
        buttonShare.setOnClickListener(new View.OnClickListener() {         // EVENTO DEL BOTON COMPARTIR
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown as well; it stays stopped after the chooser closes
                // until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = findViewById(R.id.continuar);   //EVENTO BUTTON // CONTINUAR UANNDO APRETE PAUSA
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause, so it never starts a second timer alongside a
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = Pause_6.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the new timer run even if an exit flag had been
                // set.
                isCanceled = false;
                // Resumes from the last value a tick stored; for example, pausing at 12400 ms
                // restarts a 12400 ms countdown.
                long millis = timeRemaining; // Use the stored value
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millis, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration rather than the resumed length,
                            // so the bar carries on from where it stopped instead of jumping back
                            // to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Same end-of-countdown steps as the first timer, guarded by the same
                        // flags.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);            //EVENTO BUTTON // PAUSA
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the countdown itself is cancelled by its own next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = Pause_6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the pending timer neither ticks nor
                // finishes into MainActivity6 after MainActivity5 is opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = Pause_6.this.ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the end of the countdown, this uses finish(), so only this screen is
                // closed and the rest of the back stack is kept.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String textToSpeak= Pause_6.this.ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded once here and again after each close, so the exit button has an ad ready to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());  // Prepare the Interstitial Ad
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {     // Prepare an Interstitial Ad Listener
            public void onAdClosed() {
                // Loads the next ad as soon as the shown one is closed.
                requestNewInterstitial();                                               // Call this method to load new ad once the earlier one is closed
            }
        });
        requestNewInterstitial();                                       // Call this method to load the first interstitial
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; isPaused is left as it was,
        // so a paused countdown stays stopped until Continue.
        gifImageView.startAnimation();
    }

    // Method to stop the Gif

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);                                       // EVENTO DEL BOTON ATRAS
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; the caller keeps no reference
     * to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {       // CUADRO DE DIALOGO            // CUADRO DE DIALOGO
            // custom dialog cerrar
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog without resuming; the
            // countdown stays paused until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);                    // BOTON PARA CANCELAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {                        // BOTON PARA CANCELAR
                @Override
                public void onClick(View v) {
                    dialog.dismiss();                                                           // BOTON PARA CANCELAR
                }
            });                                                                                 // BOTON PARA CANCELAR
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonSalir.setOnClickListener(new View.OnClickListener() {                         // BOTON SALIR
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task, starts Clase5Nivel1Entreno8 and shows the interstitial;
                    // isCanceled keeps the stopped timer from finishing into MainActivity6.
                    finishAffinity();                                                           // BOTON SALIR
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class)); // BOTON SALIR
                    mInterstitialAd.show();
                    isCanceled = true;                                                           // BOTON SALIR
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {                     // BOTON CONTINUAR
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown is resumed by the screen's own
                    // Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Loads the bottom banner once; its listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    public void onResume() {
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
        // Cancelling here keeps a running timer from calling back into a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a request marked with DEVICE_ID and starts loading into the shared interstitial.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
