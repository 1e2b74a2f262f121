/*
 * Runs one timed exercise screen: the title, an animated GIF read from the app assets, and a
 * 45-second countdown shown as whole seconds and as a progress bar. Whistle and spoken cues are
 * gated by the "pito" and "voz" preferences. Click handlers never stop a timer directly; they set
 * isPaused or isCanceled, and the running timer sees the flag on its next tick and cancels itself,
 * leaving timeRemaining for a later resume. Back leads to Pause_15, closing goes through a confirm
 * dialog, and a finished countdown leaves the screen open on its end text.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps at most one referenced timer in countDownTimer: continue cancels the old one before
 * replacing it, and onDestroy cancels whichever one is current.
 */
public class MainActivity15 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to every ad request in this class through addTestDevice, so a device with this id is
     * served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both as the timer length (duration * 1000 ms) and in the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by info, detail, pause, left, close, share and back; only the continue handler clears
     * it. Timers check it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through left or the dialog's exit, and cleared by continue. Like
     * isPaused, it also makes onFinish skip the end steps.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It is 0 before the first
     * tick and after onCountdownFinish, and continue checks for that.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the pause before the info dialog opens, so the countdown
                // halts within one tick. Only the continue button clears isPaused, so the timer
                // stays stopped until it is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                //Dialog info
                DialogInfoClases4Nivel3Entreno1 dialog = new DialogInfoClases4Nivel3Entreno1(MainActivity15.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //Mostrar el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened or read, the exception is dropped and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {


        }

        // Final copies let the anonymous listener below capture these values and pass them to the
        // detail screen as the extras titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Mostrar la imagen del material requerido
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String s = "45";
        // The fixed string "45" gives a 45-second set, so the first countdown starts at 45000 ms.
        duration = Integer.parseInt(s);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Clicks botones

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Drops the earlier timer so that the old and the new timer do not both write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a new timer from the last remaining time saved by onTick.
                // Continue does nothing while timeRemaining is 0, before any tick or after the end.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and exit stop timers through these flags. A timer ends on its next
                        // tick after a flag is set, at most 100 ms later, and it leaves
                        // timeRemaining at its last value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar value is ms / (45 * 10) = ms / 450. For example, 45000 ms
                            // gives 100, 22500 gives 50 and anything under 450 gives 0. Even after
                            // a resume, the bar stays relative to the full 45 s.
                            final int i2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If a flag is set by the time the timer runs out, the whistle, end text
                        // and voice cue are skipped.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so the cue is spoken unless voice was turned off.
                // ttsManager is created later in onCreate, but clicks only arrive after onCreate
                // returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg1);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg1);
                }
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the timer stops on its next tick, and its onFinish skips the
                // end steps even after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    String text = msg1 + msg2;

                    ttsManager.initQueue(text);

                }
                // Opens Pause_15 and finishes this screen, so back from the pause screen does not
                // return here. The zero transition makes the swap instant.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // No skip-forward button is offered, so after the countdown ends the user leaves only
        // through left or the close dialog.
        right.setVisibility(View.GONE);

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating DialogCerrarRutina shows it immediately. The timer is paused at the
                // same time and stays paused if the dialog's continue is chosen, because that
                // button only dismisses the dialog.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then shares a fixed store link as plain text through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainerapp");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn makes the bar fill and drain from the opposite end to its default direction.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);
        // 45 * 1000 = 45000 ms is computed as an int and widened to long. The timer ticks every
        // 100 ms with the same tick and finish logic as the resume timer above.
        long d = duration * 1000;
        countDownTimer = new CountDownTimer(d, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int i2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested at once, so another ad is
        // loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load when the screen opens, well before the exit dialog
        // can call show().
        requestNewInterstitial();

    } //Fin oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail or share screen. isPaused is not touched, so the countdown still waits
        // for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only after an uninterrupted countdown. It zeroes the bar and timeRemaining so continue
     * has nothing to resume, replaces the seconds with the end text, stops the GIF, then whistles
     * and speaks according to the preferences. The activity itself stays open.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String s1 = getResources().getString(R.string.end);
            ttsManager.initQueue(s1);
        }
    }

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
        // The banner is paused and resumed together with the activity so it does not refresh while
        // hidden.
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
        // Cancels the current timer so it stops calling back into this activity's views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    //Dialog cancelar ejercicio
    private class DialogCerrarRutina {
        /**
         * Builds a title-less, transparent-backed confirm dialog and shows it from the constructor
         * alone, so callers only need new. The close icon and continue button just dismiss it,
         * leaving the exercise paused.
         */
        private DialogCerrarRutina(Context c) {

            final Dialog dialog1 = new Dialog(c);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog1.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    // finishAffinity closes this activity and those below it in the same task, and
                    // then Clase4Nivel3Entreno1 is started. The interstitial is shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
                    mInterstitialAd.show();
                    // Set last here, but isPaused was already true from opening the dialog, so the
                    // timer has stopped either way.
                    isCanceled = true;

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
    }
}
