/*
 * Runs one timed suspension-training exercise: it shows the exercise title and animated GIF and
 * counts down 40 seconds with a text timer and a progress bar. The flags isPaused and isCanceled
 * are shared by the button handlers, the countdown callbacks and the close dialog. They decide
 * whether a tick keeps counting or cancels the timer, and whether reaching zero moves on. When the
 * countdown ends, or the user taps next, the app goes to Pause_7; tapping previous goes to
 * Pause_6. A banner ad loads at the bottom and follows the activity's resume, pause and destroy
 * calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each resume builds a fresh CountDownTimer from the remaining time, because a cancelled timer is
 * never restarted.
 */
public class MainActivity6 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that stops the exercise: info, pause, close, share, back, previous and
     * next. Only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Replaced on each resume; onDestroy cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving through previous, next or exit, so a tick still queued cannot
     * call onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;       // Timer
    private ProgressBar progressBar;
    private TextView textView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Identifier passed to the ad request so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next timer tick cancel the
                // countdown. Time does not run while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);

        // Hides exercise slots 11 to 15 in the shared layout; slots 8 to 10 are left as the layout
        // defines them.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_05);

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        /** Carga el gif */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView takes raw bytes. If the
            // asset cannot be read, the screen goes on without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the anonymous info listener captures when it builds the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej6 = (ImageView) findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen is opened without finishing this one. On return, onStart
                // restarts the GIF, but the countdown stays stopped until continue is pressed.
                isPaused = true;
                Intent inte = new Intent(MainActivity6.this, DetailActivityClases.class);
                inte.putExtra("titulo", titulo);
                inte.putExtra("desc", desc);
                inte.putExtra("gif", gif);
                inte.putExtra("video", video);
                startActivity(inte);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It sets both the starting time (40 × 1000 = 40000 ms) and
        // the progress divisor.
        duration = Integer.parseInt("40");

        /** Carga la publicidad */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /** Botón para continuar el ejercicio */
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the exercise is paused, so a second countdown cannot start while
                // one is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                /** Reanuda el temporizador con el tiempo restante */
                long timeLeftInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any old timer first, so two timers never write to the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 is the milliseconds per percent. For 40 s this is 400,
                            // so 40000 ms gives 100, 20000 ms gives 50 and 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state makes the timer stop itself on its next
                            // tick. timeRemaining keeps the value from the last good tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Stops a finish that arrives after a pause or a navigation from moving on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                /** Si la voz está activada, se reproduce la voz de "continuar" */
                if (sharedPref.getBoolean("voz", true)) {
                    String prepara_txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prepara_txt);
                }
            }
        });

        /** Botón para la pausa */
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                /** Activa la voz para "pausa" */
                if (sharedPref.getBoolean("voz", true)) {
                    String prepara_txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepara_txt);
                }
                // The timer is not cancelled here directly; it cancels itself on its next tick, at
                // most 100 ms later, once it sees the flag.
                isPaused = true;
            }
        });

        /** Botón para regresar al ejercicio anterior */
        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled, together with finish(), keeps the running timer from also starting
                // Pause_7 through onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The announcement is the pause string followed directly by this exercise's
                    // name.
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioName);
                }
                Intent prev = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(prev);
                // Passing zero animations makes the switch to the rest screen happen with no
                // transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Botón para saltar al siguiente ejercicio */
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise, the same text onCountdownFinish speaks when
                    // time runs out.
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
                }
                Intent next = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Cuadro de diálogo para confirmar el cierre de la rutina */
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so nothing else needs to be called
                // on the new object.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /** Inicia el temporizador */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties from the opposite end as
        // progress drops from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, after the listeners are set up but before any of them can run, since every
        // listener calls ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeLeftInMillis = duration * 1000;
        // The first countdown, with 100 ms ticks. Its callbacks match the ones built by the
        // continue button, so a change to one set should be made in the other.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation on return to the screen. The countdown's state depends on
        // the flags alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Cuadro de dialogo cuando se presiona el botón "Back"
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It pauses and asks for confirmation through the
        // close dialog.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can land above zero before the finish callback
        // runs.
        progressBar.setProgress(0);

        // The whistle is on by default when the "pito" preference has never been stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
        }

        // Moving on to Pause_7 and then calling finish() removes this exercise from the back
        // stack.
        Intent prev = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(prev);
        overridePendingTransition(0, 0);
        finish();
    }
    
    private void setUpBottomBanner() {
        // Built on each call; it runs once, from onCreate, after mBottomBanner is found.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks only pass through to the default behaviour.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that come before the banner has been found.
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
        // Stops the timer so its callbacks do not touch views or start screens after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A modal confirmation that both the close button and the back key show. Only its exit button
     * leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Для того чтобы убрать рамку или тайтл
            dialog.setCancelable(true); //Можно закрыть при нажатии на фон, а false - нельзя
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with the X or the continue button keeps the exercise paused. The
                    // user must press the activity's continue button to resume the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the others in its task before the
                    // routine overview is started fresh, so back cannot return to the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
