/*
 * Shows a 50-second rest before the next exercise of this routine, with its title and gif. When
 * the count reaches its end it calls the whistle and ttsManager per the "pito" and "voz"
 * preferences and moves on to MainActivity3. State is shared through isPaused, isCanceled and
 * timeRemaining: buttons only set the flags, the running CountDownTimer checks them on each tick
 * and cancels itself, and "continuar" builds a replacement timer from timeRemaining. Arrows jump
 * to MainActivity2 or MainActivity3. Close and back open a leave dialog that can return to
 * Clase2ActivityNivel_2 and show an interstitial ad, which is loaded at start and reloaded after
 * each close.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.DialogInfoClases2Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is handed to ttsManager only when the left arrow returns to MainActivity2;
     * the other four fields describe the upcoming exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * isPaused is set by every button that interrupts the screen and cleared only by "continuar".
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled marks that the screen is being left; it makes onFinish return early even if a
     * timer is still alive.
     */
    private boolean isCanceled = false;
    /**
     * Last unpaused remaining time in ms; 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Loaded in onCreate and reloaded after each close; shown only from the leave dialog's exit
     * button.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice for both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases3 = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the count; nothing resets isPaused on return, so the user
        // must press "continuar" to resume.
        buttonInfoClases3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases2Nivel2 dialog = new DialogInfoClases2Nivel2(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_15);

// ---------------------------------------------------- Info ------------------------------------- //

        // titulo
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo3 = findViewById(R.id.titulo);
        titulo3.setText(ejercicioName);

        // image
        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        // If the asset cannot be read the exception is swallowed, the gif view stays empty and the
        // countdown runs anyway.
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN replaces the icon's colour with red while keeping its shape; ejer3 is the tinted
        // indicator here and ejer11 to ejer15 are hidden below.
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer3.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // ir a info
        final String titulo = ejercicioName;
        // Final locals let the anonymous listener capture the values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives these four extras under the keys titulo, desc, gif
                // and video; the count stays paused while it is open.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // --------------------------------------- PAUSA ----------------------------------------- //

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds by this literal; sharedPref is used only for the "pito" and "voz"
        // switches, which default to true.
        String durationString = "50";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn turned around as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // 50 * 1000 = 50000 ms with 100 as the tick argument; the field holds the value returned
        // by start(), which "continuar" and onDestroy later cancel.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, info and navigation only set the flags, and the timer cancels
                // itself on its next tick, within about 100 ms. timeRemaining then keeps the last
                // unpaused value so that "continuar" can resume from it.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 30250 ms shows 30.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor duration*10 = 500 turns milliseconds into 0..100: 50000 gives
                    // 100 and 30250 gives 60.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that ran down after a pause or a jump must not advance the routine.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // MainActivity3 is started first, then finishAffinity clears this screen and the
                // activities beneath it with the same affinity, so back from MainActivity3 does
                // not return here.
                finishAffinity();
            }

        }.start();

        // --------------------------------- Controls ------------------------------------------- //

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, and the object itself is not kept;
                // the count is held paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store page link as plain text through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can resume.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may still be alive if it has not ticked since the pause; with the
                // flags cleared just above it would keep running, so it is cancelled before the
                // replacement starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but scales progress with the full duration, so
                // resuming at 20000 ms puts the bar at 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the gif and flags the pause; the timer ends itself at its next tick,
                // and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before leaving so the running timer stops itself. Otherwise
                // its onFinish would still fire later and open MainActivity3 on top of
                // MainActivity2.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // finish() here leaves the activities beneath this one in place, unlike the
                // finishAffinity used when the count ends.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown first, so that onFinish does not open MainActivity3 a second
                // time after this jump.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // ------------------------------------ ad semi ------------------------------------------ //

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Requested once below and again after each close, so a loaded ad can be ready when the
        // exit button calls show().
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after the ad is closed so that a later show has a fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * The gif follows the screen's visibility through onStart and onStop; the countdown flags are
     * not touched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; it pauses the count
        // and opens the leave dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the banner request with DEVICE_ID as a test device; both callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mBottomBanner.loadAd( request );
        mBottomBanner.setAdListener( new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }
        } );
    }

    /**
     * The banner follows the activity lifecycle through resume, pause and destroy.
     */
    @Override public void onResume() {
        super.onResume();
        if ( mBottomBanner != null )
            mBottomBanner.resume();
    }

    @Override public void onPause() {
        super.onPause();
        if ( mBottomBanner != null )
            mBottomBanner.pause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer countDownTimer currently refers to, the initial one or a resumed
        // one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if ( mBottomBanner != null )
            mBottomBanner.destroy();
    }

    /**
     * Each call builds a fresh request; it is used once at start and again from onAdClosed.
     */
    private void requestNewInterstitial() {
        final AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mInterstitialAd.loadAd( interstitialRequest );
    }

    // ----------------------------------------------------------------------------------- //

    private class DialogCerrarRutina {
        /**
         * The close icon and the dialog's continue button only dismiss it and leave isPaused set,
         * so the count stays stopped until the screen's own "continuar" is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is a fully transparent background, so only the layout's own shape
            // shows.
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
                    // Closes this pause and the activities below it with the same affinity before
                    // Clase2ActivityNivel_2 starts, so back from there does not return into the
                    // routine.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_2.class);
                    startActivity(intent);

                    // mostrar Ad semi
                    mInterstitialAd.show();

                    // Marks the countdown as cancelled so a timer still running cannot open
                    // MainActivity3 after the user has left for the class screen.
                    isCanceled = true;
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
