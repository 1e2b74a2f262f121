/*
 * Runs one timed exercise screen in a workout routine. It shows the exercise's animated GIF from
 * assets, counts down 40 seconds with a seconds label and a progress bar, then moves on to
 * Pause_14. The Continue and Pause buttons and the timer callbacks share isPaused, isCanceled and
 * timeRemaining, so a paused timer can be replaced by a new one that starts from the saved time.
 * The previous and next arrows, the close dialog and the natural end of the countdown each leave
 * the screen, announcing by voice and whistle when the "voz" and "pito" preferences allow. A
 * bottom banner and an interstitial ad are loaded as well, and the interstitial reloads after
 * every close.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Set once in onCreate. The name is the title and is spoken when going back, ejercicioNext is
     * spoken when moving forward, and the GIF file name and video id go to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick and finish callback. isPaused stops counting but can be resumed,
     * while isCanceled marks that the screen is leaving, so no timer may navigate again.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran while not paused. It is the starting length of
     * the timer that Continue builds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds. It sets the total countdown (duration*1000 ms) and scales the
     * progress bar (duration*10 ms per percent).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself, so the countdown stops within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity13.this);
            }
        });

        //información ejercicio
        ejercicioName=getResources().getString(R.string.trx_01);
        ejercicioDesc=getResources().getString(R.string.trx_01);
        ejercicioGif="trx_01.gif";
        ejercicioVideo="S8EtXsz4uhk";
        ejercicioNext=getResources().getString(R.string.trx_01);

        //Clase imagen
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_07);

        //Nombre ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the GIF view stays empty,
        // while the timer and buttons keep working.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Enviar datos a la vista detalle
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Material ejercicio
        ImageView equipo = (ImageView) findViewById(R.id.ejer13);
        equipo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoDetalle = (LinearLayout) findViewById(R.id.info);
        infoDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the detail screen opens; on return the user must
                // press Continue to resume it.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Every preference read here falls back to true, so voice and whistle are on until a
        // setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingTime = timeRemaining, countDown = 100;
                if (countDownTimer != null) {
                    // The previous timer is cancelled before the field is overwritten, so at most
                    // one timer object is kept for onDestroy to cancel.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, countDown) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar runs from 100 down to 0: with duration 40, 20000 ms left
                            // gives 20000 / 400 = 50, and the label shows 20000 / 1000 = 20.
                            int progressBarStatus = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarStatus);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here, leaving timeRemaining
                            // at the last counted value so Continue can pick up from it.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Leaving by a button sets isCanceled, so a late finish cannot start
                        // Pause_14 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume announcement is queued only when the "voz" preference is on, and it
                // defaults to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Pause does not cancel the timer directly; the tick callback sees this flag and
                // stops the count.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both flags are set before finish() so any tick or finish callback still pending
                // does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto1 + texto2);
                }
                // The back arrow goes to Pause_13, and the forward arrow and the countdown's end
                // go to Pause_14. No transition animation is played and this screen is finished.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto1 + texto2);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed afterwards.
                MainActivity13.DialogCerrarRutina alert = new MainActivity13.DialogCerrarRutina(MainActivity13.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is created after the listeners are attached, but clicks can only
        // arrive once onCreate has returned, so ttsManager is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40000 ms, ticking every 100 ms from the moment onCreate runs.
        final long intDuration=(duration*1000);
        countDownTimer = new CountDownTimer(intDuration, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressBarStatus = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarStatus);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reaching the end while paused or cancelled does nothing; otherwise the screen
                // hands off to the next pause.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so the next show() has a
        // fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { //Request sent only when interstitial is closed
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // close dialog.
        MainActivity13.DialogCerrarRutina alert = new MainActivity13.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a finish callback that saw neither flag set. It zeroes the bar, plays the
     * whistle if "pito" is on and speaks the next exercise if "voz" is on, then replaces this
     * screen with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto1 + texto2);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        MainActivity13.this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request marks DEVICE_ID as a test device. The listener only passes the events to
     * the base class.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        //we listen to the state of the banner like this
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * Test device id used for both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity's lifecycle.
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
        // The countdown is cancelled on destroy so its callbacks do not touch views or start
        // activities after the screen is gone.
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
        // Loading starts here and completes asynchronously; show() in the close dialog displays an
        // ad only if one has loaded by then.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A confirm-exit dialog that is built and shown entirely in its constructor. The X and
     * Continue buttons only dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the dialog layout's own shape show without the default
            // window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button close = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, then the class list for this level is started, the
                    // interstitial is shown, and isCanceled keeps the timer from navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
