/*
 * Runs a 60-second rest countdown before the workout screen MainActivity6, with an exercise gif, a
 * title, a progress bar and a bottom banner ad. onCreate builds the views and starts a
 * CountDownTimer. Its ticks write the remaining seconds, the progress value and timeRemaining;
 * when it finishes it whistles, speaks the exercise name and opens MainActivity6. Buttons reach
 * the timer only through isPaused and isCanceled, which ticks react to by cancelling; only the
 * play button builds a fresh timer from timeRemaining. The arrows jump to MainActivity5 or
 * MainActivity6, and the nested close dialog can leave for Clase7ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Rest length in seconds, set once in onCreate to 60. It sets the first timer's length (60 ×
     * 1000 = 60000 ms) and scales the progress value on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. While it is true, ticks cancel their timer and
     * onFinish does nothing; only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving this screen by an arrow or the dialog's exit button, so a timer still
     * running never navigates afterwards; play clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Texts and asset names for the exercise; ejercicio0Name is what the left arrow speaks before
     * returning to MainActivity5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Milliseconds left at the last running tick, and the length of the timer the play button
     * creates. Starts at 0 and is only written inside onTick.
     */
    private long timeRemaining = 0;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Stops the gif and the countdown before showing the info dialog; the countdown stays
        // stopped after the dialog until play is pressed.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_6.this);
            }
        });


        // All three texts come from the same trx_01 string resource; the gif asset name and video
        // id are later passed on to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes =null;
        // Reads the whole gif asset into memory and hands the bytes to the view. If the asset
        // can't be opened or read, the IOException is dropped and the screen carries on without an
        // animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer6 indicator with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colours.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opens DetailActivityClases with the title, description, gif asset name and video id as
        // extras. The countdown is paused first, so on return it stays stopped until play is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailsIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                detailsIntent.putExtra("titulo", titu);
                detailsIntent.putExtra("desc", des);
                detailsIntent.putExtra("gif", g);
                detailsIntent.putExtra("video", v);
                startActivity(detailsIntent);
            }
        });

        // banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Preferences
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds; sharedPref is read only for the pito and voz
        // switches.
        String duration_str = "60";
        duration = Integer.parseInt(duration_str);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // One speaker, shared by onFinish and every button that speaks a cue.
        ttsManager.init(Pause_6.this);


        // Counts 60000 ms with 100 passed as the tick interval; the long cast makes the
        // multiplication happen in long arithmetic.
        timer = new CountDownTimer(((long)duration)*1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: at 59950 ms left this reads 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600 for a 60-second rest, so 60000 ms gives 100, 30000 ms
                    // gives 50, and the value falls to 0 at the end. duration must be above zero
                    // or this divides by zero.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that sees either flag stops this timer for good; a resumed countdown
                    // always comes from a new timer built by the play button.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that ends after a pause or a navigation must not open MainActivity6 on
                // top of whatever is now showing.
                if (isPaused || isCanceled) return;
                // Both cues play unless the pito or voz preference is stored as false; each
                // defaults to true when absent.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }

                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back from MainActivity6 does not return here.
                finishAffinity();
            }
        };

        timer.start();

        // OnClick Listeners

        final ImageView buttonClose = findViewById(R.id.buttonClose);

        // The dialog decides whether to leave; closing it without leaving keeps the countdown
        // stopped until play is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page address as plain text through a system chooser; the
                // countdown is paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while the countdown runs does nothing, so no second timer is started and
                // no cue is spoken.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (timer != null) {
                    timer.cancel();
                }
                // Starts a new timer for whatever was left when the pause took effect. Any earlier
                // timer is cancelled just above, so only this one runs.
                timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration rather than by timeRemaining, so a
                            // resumed bar carries on from its level: 30000 ms left still gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String word = ejercicioName;
                            ttsManager.initQueue(word);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                timer.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gif stops at once; timeRemaining keeps the value from the last tick, which
                // is where play resumes from.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
            }
        });

        // Goes back to the previous exercise. isCanceled stops the running timer, so its onFinish
        // never opens MainActivity6 over the new screen.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String word = ejercicio0Name;
                    ttsManager.initQueue(word);
                }
                // finish() rather than finishAffinity, so only this rest screen closes before
                // MainActivity5 shows.
                Intent mainIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens MainActivity6 straight away; isCanceled keeps the old
                // timer from opening it a second time.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String word = ejercicioName;
                    ttsManager.initQueue(word);
                }
                Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts here. isPaused is left as it is, so a countdown stopped by
        // info or share stays stopped after returning.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the same close dialog as the X button and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(adRequestBuilder.build());
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // AdView's resume, pause and destroy follow the activity lifecycle, so the banner's work
        // is tied to this screen being in front.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it does not tick or finish after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the X and continuar
            // buttons; none of these clears isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView dialogButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button dialogButtonOK = dialog.findViewById(R.id.buttonSalir);
            final Button dialogButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the timer cannot open MainActivity6
                    // after the choice to exit to Clase7ActivityNivel_2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase7ActivityNivel_2.class));

                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });



            dialog.show();
        }
    }
}
