/*
 * Runs one 35-second exercise step of the routine. It shows the exercise title and GIF, counts
 * down with a seconds label and a progress bar, and at zero plays an optional whistle, optionally
 * announces the next exercise and replaces itself with Pause_15. The click handlers and both
 * countdown callbacks share isPaused, isCanceled and timeRemaining. Controls only set the flags,
 * and the timer cancels itself on the tick that sees them. Resuming builds a new timer from
 * timeRemaining, while leaving for Pause_9, Pause_15 or the overview screen sets isCanceled first
 * so the countdown cannot navigate again.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Main activity for individual class and its individual workouts
 */

public class MainActivity9 extends AppCompatActivity {

    /**
     * Drawn mirrored by the rotation set in onCreate; each tick sets it to a 0 to 100 share of the
     * full duration.
     */
    private ProgressBar progressBar;
    /**
     * Seconds per step; it sets both the countdown length and the progress divisor.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Raised by info, detail, pause, share, close and back; the timer reads it on every tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Holds only the newest countdown; continue cancels it before replacing it, and onDestroy
     * cancels it.
     */
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left; it also blocks onFinish, so a countdown that ends late
     * cannot start another pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick, used as the length of the timer that continue
     * creates; it is 0 until a tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * ejercicioNext is the name spoken when moving forward, and ejercicioName is spoken when going
     * back.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicioNext;

    //----------AdMob-----------------------
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //--------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so turning the device does not rotate the layout during the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Covering the screen with the info dialog pauses the step; the countdown stops at
                // its next tick and resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(MainActivity9.this);
            }
        });

        // Name and description come from string resources; the GIF is an asset file and the video
        // value is only forwarded to the detail screen.
        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = this.getResources().getString(R.string.z64);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is dropped and the GIF view stays empty
        // while everything else keeps working.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /** VENTANA EXTRA - DESCRIPCIÓN DEL EJERCICIO **/

        final String titulo2 = ejercicioName;
        // Final locals fixed to the values above, captured by the detail listener.
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Sets the image of the ejer9 view on this step's screen.
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the step and sends the exercise under the
                // extras titulo, desc, gif and video.
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        (findViewById(R.id.ejer11)).setVisibility(View.GONE);
        (findViewById(R.id.ejer12)).setVisibility(View.GONE);
        (findViewById(R.id.ejer13)).setVisibility(View.GONE);
        (findViewById(R.id.ejer14)).setVisibility(View.GONE);
        (findViewById(R.id.ejer15)).setVisibility(View.GONE);

        //-------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 35: 35 * 1000 = 35000 ms for the timer, and a progress divisor of 35 * 10 =
        // 350.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue works only from a paused state, so tapping it during a live countdown
                // never creates a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may still be waiting for its next tick to notice the pause, so it
                // is cancelled explicitly before a new one takes over.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 21000 ms left gives 21000 / 350 = 60, and 350 ms left gives
                            // 1; integer division floors the result.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);

                            // Each tick saves its value so a later pause can resume from the last
                            // shown time.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ending while paused or cancelled does nothing; only an uninterrupted
                        // countdown advances.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The resume phrase is spoken only when the "voz" preference is on; its default is
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    final String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; setting isPaused lets the next tick cancel it
                // and keeps timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
                isPaused = true;
            }
        });

        /** BOTON PAUSA IZQUIERDA **/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so neither a pending tick nor onFinish can
                // act after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String title = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name, not the next one.
                    String completeTitle = title + ejercicioName;
                    ttsManager.initQueue(completeTitle);
                }

                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** BOTON PAUSA DERECHA **/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ordering as the left button, but this leads to Pause_15 and announces the
                // next exercise, as the natural end of the countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String title = getResources().getString(R.string.pausa);
                    String completeTitle = title + ejercicioNext;
                    ttsManager.initQueue(completeTitle);
                }
                // Passing 0 and 0 to overridePendingTransition swaps screens with no animation,
                // and finish removes this step from the back stack.
                Intent i = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** BOTON CERRAR RUTINA **/
        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself on construction and does not block; pausing right
                // after stops the countdown at its next tick.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the chooser; the step stays
                // paused on return until continue is pressed.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String default_text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(Intent.EXTRA_TEXT, default_text);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Bar and label are bound here, before the first timer starts below, because every tick
        // writes to them.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the listeners; they call it only when clicked, after onCreate has
        // returned.
        ttsManager.init(this);

        long timeInMilliseconds = duration * 1000; //1000 because its seconds

        // First countdown: 35000 ms with a 100 ms interval, following the same pause and cancel
        // rules as the one built by continue.
        timer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the step is paused; the
        // timer is left alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // CERRAR RUTINA BOTON ATRAS
    @Override
    public void onBackPressed() {
        // Back is replaced by the exit dialog, and the step is paused rather than left.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Se ejecuta cuando acaba el entrenamiento //
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value.
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on; its default is true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String title = getResources().getString(R.string.pausa);
            String completeTitle = title + ejercicioNext;
            ttsManager.initQueue(completeTitle);
        }

        // Same destination and transition as the right button, so finishing and skipping end the
        // same way.
        Intent i = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Method for setting up the banner for the bottom of the activity, loading a test ad
     */
    private void setUpBottomBanner() {
        final AdView bannerView = mBottomBanner;
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading starts before the listener is attached; both callbacks are empty, so ad events
        // do not affect the workout.
        bannerView.loadAd(adRequest);

        bannerView.setAdListener(new AdListener() {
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
        // Forwards the activity's resume to the banner; the null check covers a call before
        // onCreate has bound it.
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
     * Method to clean up the AdView
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the newest countdown from calling onCountdownFinish or touching
        // views after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Clase DialogCerrarRutina //
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses it, which, like close and continue, leaves the
            // step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button yes = (Button) dialog.findViewById(R.id.buttonSalir);
            Button no = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so a countdown ending now cannot open
                    // Pause_15.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task that share its affinity,
                    // then opens the routine's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
