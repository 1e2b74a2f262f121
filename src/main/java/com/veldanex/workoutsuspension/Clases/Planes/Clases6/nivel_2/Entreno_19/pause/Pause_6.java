/*
 * Runs a 40-second rest countdown between two exercises of a training plan. It shows the upcoming
 * exercise's name and animated GIF, and opens the next exercise screen when the count reaches
 * zero. Pausing never stops the timer directly: click handlers set the shared isPaused or
 * isCanceled flags, the next tick cancels the timer, and timeRemaining keeps the last ticked value
 * so the play button can build a fresh timer from it. The left and right arrows skip to the
 * previous or next screen, while the close button and the back key open an exit dialog. Banner and
 * interstitial ads are loaded alongside, and the banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Speaks exercise names and the pause and continue cues; it is initialised in onCreate before
     * any click handler can queue text.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it is also the base of the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    /**
     * Set by every handler that should halt the countdown; a running timer notices it on its next
     * tick and cancels itself, and onFinish returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left by a skip or by the exit dialog, so a timer still
     * pending never starts the next exercise on top of that navigation.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; the play button starts its new
     * timer with exactly this amount.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Shown when the user leaves the routine from the exit dialog, and reloaded after each close
     * so a later exit has an ad ready.
     */
    private InterstitialAd mInterstitialAd;

    //ejercicios
    String ejercicioName;
    String ejercicioGif;
    /**
     * Name of the previous exercise, spoken only when the left arrow goes back to it;
     * ejercicioName is the exercise coming next.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Marks one device as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO -->
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, which stays paused until the play button
        // is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(Pause_6.this);
            }
        });

        //DATOS EJERCICIO -->
        final Resources res = getResources();

        //actual
        ejercicio0Name = res.getString(R.string.z43);
        // The texts and asset names of the exercise that follows this rest feed the title, the
        // GIF, the detail screen and the spoken cue at the end.
        ejercicioName = res.getString(R.string.z49);
        ejercicioDesc = res.getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        //NOMBRE EJERCICIO -->
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //var
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //GIF -->
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen shows no
        // animation; the timer is not affected.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //box 2 -->
        ImageView icon = findViewById(R.id.ejer6);
        icon.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        //IMAGENES -->
        ImageView image = findViewById(R.id.image);
        int id = R.drawable.clases_06;
        image.setImageResource(id);

        //INFORMACION -->
        LinearLayout info = findViewById(R.id.info);
        // Opening the exercise details pauses the timer first, so the rest does not run out and
        // jump ahead while the detail screen is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Context context = Pause_6.this;
                // Creating an Intent to launch next screen
                Intent i6 = new Intent(context, DetailActivityClases.class);
                i6.putExtra("titulo", titu);
                i6.putExtra("desc", desc);
                i6.putExtra("gif", gif);
                i6.putExtra("video", video);
                context.startActivity(i6);
            }
        });

        //BANNER -->
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Textview pausa -->
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //PREFERENCIAS -->
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //REUTILIZABLE -->
        duration = Integer.parseInt("40");

        //PROGRESS BAR -->
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so its fill is mirrored as the value falls from
        // full toward zero.
        progressBar.setRotation(180.0f);

        //TEXTVIEW CONTADOR -->
        textView = findViewById(R.id.timer);

        //VOZ -->
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //DURACION TIMER -->
        long milliseconds = duration * 1000;

        // Ticks every 100 ms over duration * 1000 = 40000 ms. Each tick shows whole seconds by
        // truncation, so 39950 ms displays 39. It sets progress to millis / (duration * 10),
        // giving 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway, falling to 0.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick; timeRemaining keeps the
                // previous tick's value, which is where a later resume starts.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches its end after being paused or cancelled does nothing, so a
                // skip or an exit is not followed by a second jump.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name are on by default and off only when the "pito"
                // or "voz" preference is saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //progresbar
                progressBar.setProgress(0);

                //ir a tarea
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen along with the activities below it in the task
                // that share its affinity, so back from the next exercise does not return to this
                // rest.
                finishAffinity();
            }
        };

        countDownTimer.start();

        //boton close -->
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; pausing here keeps the
                // countdown stopped whichever button the user picks.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share -->
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before handing the chooser a plain-text message.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton play -->
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming is only allowed while paused; without this check a second timer would
                // start beside the one already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs for what was left: a pause at 23400 ms resumes with a 23400
                // ms timer, whose first progress value is 23400 / 400 = 58.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself on a paused tick already;
                    // cancelling it again here leaves the new timer as the only one meant to run.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, so progress is still
                // scaled by the full duration and not by the shortened length.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //voz
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //progresbar
                        progressBar.setProgress(0);

                        //ir a tarea
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        //boton pausa -->
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it on its next 100 ms tick and cancels
                // itself, while timeRemaining holds the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //boton izquierda -->
        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer at its next tick and keeps its
                // onFinish from also opening the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the automatic advance, which uses
                // finishAffinity.
                finish();
            }
        });

        //boton derecha -->
        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the pause and goes straight to the next exercise, speaking its
                // name just as the natural end would.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created on the application context and loaded once now; the listener loads another ad
        // each time a shown one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Prepare the Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Request Interstitial Ad
        requestNewInterstitial();

    }

    //INICIAR GIF -->
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again; the countdown is not
        // resumed here and stays paused until play is pressed.
        gifImageView.startAnimation();
    }

    //CERRAR GIF -->
    @Override
    protected void onStop() {
        super.onStop();

        // Only the animation stops here; the countdown flags are left untouched.
        gifImageView.stopAnimation();
    }

    //BACK PRESS -->
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, title-less dialog on a transparent background, all from its
     * constructor, so callers need not keep the instance. Closing or continuing only dismisses it
     * and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // --> BOTON CERRAR
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // --> BOTON SALIR
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    // Exiting closes the activities of this affinity, opens Clase6Nivel2Entreno19
                    // and shows the interstitial. It also sets isCanceled so a pending timer
                    // cannot advance to the next exercise.
                    finishAffinity();

                    Intent i =  new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(i);

                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            // --> BOTON CONTINUAR
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request marked with the test device and loads it into the interstitial; this runs
     * once at creation and again after each closed ad.
     */
    private void requestNewInterstitial() {
        final AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Loads the bottom banner with the same kind of test-device request; the listener's callbacks
     * are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        // Request a banner ad
        final AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);

        // Set the AdListener.
        mBottomBanner.setAdListener(
                new AdListener() {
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
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity's own, and the null checks cover a
            // banner view that findViewById did not find.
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
        // Cancels the timer on destruction so no tick or finish runs against a screen that is
        // gone, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
