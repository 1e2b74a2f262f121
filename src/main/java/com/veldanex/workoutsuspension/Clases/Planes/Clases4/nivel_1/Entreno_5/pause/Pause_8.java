/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and
 * looping GIF, then opens MainActivity8 when time runs out. Every button handler and both timer
 * callbacks share two flags, isPaused and isCanceled. The handlers only set these flags, and the
 * running timer checks them on its next tick and cancels itself. Continue builds a new timer from
 * timeRemaining, which the last tick stored. The left and right icons jump straight to
 * MainActivity7 or MainActivity8. The close dialog can leave the routine and show an interstitial
 * ad, which is reloaded after each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Initialised in onCreate and used for every spoken cue: pause, continue, the exercise name at
     * the end and the left/right jumps.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by the continue icon;
     * while it is true, the timer callbacks do nothing but cancel.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, or Salir in the close dialog), so a
     * late timer callback cannot start another screen.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick. It stays 0 until the first tick runs, which happens
     * within about 100 ms of the start.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Rest length in seconds, also used as the divisor for the progress percentage.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locking portrait stops a rotation from recreating the activity, which would rerun
        // onCreate and restart the countdown at the full 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the animation and raises the pause flag before handing off to the info
                // dialog class; the countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno5 dialogInfo = new DialogInfoClases4Nivel1Entreno5(Pause_8.this);
            }
        });

        // ejercicio0Name is only spoken by the left icon, while ejercicioName is the title, the
        // end-of-rest announcement and the right icon's announcement.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF asset into memory. If it can't be read, the exception is dropped
            // and the rest screen carries on with no animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageF = (ImageView) findViewById(R.id.image);
        imageF.setImageResource(R.drawable.clases_04);

        // The anonymous detail listener reads these final locals, so the extras carry the values
        // set just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout textoDetalle = (LinearLayout) findViewById(R.id.info);
        textoDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown; it stays paused after returning
                // until the continue icon is tapped.
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa;
        textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds; millisInFuture below becomes 60 × 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned upside down so the bar visibly drains in the opposite direction as the percentage
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must run before any initQueue call below, since every announcement goes through this
        // manager.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // Ticks every 100 ms, which bounds how late a pause or exit is noticed.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // This timer stops itself on the next tick, up to 100 ms later, once pause, close,
                // info, share or the left/right buttons set a flag. timeRemaining then holds the
                // last value seen before the stop.
                if (isPaused || isCanceled) {
                    cancel(); // para cancelar
                } else {
                    // Integer division floors the seconds, so 59950 ms shows as "59" and the last
                    // second shows as "0".
                    textView.setText("" + millisUntilFinished / 1000);

                    // Scales to a percentage: millis / (duration × 10) equals millis × 100 /
                    // (duration × 1000), so 30000 / 600 = 50.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Y se guarda el valor en la variable timeremaining para ver si continuamos
                    // en milisegundos.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Returns without advancing if a flag is set, so a pause or exit raised near the
                // end doesn't still open the next exercise.
                if (isPaused || isCanceled) return;
                // Si pito esta encendido:
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // No transition animation. finishAffinity closes this activity and those below it
                // in the task, so Back from the next exercise doesn't return here.
                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(myIntent);
                Pause_8.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView imageCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the flag set here stops
                // the countdown while it is open.
                DialogCerrarRutina dialogoCerrarIntent = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageCompartir = (ImageView) findViewById(R.id.buttonShare);
        imageCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only meaningful after a pause, because timeRemaining is only frozen once the old
                // timer has cancelled itself.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the pause came before the first tick, tiempo is 0, so the new timer finishes
                // almost at once and the workout advances.
                long tiempo = timeRemaining;

                // Cancels the old timer, which usually has already stopped itself, so it can never
                // fire again alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel(); // zum Abbrechen
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Still divides by the original duration, so the bar resumes at the
                            // same percentage where it stopped, for example 20000 ms gives 33.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            // Y se guarda el valor en la variable timeremaining para ver si continuamos en milisegundos.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        // start another activity.
                        Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(myIntent);
                        Pause_8.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer stops on its next tick, and
                // timeRemaining keeps that last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView imageIzquierda = (ImageView) findViewById(R.id.left);
        imageIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised so any tick or finish still pending from the timer does
                // nothing while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String previo = ejercicio0Name;
                    ttsManager.initQueue(previo);
                }

                Intent myIntent = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(myIntent);
                Pause_8.this.overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task stay on the back stack.
                finish();
            }
        });

        ImageView imageDerecha = (ImageView) findViewById(R.id.right);
        imageDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(myIntent);
                Pause_8.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded once here and reloaded after every close, so a fresh ad is ready when Salir calls
        // show.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Queues the next ad as soon as the current one is dismissed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground; the countdown is unaffected and
        // stays paused or running as before.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the same dialog as the close
        // icon.
        DialogCerrarRutina dialogoCerrarIntent = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Marks the given device as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //prueba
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background and resumes it in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so its callbacks don't run against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //prueba
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Each instance builds, wires and shows its dialog in the constructor, so creating one is the
     * whole use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the X icon does, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ImagenCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ImagenCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this activity and those below it in the task, opens the workout's
                    // overview screen, then shows the interstitial over it.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));

                    mInterstitialAd.show();
                    // Set last, but the countdown already stopped when the dialog opened, because
                    // isPaused was raised then.
                    isCanceled = true;
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps isPaused true, so the countdown only resumes through the
                    // continue icon.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
