/*
 * Runs the rest screen shown before exercise z55: it displays that exercise's title, GIF and a
 * 40-second countdown. When the countdown ends, it plays an optional whistle, speaks the exercise
 * name and replaces the whole task with MainActivity15. The timer, the control buttons and the
 * dialogs coordinate through shared fields. isPaused and isCanceled make a running timer cancel
 * itself at its next tick, and timeRemaining records where it stopped so that Continue can build a
 * new timer from that point. The arrow buttons skip backward to MainActivity9 or forward to
 * MainActivity15 immediately.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Display and navigation data for this screen. ejercicioName is the upcoming exercise, while
     * ejercicio0Name is the one announced when stepping back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before any handler can call initQueue on it.
     */
    private TTSManager ttsManager = null;

    /**
     * Only ejer11 to ejer15 are assigned to these fields; ejer10 is looked up into a local
     * variable instead.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Set by every control that interrupts the countdown, and read by the timer on each tick.
     * Continue is the only place that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through the arrows or the exit dialog. A timer callback that
     * still arrives then does nothing instead of launching the next activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Continue starts the replacement timer with
     * this value.
     */
    private long timeRemaining = 0;

    //ADMOB
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //cuadro dialogo
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the exercise list pauses the countdown. Closing that dialog does not resume it;
        // the user must press Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno13 myDiag = new DialogInfoClases5Nivel1Entreno13(Pause_15.this);
            }
        });

        // z89 names the exercise before this rest, which the left arrow announces. z55 is the one
        // that follows, which is shown, described and announced on finish or on the right arrow.
        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // Hides progress markers 11 to 15 to match the ten-exercise workout; marker 10 is tinted
        // red below.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is loaded once here, and onStart and onStop only start and stop its animation. A
        // missing asset leaves the view empty without stopping the screen.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors the icon's opaque pixels with colorRojo while keeping its shape.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageMain = findViewById(R.id.image);
        imageMain.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        // Final copies are captured by the anonymous listener. The extra keys titulo, desc, gif
        // and video are what DetailActivityClases receives.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and returning from it does not
                // resume the countdown on its own.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });

        //ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, from which both the timer length and the progress formula
        // derive. For 40, the timer runs 40000 ms and progress is the remaining milliseconds
        // divided by 400.
        String duration00 = "40";
        duration = Integer.parseInt(duration00);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as its progress shrinks.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration seconds, passed in milliseconds, with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing or cancelling does not stop the timer directly. The next tick sees the
                // flag and cancels from inside, so timeRemaining keeps the value from the last
                // unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is one hundredth of the total milliseconds, which maps the
                    // remaining time to a percentage. With 40 s, 20000 ms gives 20000 / 400 = 50,
                    // and the start gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers a finish that arrives after a pause or exit but before any tick has
                // cancelled the timer.
                if (isPaused || isCanceled) return;

                // Whistle and voice both play unless the user turned them off, since both
                // preferences default to true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsMessage = ejercicioName;
                    ttsManager.initQueue(ttsMessage);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the next exercise does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. The dialog's own continue button only dismisses
        // it, so the countdown stays paused until Continue is pressed here.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cuadro de dialogo
                DialogCerrarRutina myDiag = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before handing the store link to the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //botón Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsMessage);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see isPaused and cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer explicitly in case its self-cancel on the next tick has
                // not run yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Repeats the first timer's tick logic, still dividing by duration * 10 so
                    // progress continues on the same scale. For example, resuming at 12000 ms
                    // shows 30.
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Mirrors the first timer's finish, so a resumed rest ends exactly as an
                        // uninterrupted one does.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsMessage = ejercicioName;
                            ttsManager.initQueue(ttsMessage);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //botón Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, and Continue
        // resumes from timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsMessage);
                }
            }
        });


        //FLECHA_IZQ
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so neither a pending tick nor onFinish of the running timer
                // can launch MainActivity15 after this activity starts MainActivity9.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsMessage = ejercicio0Name;
                    ttsManager.initQueue(ttsMessage);
                }

                // Unlike onFinish, the arrows call finish(), which closes only this activity and
                // leaves earlier ones in the task.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FLECHA_DERECHA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest immediately, going to the same destination the timer would reach.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsMessage = ejercicioName;
                    ttsManager.initQueue(ttsMessage);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again. This does not touch isPaused, so
     * the countdown stays as it was.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the animation while the screen is hidden, for example behind the detail or share
     * screens.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit confirmation and pauses, just like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina myDiag = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * An inner class, so its buttons can write isCanceled and call finish on the enclosing
         * activity.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run cancelled before finishing, so a pending timer callback cannot
                    // open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starts Clase5Nivel1Entreno13 in place of this screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));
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




    /*--------------------------------------------------------------
    -------------------               ADMOB                -----------------------
    ----------------------------------------------------------------*/
    private void setUpBottomBanner() {

        // Builds the banner request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty; the banner's lifecycle is driven from onResume,
        // onPause and onDestroy.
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
     * Forwards resume and pause to the banner so that it tracks this activity's visibility.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer on destroy so its callbacks cannot fire after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
