/*
 * Shows a ten-second countdown with the exercise GIF, then opens MainActivity7 when the count
 * reaches zero, unless the user has paused or left first. Every handler shares two flags: isPaused
 * makes the running timer cancel itself on its next tick and blocks its finish, and isCanceled
 * does the same when the user navigates away. Pause, info, share, close and back set isPaused;
 * continuar builds a fresh timer from timeRemaining, the last value a tick recorded. Sound and
 * speech follow the "pito" and "voz" preferences, and the bottom banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second "get ready" screen before the exercise named trx_05; when the countdown ends it opens
 * MainActivity7 and clears the task stack.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built in setUpBottomBanner through addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds, also the base of the 0–100 progress scale, so it must be
     * positive.
     */
    private int duration;

    /**
     * Created in onCreate before the timer starts, so speech queued by any handler finds it
     * initialised.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Set by every handler that interrupts the countdown; while true, onTick cancels the timer and
     * onFinish does nothing. Only continuar sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (previous, next, or Salir in the close dialog); it stops
     * the timer the same way isPaused does, and continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar restarts from this
     * value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    // Ad variables
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is forced, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the countdown; it resumes only through the continuar
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno3 cuadro = new DialogInfoClases4Nivel3Entreno3(Pause_7.this);
            }
        });

        // The name of the previous exercise, spoken when the user goes back to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory; if the asset cannot be opened the
        // exception is ignored, the view stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView img = findViewById(R.id.ejer7);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // información
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise through the extras titulo, desc, gif
                // and video; these key strings are how the values are looked up there.
                Intent i = new Intent(Pause_7.this,DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // texto pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed string parsed to 10 seconds; changing it changes both the timer length and the
        // progress scale.
        String time = "10";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so as progress falls the fill shrinks
        // from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the product is computed as an int before widening to long: 10 s
        // gives 10000 ms.
        long millisInFuture = duration * 1000;

        // The second argument, 100, is the tick interval in milliseconds handed to the helper
        // timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The result is a 0–100 scale: with duration 10 and 7350 ms left, progress is
                    // 7350 / 100 = 73 and the label shows 7350 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or cancelled the timer cancels itself; continuar later replaces
                    // it with a new timer rather than restarting this one.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that ran out while paused or cancelled must not advance to the next
                // exercise.
                if (isPaused || isCanceled) return;

                // The whistle plays unless the "pito" preference has been set to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks the name of the exercise about to start, unless "voz" is false.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtSpeech = ejercicioName;
                    ttsManager.initQueue(txtSpeech);
                }

                // Sets the bar to zero at the end, as the last tick may have left a small value on
                // it.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity beneath it in the task, so
                // back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        // cerrar rutina
        ImageView iv = findViewById(R.id.buttonClose);
        // Closing asks for confirmation; the countdown stays paused while the dialog is open.
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        iv = findViewById(R.id.buttonShare);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continuar
        iv = findViewById(R.id.continuar);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txtSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtSpeech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer may not yet have reached the tick where it cancels itself, so it
                // is cancelled directly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer, still based on the full duration, so
                            // resuming with 4200 ms left shows 42 instead of starting again at
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtSpeech = ejercicioName;
                            ttsManager.initQueue(txtSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: MainActivity7 opens and the whole task
                        // beneath it is cleared.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pausa
        iv = findViewById(R.id.pausa);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer stops itself on its next tick, and
                // timeRemaining keeps the last shown value for continuar.
                isPaused = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txtSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtSpeech);
                }
            }
        });

        // ejercicio anterior
        iv = findViewById(R.id.left);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled makes the running timer stop itself, so it cannot fire onFinish and
                // start MainActivity7 after this navigation.
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txtSpeech = ejercicio0Name;
                    ttsManager.initQueue(txtSpeech);
                }

                // Going back uses finish(), not finishAffinity, so only this screen is removed
                // from the stack.
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente ejercicio
        iv = findViewById(R.id.right);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop the running timer so it cannot open MainActivity7 a second time
                // after this click.
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise being skipped to, as onFinish would.
                    String txtSpeech = ejercicioName;
                    ttsManager.initQueue(txtSpeech);
                }

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }// onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whether or not the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the close dialog and pauses, as the
        // close button does.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers only create an instance; its
     * buttons act on the outer activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog and leaves the countdown paused until
            // continuar.
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own shapes are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here or with buttonContinuar leaves isPaused true; the countdown
                    // restarts only through the screen's continuar button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from ever finishing once this screen is
                    // gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only marks this activity to close, so the startActivity call after
                    // it still runs from this context.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno3.class));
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
    }// DialogCerrarRutina

    private void setUpBottomBanner() {

        // Every banner request carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events have no effect.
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

        // Resume ads
        if (mBottomBanner != null) {
            // The banner is resumed here, paused in onPause and destroyed in onDestroy, following
            // the activity lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the timer that countDownTimer currently holds is cancelled; any earlier one was
        // already cancelled when continuar replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
