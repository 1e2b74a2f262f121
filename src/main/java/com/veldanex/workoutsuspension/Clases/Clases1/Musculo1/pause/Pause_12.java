/*
 * Runs a 40-second rest countdown before an exercise, showing the exercise's title, its animated
 * GIF and a shrinking progress bar, then moves on to MainActivity12 when the time runs out.
 * Pausing works through flags: every pause path sets isPaused, the countdown cancels itself on its
 * next tick, and timeRemaining keeps the last shown value so the resume control can start a fresh
 * timer from there. The left and right controls jump to MainActivity11 or MainActivity12 and also
 * set isCanceled. Whistle and spoken cues depend on the "pito" and "voz" preferences, and a bottom
 * banner and an interstitial ad are loaded alongside, the interstitial shown only when leaving
 * through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to every ad request in this class so the Mobile Ads SDK treats the device with this
     * ID as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loaded in onCreate and reloaded each time it is closed; shown only from the exit button of
     * the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds; it is also the divisor for the progress value, so the bar keeps
     * a 100-to-0 scale whatever length is set.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is shown in the title and spoken on finish and by the right control;
     * ejercicio0Name is only spoken by the left control.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * isPaused makes the running timer cancel itself on its next tick and is cleared only by the
     * resume control; isCanceled is set when navigating away, and both are checked in onFinish so
     * a stopped timer never advances the routine.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the resume control restarts the countdown
     * from this value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed identifiers for this screen: the GIF is read from assets, and the video ID is only
        // forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z80);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifinputStream;
        try {
            // The whole GIF is read into a byte array because GifImageView takes bytes; if the
            // asset cannot be opened the view is left without an animation.
            gifinputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifinputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown, and it stays paused after returning
                // until the resume control is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // This local TextView shadows the field and only sets the static label; the field assigned
        // below holds the countdown number.
        TextView textView = (TextView)findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is 40, so millisInFuture becomes 40000 ms, counted down in 100 ms ticks.
        duration = Integer.parseInt(("40"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side.
        progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer or any control can queue a spoken cue.
        ttsManager.init(this);

        long millisInFuture = duration*1000;

        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM1NoEquip(Pause_12.this);
            }
        });

        // The pause mechanism relies on onTick calling cancel() itself rather than on the click
        // handlers stopping the timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100)  {

            public void onTick(long millisUntilFinished) {

                // A pause or cancel takes effect at the next tick, so the display keeps its last
                // value and timeRemaining is not overwritten.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 39950 ms shows as 39.
                    Pause_12.this.textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Example: with 40 s, 30000 ms left gives 30000 / 400 = 75; integer division
                    // makes the bar step down once every 400 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // Guards against a finish arriving after a pause or navigation away, which would
                // otherwise still open MainActivity12.
                if (isPaused || isCanceled) return;

                // Both cues count as on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                        String s = ejercicioName;
                        ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, not only this screen.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickenter) {
                // Opening the dialog pauses the countdown; closing it with either non-exit button
                // leaves it paused.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickenter) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSubBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubBody);
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickenter) {

                // Resume does nothing unless something paused the countdown, which keeps a second
                // timer from starting over one that is still running.
                if (!isPaused) {
                    return;
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the value saved by the last unpaused tick; the old timer is
                // cancelled first in case it has not yet reached the tick that stops it.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            Pause_12.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still uses the full duration as its scale, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Mirrors the first timer's onFinish: the same guard and cues, then
                    // MainActivity12 through finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickenter) {
                gifImageView.stopAnimation();
                // Pausing speaks a cue but does not stop the timer directly; the flag makes it
                // cancel on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s1);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickenter) {
                // Both flags are set so neither a later tick nor a pending onFinish can move on
                // after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                // Goes back to MainActivity11 after speaking ejercicio0Name; only this screen is
                // finished, unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickenter) {

                // Skips to MainActivity12 without waiting for the countdown, speaking the same
                // exercise name the timer would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //inicializar el InterstitialAd

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded(); // para comprobar si ya hays anuncios cargados
        // Each close starts a fresh load so an ad can be ready for the next exit through the
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //preparar un nuevi anuncio cuando se cierre
                requestNewInterstitial();

            }
        });

        //llamar al metodo para solcitar lso nuevos anuncios
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The animation restarts on every start regardless of isPaused, while the countdown itself
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown as the close
        // button does.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a request tagged with DEVICE_ID into the banner; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){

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
        // The banner is paused and resumed together with the activity.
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
        // Cancelling here keeps ticks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // clase para el Dialogo cuando pulsamos el boton Cerrar

    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog in one step, so callers only create
         * the object.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //quitar titulo
            dialog.setCancelable(true); //si el usuario puede salir fuera del cuadro con el touch
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // acceso al cuadro de dialogo para cerarr entrenamiento

            // Looked up on the dialog rather than the activity because these views belong to the
            // dialog's layout.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar); // cargamos boton cerra
            Button buttonSalr = (Button) dialog.findViewById(R.id.buttonSalir); //cargagmos boton salir
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar); //cargamos boton continuar

            // oyentes para los botones

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused remains true, so the resume control must be pressed
                    // to continue.
                    dialog.dismiss();
                }
            });

            buttonSalr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigates to Clase1ActivityMusculo1 and then shows the interstitial before
                    // this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    // Marks the countdown as cancelled so its next tick stops it. The dialog
                    // is then dismissed and this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close button: dismisses and leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            dialog.show(); //mostrar dialogo
        }
    }
}
