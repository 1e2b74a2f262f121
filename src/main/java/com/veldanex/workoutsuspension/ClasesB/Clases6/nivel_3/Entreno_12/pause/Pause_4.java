/*
 * Runs a fixed 55-second rest that shows the upcoming exercise. When the countdown reaches zero it
 * may whistle and speak the exercise name, depending on the "pito" and "voz" preferences, and then
 * opens MainActivity4. The first timer, any timer that replaces it and every button share the
 * isPaused, isCanceled and timeRemaining fields. Buttons only set the flags; the running timer
 * sees them on its next tick and cancels itself, and onFinish checks them again before moving on.
 * Continue builds a fresh timer from timeRemaining, the arrows jump to MainActivity3 or
 * MainActivity4, and the close dialog returns to Clase6Nivel3Entreno12.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before MainActivity4. It counts down a fixed rest, shows the next exercise's
 * GIF and name, and moves on automatically when the count reaches zero.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Bottom ad view, resumed, paused and destroyed in step with the activity lifecycle below.
     */
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Set by every button that leaves or covers the rest screen. While it is true the timer
     * cancels itself at its next tick, and only the continue icon clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button, which all leave the screen. Like isPaused it
     * stops the timer and keeps onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, starting at 0. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;


    /**
     * Data for the exercise this rest leads into. The description, GIF asset name and video id are
     * only passed on to DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private ProgressBar progressBar;
    /**
     * Rest length in whole seconds, used both for the timer's total and as the progress divisor.
     */
    private int duration;

    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the class info dialog pauses the countdown, and it stays stopped after the
        // dialog closes until the continue icon is pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno12(Pause_4.this);
            }
        });


        // ejercicio0Name is what the back arrow announces. ejercicioName is announced on going
        // forward to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // File name looked up in the app's assets folder when the GIF is loaded below.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView textViewTitu = findViewById(R.id.titulo);
        textViewTitu.setText(ejercicioName);

        //Cargar gifImage
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory and handed over as bytes. If the asset cannot be
        // opened the exception is swallowed: the view stays empty and the rest carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the exercise-step icon with the red colour resource to mark the current step.
        ImageView imageView3 = findViewById(R.id.ejer4);
        imageView3.setImageResource(R.drawable.ic_ejercicios);
        imageView3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView bild = findViewById(R.id.image);
        bild.setImageResource(R.drawable.clases_b_06);


        // Copied into final locals because the anonymous click listener below can only capture
        // final or effectively final variables.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen pauses the rest so the countdown does not finish behind it. On
        // return it is still paused.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed here as text and parsed, giving duration = 55.
        String delay = "55";
        duration = Integer.parseInt(delay);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn from the opposite side as it empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Initialised before the timer starts so that voice prompts queued by onFinish and the
        // buttons have an engine to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 55 * 1000L gives a total of 55000 ms, with 100 passed as the tick interval.
        long duration2 = duration * 1000L;
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {

                // Acts on a flag set by any button: the timer cancels itself, and the text and bar
                // keep their last values.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Shows whole seconds, truncated, so 54999 ms displays as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    // duration * 10 = 550, so 55000 ms gives 100 and 27500 ms gives 50. The bar
                    // runs from full down toward 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);

                    // Saved on each unpaused tick so the continue icon can resume from here.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Checked again because a flag set after the last tick would otherwise still let
                // the screen advance.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so whistle and voice stay on unless the user
                // has switched them off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                //The 0,0 means no animation.
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one with the same
                // affinity, so going back from MainActivity4 does not return to this rest screen.
                // The back and next arrows use finish() instead.
                finishAffinity();
            }
        }.start();



        // Opens the confirm-close dialog and pauses. Choosing continue in that dialog does not
        // restart the count.
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Pauses the rest and offers a plain-text link to the app through the system chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Share App
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second timer is never started
                // alongside the live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled and replaced.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement repeats the first timer's tick and finish logic but counts only
                // the saved remainder. Percentages are still divided by the full duration, so
                // resuming with 27500 ms left puts the bar at 50.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        //The 0,0 means no animation.
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });



        // Stops the GIF and sets the flag. The timer notices at its next tick and cancels, keeping
        // timeRemaining for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer before leaving, so its onFinish
                // cannot later start MainActivity4 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                //The 0,0 means no animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Skips the rest and goes straight to MainActivity4. Both flags are set first so the
        // running timer stops instead of opening it a second time.
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                //The 0,0 means no animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }



    /**
     * GIF playback follows visibility: it starts in onStart and stops in onStop, whatever the
     * countdown flags say.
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
     * The hardware back key does not leave directly. It asks through the close dialog and pauses
     * the rest in the meantime.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the confirm-close dialog inside its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {

            final Dialog d = new Dialog(mContext);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon, and the
            // rest stays paused.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marked cancelled before finishing so any timer still running stops instead
                    // of opening MainActivity4 after leaving.
                    isCanceled = true;
                    d.dismiss();
                    // finish only schedules this activity to close, so the startActivity call
                    // after it still launches the class screen from here.
                    Pause_4.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });


            // Only dismisses the dialog. isPaused stays set, so the rest resumes only through the
            // continue icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    d.dismiss();

                }
            });

            d.show();

        }
    }



    /**
     * Passed to addTestDevice so that requests from that device are served as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Only the timer held in countDownTimer is cancelled. Continue always stores its replacement
     * in that field, so this is the live one.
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








}
