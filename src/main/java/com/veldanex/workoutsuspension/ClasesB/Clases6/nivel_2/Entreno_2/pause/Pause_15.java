/*
 * Runs a 50-second get-ready countdown before the workout screen MainActivity15, showing the
 * upcoming exercise's title and GIF while a progress bar and seconds label count down. A single
 * CountDownTimer held in a field drives the display. The pause, info, share and close controls
 * only set isPaused, and the running timer cancels itself on its next tick after saving
 * timeRemaining. The continue button then builds a fresh timer from timeRemaining. A timer that
 * finishes unpaused can whistle and speak the exercise name, then opens MainActivity15 and
 * finishes this task's activities; the arrow buttons jump straight to MainActivity9 or
 * MainActivity15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It also sets the progress divisor, duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Text-to-speech helper, created and initialized in onCreate before any speech is queued.
     */
    private TTSManager ttsManager = null;

    /**
     * Every control that interrupts the countdown sets this flag. Both timers check it on each
     * tick and in onFinish, so setting it alone stops the countdown at the next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving, through an arrow or the exit dialog, so a timer still
     * running never opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which the continue button restarts from. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * These strings are filled in onCreate. The name, description, GIF asset and video id describe
     * the upcoming exercise; ejercicio0Name is spoken by the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Banner ad view; onResume, onPause and onDestroy forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquea Rotacion de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opens the shared exercise list dialog and pauses the countdown. Closing that dialog
        // leaves isPaused true, so the user resumes with the continue button.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(Pause_15.this);
            }
        });

        // Name of the previous exercise (trx_07), spoken when the left arrow opens MainActivity9.
        ejercicio0Name = getResources().getString(R.string.trx_07);

        // The name and the description both come from trx_08, the same key the info dialog uses
        // for its last row.
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Position marker: the tenth indicator is tinted red with SRC_IN, which replaces the
        // icon's colors with the tint but keeps its shape.
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies that the anonymous info listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Tapping the info area pauses the countdown and opens the detail screen with the extras
        // titulo, desc, gif and video.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Indicators 11 to 15 are set to GONE, so they take up no space in the row.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences supply the pito and voz switches, which gate the whistle and the
        // spoken text. Each is read with default true, so both are on until false is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 50, so millisInFuture below is 50 * 1000 = 50000.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and then widened to long, so it stays correct only
        // while that product fits in an int.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 37250 ms left, the label shows 37 (integer division) and the
                // progress is 37250 / 500 = 74. The bar therefore runs from 100 at the start down
                // to 0.
                if (!isPaused && !isCanceled) {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled flag stops this timer from inside its own callback;
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends just as the user pauses or leaves must not open the workout
                // screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nomEjer = ejercicioName;
                    ttsManager.initQueue(nomEjer);
                }

                progressBar.setProgress(0);
                // finishAffinity, unlike finish, also closes the activities below this one in the
                // task that share its affinity, so pressing back in MainActivity15 does not return
                // here.
                Intent clase = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Its Salir button leaves for
                // Clase6Nivel2Entreno2; its other two buttons only dismiss, so the countdown stays
                // paused.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share intent carrying the app's store link, sent through a chooser so
                // the user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause; taps while the countdown is running are
                // ignored.
                if (!isPaused) return;

                //efectos sonoros continuar rutina on/off
                if (sharedPref.getBoolean("voz", true)) {
                    String myText5 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText5);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, because otherwise the new timer would cancel itself
                // on its first tick.
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                long countDownInterval = 100;

                // The old timer is canceled before it is replaced, so two timers can never both
                // drive the bar and both open MainActivity15.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but the progress divisor still uses the
                // full duration, so the bar resumes where it stopped: 25000 ms left gives 50.
                countDownTimer = new CountDownTimer(millisUntilFinished, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nomEjer = ejercicioName;
                            ttsManager.initQueue(nomEjer);
                        }

                        progressBar.setProgress(0);
                        // Same ending as the first timer's onFinish; keep the two in step when
                        // changing either.
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag so the running timer cancels itself on its next
                // tick, then speaks the pause string if voz is on.
                gifImageView.stopAnimation();
                isPaused = true;

                //efectos sonoros pausa rutina on/off
                if (sharedPref.getBoolean("voz", true)) {
                    String myText5 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText5);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set to stop the countdown and block onFinish, so leaving does not
                // also trigger the automatic move to MainActivity15.
                isPaused = true;
                isCanceled = true;

                //efectos sonoros on/off
                if (sharedPref.getBoolean("voz", true)) {
                    String myText5 = ejercicio0Name;
                    ttsManager.initQueue(myText5);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen closes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //efectos sonoros on/off
                if (sharedPref.getBoolean("voz", true)) {
                    String myText5 = ejercicioName;
                    ttsManager.initQueue(myText5);
                }

                // The right arrow opens the same workout screen the countdown would, speaking the
                // upcoming exercise's name first.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Exit confirmation dialog, shown from its constructor. It uses the outer activity's
     * isCanceled flag, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that no timer callback can open MainActivity15
                    // after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });
            // This button only closes the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, such as after returning from the
        // detail screen or the share chooser. Whether the countdown runs still depends on
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves the screen directly; it opens the exit
        // dialog and pauses instead.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Sets up and loads the bottom banner ad.
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener is attached after loadAd and its callbacks are empty, so load results have
        // no effect on the screen.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity.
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
        // Canceling the timer here stops its callbacks from touching views or opening screens
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
