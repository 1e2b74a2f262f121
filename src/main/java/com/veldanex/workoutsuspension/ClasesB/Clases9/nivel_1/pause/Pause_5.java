/*
 * Runs a 35-second countdown screen and opens MainActivity5 when the time runs out. onCreate fills
 * the layout with an exercise title, an asset GIF, indicator dots and a banner ad, starts a
 * CountDownTimer whose ticks update a seconds label and a progress bar, and wires buttons to
 * pause, resume, skip back or forward, share, or quit. All of these share two flags, isPaused and
 * isCanceled, which every tick and finish callback checks. timeRemaining carries the remaining
 * milliseconds from a stopped timer into the new one built on resume. Voice and whistle cues
 * follow the "voz" and "pito" boolean preferences, which default to on when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single activity that holds the countdown state in fields so the click handlers and the timer
 * callbacks, all anonymous inner classes, can read and change it.
 */
public class Pause_5 extends AppCompatActivity {

    //Clase5
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //SharedPrefs
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also serves as the progress divisor, so changing it rescales
     * both the timer and the bar.
     */
    private int duration;

    //Sonido
    private TTSManager ttsManager = null;

    //Boolean pausa
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on every resume, so code that cancels the timer must read this
     * field at the time it runs rather than keep an old reference.
     */
    private CountDownTimer countDownTimer;

    //Boolean cerrar o nextExercise
    private boolean isCanceled = false;

    //Timer time
    private long timeRemaining = 0;

    /**
     * Banner ad view; null checks in the lifecycle methods guard against it never being found.
     */
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Buton Info
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before the info dialog is built, so the next tick
        // cancels the countdown while the user reads.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9Nivel1 dialog = new DialogInfoClases9Nivel1(Pause_5.this);
            }
        });

        //Content
        ejercicio0Name = getResources().getString(R.string.trx_01);

        // Title and description both come from the same string resource as ejercicio0Name.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);

        // Asset file name read below for the GIF; the same value is passed on to the detail screen
        // as the "gif" extra.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF sobre el circulo
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole asset into memory because GifImageView takes raw bytes; on an
        // IOException the view simply stays empty and the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {}

        //Dots
        ImageView dot5 = (ImageView)findViewById(R.id.ejer5);
        dot5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo, highlighting the ejer5
        // indicator.
        dot5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Other
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        //Info Text
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout infoArea = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown first, then opens DetailActivityClases with
        // the keys "titulo", "desc", "gif" and "video", which that screen is expected to read.
        infoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        //Ejercicios
        ImageView ejercicioTresPuntosUno = (ImageView) findViewById(R.id.ejer9);
        ImageView ejercicioTresPuntosDos = (ImageView) findViewById(R.id.ejer10);
        ImageView ejercicioTresPuntosTres = (ImageView) findViewById(R.id.ejer11);
        ImageView ejercicioTresPuntosCuatro = (ImageView) findViewById(R.id.ejer12);
        ImageView ejerciciotRestPuntosCinco = (ImageView) findViewById(R.id.ejer13);
        ImageView ejercicioTresPuntosSeis = (ImageView) findViewById(R.id.ejer14);
        ImageView ejercicioTresPuntosSiete = (ImageView) findViewById(R.id.ejer15);

        // Indicators ejer9 to ejer15 are hidden on this screen.
        ejercicioTresPuntosUno.setVisibility(View.GONE);
        ejercicioTresPuntosDos.setVisibility(View.GONE);
        ejercicioTresPuntosTres.setVisibility(View.GONE);
        ejercicioTresPuntosCuatro.setVisibility(View.GONE);
        ejerciciotRestPuntosCinco.setVisibility(View.GONE);
        ejercicioTresPuntosSeis.setVisibility(View.GONE);
        ejercicioTresPuntosSiete.setVisibility(View.GONE);

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Text Arriba
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //SharedPrefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds; sharedPref is not consulted for the length, only for the sound
        // toggles.
        duration = Integer.parseInt("35");

        //Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills.
        progressBar.setRotation(180);

        //TextView Dentro del circulo
        textView = (TextView) findViewById(R.id.timer);

        //Sonido
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time is duration * 1000 ms (35000) with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly: the first tick that sees isPaused or
                // isCanceled cancels it, and timeRemaining keeps the value from the last tick that
                // ran.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Divides by duration * 10 (350), which maps the full span onto 0 to 100:
                    // 35000 ms gives 100, 17500 ms gives 50, 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante cada vez que el temporizador se actualiza
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a timer that ends after a pause, skip or quit, so navigation
                // happens only once and only from a running countdown.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textString = ejercicioName;
                    ttsManager.initQueue(textString);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below MainActivity5, unlike
                // the skip buttons, which close only this screen.
                finishAffinity();
            }
        }.start();


        //Cerrar o terminar rutina
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        // Opens the quit dialog and pauses; choosing to stay does not resume, so the user must
        // press the play button afterwards.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser, after pausing so
                // the countdown does not advance in the background.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Play
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by building a fresh timer, since a cancelled one is not
        // restarted here.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps when not paused, which prevents a second timer from running
                // alongside the first.
                if (!isPaused) return;

                String textString;
                if (sharedPref.getBoolean("voz", true)) {
                    textString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer before replacing the field so at most one countdown
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Still divides by the full duration, not the remaining time, so the
                            // bar continues from where it stopped: resuming at 20000 ms shows 57.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante cada vez que el temporizador se actualiza
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textString = ejercicioName;
                            ttsManager.initQueue(textString);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer cancels itself on its next tick, at most
        // about 100 ms later.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String textString;
                if (sharedPref.getBoolean("voz", true)) {
                    textString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textString);
                }
            }
        });

        //Left button Skip
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel the timer and any late onFinish
                // return early before this activity is replaced.
                isPaused = true;
                isCanceled = true;

                String textString;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name because this button goes back to MainActivity4.
                    textString = ejercicio0Name;
                    ttsManager.initQueue(textString);
                }

                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right button Skip
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity5, announcing
        // ejercicioName, as the natural finish does.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                String textString;
                if (sharedPref.getBoolean("voz", true)) {
                    textString = ejercicioName;
                    ttsManager.initQueue(textString);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible; the countdown flags are not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden; the timer is not touched.
        gifImageView.stopAnimation();
    }

    //Cerrar o terminar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the stopped timer from navigating later; this activity
                    // finishes and Clase9ActivityNivel_1 is opened in its place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: back shows the quit dialog and pauses instead of
        // leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ADS
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the ad request; the listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        //Banner Action Listener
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
        // Forwards the activity lifecycle to the AdView so the banner pauses and resumes with the
        // screen.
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
        // Cancels the countdown that is current at the time of destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
