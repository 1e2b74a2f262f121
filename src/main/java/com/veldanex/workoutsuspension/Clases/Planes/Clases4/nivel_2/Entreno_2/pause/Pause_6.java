/*
 * Runs a 50-second rest countdown between exercises, showing the name and looping GIF of the
 * exercise that follows, and then opens MainActivity6. onCreate wires everything: a CountDownTimer
 * updates the seconds text, the progress bar and timeRemaining every 100 ms. The isPaused and
 * isCanceled flags are shared by every click handler and make the running timer cancel itself on
 * its next tick. Resuming builds a new timer from timeRemaining, so pause and resume work only
 * through those fields. The arrows, the exit dialog and the finish path each leave by an Intent,
 * with whistle and speech cues switched by the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue in this class goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Spoken only when the left arrow goes back to MainActivity5; it is never shown on this
     * screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also scales the progress value in each onTick, so the bar stays
     * proportional if this changes.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Passed to both AdRequest builders in this class, for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that interrupts the countdown and checked on each tick and in onFinish;
     * only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button so that a timer still running stops at its next tick
     * and its onFinish skips navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so a screen rotation doesn't recreate the activity and start the
        // countdown again from 50 s.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause before opening the info dialog; the timer
                // cancels itself on its next tick and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno2 showInfo = new DialogInfoClases4Nivel2Entreno2(Pause_6.this);
            }
        });

        //Define variable element
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset name read below through getAssets(); it is also sent to DetailActivityClases as
        // the "gif" extra.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";


        //Elemento gifImageView image
        final TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for GifImageView; if it can't be opened the
        // exception is swallowed and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        //Change icon
        ImageView icon = findViewById(R.id.ejer6);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter( ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //INFO
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        // Final copies so that the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before leaving, so the countdown can't run out and navigate while the
                // detail screen is open; coming back doesn't resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gifFile);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        //Icons visibility GONE. Default values + icons(ejer)
        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);
        // Hides the icons from ejer11 to ejer15.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //Codigo Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //Default values. Time
        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length, parsed from a string: "50" gives duration 50 and 50,000 ms below.
        String timeString = "50"; // duration = 50
        duration = Integer.parseInt(timeString);


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager= new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long: 50 * 1000 = 50,000 ms.
        long milliSeconds = duration * 1000;
        // Ticks every 100 ms; the same body is repeated in the timer built by the continue button.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49,950 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500 here, so 50,000 ms gives 100, 25,000 ms gives 50 and
                    // values near the end give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause or cancel stops this timer; the time left was
                    // already saved in timeRemaining by the tick before it.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a pause or navigation that came after the last tick from still moving on
                // to the next exercise.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so Back from MainActivity6 doesn't return to this rest screen.
                finishAffinity();

            }
        }.start();

        //CERRAR RUTINA
        final ImageView imageCerrar = findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Opens the exit confirmation and pauses; closing the dialog without exiting
                    // leaves the countdown paused until continue is tapped.
                    DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_6.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        //SHARE
        final ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // create the send intent
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the timer runs can't start a second timer
                // beside it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String text = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copies the saved time before the new timer starts; that timer's own ticks then
                // keep timeRemaining current for the next pause.
                final long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is created on each resume. The paused one is cancelled first, so only
                // one timer updates the screen at a time.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: progress is based on the full
                            // duration, not on the resumed length, so the bar carries on from
                            // where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard and the same finish steps as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        Pause_6.this.startActivity(intent);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //IMAGEVIEW PAUSA DEL TIMER
        final ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer cancels itself at its next tick, at most
                // 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String text = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //NAVIGATION
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the current timer cancels on its next tick and its
                // onFinish never navigates after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                Pause_6.this.startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Anuncio INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Each time the ad is closed another is requested, so a later show has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, made in onCreate so an ad may be ready before the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF even while the countdown is paused, for example after coming back from
        // the detail screen; the timer itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back doesn't leave directly: it asks for confirmation and pauses the countdown like the
        // close button does.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a transparent, cancelable dialog with the layout's close, exit and continue
     * buttons; the constructor shows it right away, so creating the object is the whole call.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the activity's continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this screen and those below it with the same affinity, then opens the
                    // workout's overview screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Set after the dialog buttons are handled, so a tick still pending on the
                    // paused timer cancels it.
                    isCanceled = true;

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only dismisses, like the close icon; it doesn't restart the timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    /**
     * Loads the bottom banner with a request built with the same DEVICE_ID; its listener callbacks
     * take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Null checks guard the banner lifecycle calls.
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
        // Cancels the current timer, whether the first one or the one made on resume, so no
        // callback runs on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Perform loading of Ad.
    private void requestNewInterstitial() {
        // Builds a fresh request for each load, called once from onCreate and again after each
        // close of the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
