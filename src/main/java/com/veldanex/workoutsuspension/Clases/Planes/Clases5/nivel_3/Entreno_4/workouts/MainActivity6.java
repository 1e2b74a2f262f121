/*
 * Runs one timed exercise step of a workout. It shows the exercise's GIF and title, counts 20
 * seconds down on a progress bar and a text timer, and then opens the Pause_7 screen. Every button
 * shares two flags, isPaused and isCanceled, which the running CountDownTimer checks on each 100
 * ms tick so it can cancel itself. timeRemaining keeps the last ticked value, so Continue can
 * build a new timer that picks up where the old one stopped. The left, right and exit paths set
 * isCanceled before leaving, so a stale timer cannot also reach onCountdownFinish. Voice and
 * whistle cues follow the "voz" and "pito" preferences, and a banner and an interstitial ad load
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built here, the banner's and each interstitial
     * reload.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data is set once in onCreate. The info row reads title, description, GIF asset name
     * and video value, and the next exercise's title is spoken on skip-forward and at the end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. The tick code divides by duration * 10, so the bar starts at
     * 100 for any duration: 20 * 1000 / (20 * 10) = 100.
     */
    private int duration;

    /**
     * Set by pause, info, share, close, back, left and right; a ticking timer that sees it cancels
     * itself, and only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the paths that leave this screen, so a timer that has not ticked since then
     * still skips onFinish; Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Copied from each live tick and used by Continue as the new timer's length; for example,
     * pausing at 12350 ms gives a 12350 ms timer that shows 12 and progress 12350 / 200 = 61.
     */
    private long timeRemaining = 0;

    /**
     * Builds the whole screen in one pass: exercise data and views first, then the button
     * listeners, then the timer views and text-to-speech, and the first countdown last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView InfoButton = (ImageView) findViewById(R.id.buttonInfoClases);

        InfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the GIF and the countdown, and nothing resumes them
                // on its own, so the user presses Continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies of the fields so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView2 = (ImageView) findViewById(R.id.ejer6);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string is fixed, so duration is always 20 here and the first timer lasts 20 * 1000 =
        // 20000 ms.
        duration = Integer.parseInt("20");

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton continuar
        final ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A paused timer has usually cancelled itself on its next tick, but cancelling
                // here also covers one that has not ticked since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the first timer: with duration 20 this is
                            // millisUntilFinished / 200, so 15000 ms gives 75.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned later in onCreate, but click listeners only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String Continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Continue);
                }
            }
        });

        // Boton pausa
        final ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the live timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pausa);
                }
                isPaused = true;
            }
        });

        // Boton izquierda
        final ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set before leaving, so the running timer stops on its next tick.
                // Otherwise it would fire onFinish after this screen has already moved to Pause_6.
                isPaused = true;
                isCanceled = true;
                // The cue joins the pausa string with the current exercise name, while the right
                // button names the next exercise instead.
                if (sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.pausa);
                    String Name = ejercicioName;
                    ttsManager.initQueue(Pausa + Name);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // The screens switch with no animation, and finish() drops this one so Back does
                // not return to a stale countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton derecha
        final ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip-forward button goes to the same Pause_7 screen as a normal finish. It
                // cancels the timer first so onFinish cannot start a second Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pausa = getResources().getString(R.string.pausa);
                    String Name = ejercicioNext;
                    ttsManager.initQueue(Pausa + Name);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton cerrar
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown pauses. Only its Salir button leaves the
                // screen; its other two buttons just dismiss it and leave the countdown paused.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The timer views are found before the first CountDownTimer starts below, because its
        // onTick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown runs 20000 ms with a tick every 100 ms; each tick shows whole
        // seconds (19999 ms shows 19) and progress millisUntilFinished / 200.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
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

            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last tick still reaches onFinish, so the
                // flags are checked again here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded now and reloaded each time it closes, so the exit dialog's
        // Salir button can show one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Only the GIF follows onStart and onStop; the countdown is not paused by these callbacks and
     * keeps ticking while the screen is hidden.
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

    /**
     * Back does not call super, so it never leaves directly; it opens the same exit dialog as the
     * close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the exit dialog at once, and callers do not keep
     * the object. As an inner class it reaches finish() and mInterstitialAd.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses the dialog the same way the Cerrar and Continuar
            // buttons do, leaving the screen paused.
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
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class);
                    startActivity(i);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * This runs when a countdown ends. It whistles and speaks the next exercise if those
     * preferences allow, then moves to Pause_7 and finishes this screen. The "pito" and "voz"
     * preferences are both treated as on when they are missing.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // The spoken text is the pausa string followed directly by the next exercise title,
            // with no separator added here.
            String Continue = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(Continue + nextExercise);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds one request marking DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    /**
     * The banner is resumed and paused with the activity; the countdown is not touched by these
     * two callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancelling here keeps a timer that is still running from calling onCountdownFinish and
     * opening Pause_7 after this screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Each call loads a new request into the same interstitial object, both at startup and after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
