/*
 * Runs a 35-second countdown screen between the workout screens MainActivity4 and MainActivity5,
 * showing the exercise name, its animated GIF and a draining progress bar, then moving on to
 * MainActivity5 when time runs out. The isPaused and isCanceled flags are shared by every control
 * and by the CountDownTimer: each tick cancels the timer once either flag is set, and the continue
 * button builds a new timer from the last recorded timeRemaining. The info, details, close, share
 * and pause controls all stop the GIF and set isPaused. The left and right controls set both flags
 * and jump straight to MainActivity4 or MainActivity5. A whistle and text-to-speech announcements
 * follow the "pito" and "voz" preferences, which default to enabled.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    // timer text data
    private int duration;
    // progress bar data
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, refreshed on every tick of whichever timer is currently
     * running.
     */
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the running timer only notices it on its
     * next tick, so the halt takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still running cancels
     * itself and its onFinish does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button starts its replacement
     * timer from this value, so a resume picks up where the last tick left off.
     */
    private long timeRemaining = 0;
    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer15,ejer8,ejer9;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //buttondialog
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing here clears isPaused, so after the info dialog the countdown
                        // stays halted until the continue control is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases5Nivel2Entreno7 dialog = new DialogInfoClases5Nivel2Entreno7(Pause_5.this);
                    }
                }
        );
//ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_03);
        // ejercicioName labels the title, fills the detail screen and is spoken on finish or on
        // right; ejercicio0Name is spoken only when going back through left.
        ejercicioName = getResources().getString(R.string.trx_18);
        // The description reads the same string resource as the name, so the detail screen
        // receives identical title and desc extras.
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
// ocultar ejercicios sobrantes
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The layout has slots up to ejer15; slots 11 to 15 are hidden and take no space.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //set gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream streamGif = null;
        // The GIF is read fully into memory from assets; on an IOException the view is left
        // without an animation and the countdown still runs normally.
        try {
            streamGif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //colorear imagen
        ImageView imgEjercicio = (ImageView) findViewById(R.id.ejer5);
        imgEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha but replaces its colours with the red
        // colour.
        imgEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //detalles
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout clickInf = (LinearLayout) findViewById(R.id.info);
        clickInf.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The four values go to DetailActivityClases as extras keyed titulo, desc,
                        // gif and video, and the countdown stays halted while that screen is open.
                        Intent intent = new Intent(Pause_5.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", g);
                        intent.putExtra("video", v);
                        startActivity(intent);
                    }
                }
        );

        //PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Set text data
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Load values from sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set timer duration
        duration = Integer.parseInt("35");

        // Assign progress bar data
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        // Assign textview
        textView = (TextView) findViewById(R.id.timer);

        // Init text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // 35 s becomes 35,000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Halting works by cancelling from inside the tick, so a paused timer is discarded
                // rather than suspended, and resuming needs a new one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
// millis to seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress falls from 100 to 0: duration * 10 is 350, so 35,000 / 350 = 100
                    // and 17,500 / 350 = 50.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guard so a paused or cancelled countdown never plays the whistle or navigates,
                // even if finish is reported.
                if (isPaused || isCanceled) return;

                // Check if pito is enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Check if voz is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();


//CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the exit dialog and halts the countdown; the dialog's own close
                        // and continue buttons leave isPaused set.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

//SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // The countdown stays halted while the share chooser is open and until
                        // continue is pressed.
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );

//CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored unless paused, so pressing continue during a running countdown
                        // never starts a second timer.
                        if (!isPaused) return;
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(sn_weiter);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // The value is captured before the new timer starts, because its ticks
                        // overwrite timeRemaining.
                        final long timeRemaining2 = timeRemaining;
                        if (countDownTimer != null) {
                            // The old timer is cancelled before its reference is replaced, so at
                            // most one timer here drives the view.
                            countDownTimer.cancel();
                        }
                        // Resuming with 20,300 ms saved starts a 20,300 ms timer, so the text
                        // shows 20 and the bar resumes at 58.
                        countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
// millis to seconds
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Scaling by the original duration keeps the bar continuous
                                    // across resumes: 20,300 / 350 = 58, not a fresh 100.
                                    int i = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(i);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;

                                // Same finish path as the first timer: whistle, voice, empty bar,
                                // then MainActivity5 with the task's earlier activities finished.
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                // Check if voz is enabled
                                if (sharedPref.getBoolean("voz", true)) {
                                    String name = ejercicioName;
                                    ttsManager.initQueue(name);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );

//PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Pausing does not touch the timer directly; the next tick sees isPaused
                        // and cancels it, leaving timeRemaining at that tick's last value.
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sn_pause);
                        }
                    }
                }
        );

//LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set before leaving, so the running timer cancels on its
                        // next tick and cannot also start MainActivity5.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_neun = ejercicio0Name;
                            ttsManager.initQueue(sn_neun);
                        }
                        Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Only this activity is finished here, unlike the countdown's own finish,
                        // which uses finishAffinity.
                        finish();
                    }
                }
        );

//RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips the remaining wait and goes straight to MainActivity5, announcing
                        // the same name the finished countdown would.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, even while isPaused keeps the timer halted, such
        // as on return from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is no longer visible; the timer itself is not
        // cancelled here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and halts the countdown instead of leaving the screen
        // directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is all a
         * caller does. Its close and continue buttons only dismiss it, leaving the countdown
         * halted.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCanceled makes any live timer cancel on its next tick and its
                            // finish do nothing. The screen is finished and the routine screen
                            // Clase5Nivel2Entreno7 is opened.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                            Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class);
                            startActivity(intent);
                        }
                    }
            );
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before the banner loads
        // it; the listener's callbacks do nothing.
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
        // The banner is resumed and paused together with the activity, and each call is skipped if
        // it is null.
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
        // Cancelling the timer on destroy stops ticks and the finish navigation after the activity
        // is gone; the banner is then destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
