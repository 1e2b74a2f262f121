/*
 * Runs a 40-second rest screen between two exercises of a guided class. It shows the coming
 * exercise's title, a looping GIF and a countdown that drains a reversed progress bar. The click
 * handlers and the timer share the isPaused and isCanceled flags: handlers set them, and the
 * running timer cancels itself on its next tick. timeRemaining keeps the last millisecond count so
 * the continue button can build a fresh timer from it. When a timer ends unpaused, it may whistle
 * and speak the exercise name, depending on the "pito" and "voz" preferences, then opens
 * MainActivity8 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Clases7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.DialogInfoClases7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Passed to the banner ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Countdown length in seconds, set to 40 in onCreate; duration * 10 is also the divisor that
     * turns milliseconds into the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Set by the pause, info, share, close, back and arrow handlers. The timer checks it on every
     * tick and cancels itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left (arrows or the dialog's exit button), so a finishing
     * timer does nothing; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and is the length of
     * the replacement timer built by the continue button.
     */
    private long timeRemaining = 0;

    /**
     * Name spoken by the left arrow, which goes back to MainActivity7.
     */
    String ejercicio0Name;
    /**
     * Shown as the header title and spoken when the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // EJ0 ATRAS
        ejercicio0Name = getResources().getString(R.string.z34);

        // EJ0 ACTUAL
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // GONE rather than INVISIBLE removes these trailing icons from the row, so they take no
        // space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. A missing or unreadable asset throws
            // IOException, which is swallowed, so the view stays empty while the countdown still
            // runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Marks an icon in the progress row with the exercise drawable tinted red; SRC_IN keeps
        // only the drawable's shape and paints it in that color.
        ejer9 = findViewById(R.id.ejer8);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer sees it on its next tick and cancels, which
                // keeps timeRemaining for the continue button when the user comes back from the
                // detail screen.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and pauses the countdown before the class info dialog is opened
                // over this screen.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases7NoEquip dialog;

                dialog = new DialogInfoClases7NoEquip(Pause_8.this);
            }
        });

        // AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView waiting = findViewById(R.id.textPausa);
        waiting.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other side as the progress value falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, because onFinish and several handlers queue speech on
        // it.
        ttsManager.init(this);

        // 40 * 1000L = 40000 ms; the L makes the product a long.
        long countdownDuration = duration * 1000L;
        // Ticks are requested every 100 ms, so the seconds label and the bar update several times
        // per second.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled timer stops itself here rather than in the click handlers.
                // timeRemaining therefore keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms
                    // gives 50: the remaining share as a percentage.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Checks the flags again, because the timer can end after a handler set them but
                // before a tick noticed them.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never stored, so the whistle and the voice
                // are on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEj = ejercicioName;
                    ttsManager.initQueue(nombreEj);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so back from MainActivity8 does not land on earlier exercise
                // screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quit confirmation and pauses the countdown. The dialog's continue
                // choice only dismisses it, so the user must then press the screen's continue
                // button to resume.
                DialogCerrarRutina dialog;
                dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = findViewById(R.id.buttonShare);

        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageContinue = findViewById(R.id.continuar);

        imageContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Ignored unless something paused the countdown, so pressing it while a timer runs
                // does not start a second one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. For example, paused at 23400 ms, the new
                // timer runs 23400 ms and the bar restarts at 23400 / 400 = 58.
                long countdownDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly, so only the new one can reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; a change to one has to be made
                // in the other too.
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEj = ejercicioName;
                            ttsManager.initQueue(nombreEj);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);

        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only pauses: the timer cancels itself on its next tick, and only the continue
                // button restarts it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Both flags are set before leaving. This makes the running timer cancel on its
                // next tick instead of reaching onFinish and opening MainActivity8 after this
                // screen has closed.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }

                // Goes back to the previous exercise screen. finish(), unlike finishAffinity in
                // onFinish, leaves the earlier activities in the stack.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Same as the left arrow: the timer must cancel itself so onFinish never starts a
                // second MainActivity8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEj = ejercicioName;
                    ttsManager.initQueue(nombreEj);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF on every return to the foreground, whatever isPaused holds.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while hidden; the countdown is left running.
     */
    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It shows the quit dialog and pauses the
     * countdown instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog;
        dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds one ad request tagged with DEVICE_ID and loads it into the bottom banner. The
     * listener only forwards to the default callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner ad view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while this screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current countdown so its callbacks stop after the activity is gone, then
        // releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Holds no state of its own: the constructor builds, wires and shows the quit dialog, so
     * callers ignore the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes the dialog; the countdown stays paused either way.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView SalirDialog = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss; resuming needs the
            // screen's continue button.
            SalirDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes a pending onFinish return early. This screen is finished
                    // before Clase7Activity is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase7Activity.class);
                    startActivity(intent);
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
