/*
 * Runs a ten-second get-ready countdown that leads into MainActivity6, showing the exercise title,
 * a GIF from the assets folder, an ad banner and a progress bar. The two flags isPaused and
 * isCanceled are shared by every button and timer: a running CountDownTimer reads them on each
 * tick and cancels itself, and timeRemaining keeps the last value so Continue can build a new
 * timer from it. A timer that finishes unpaused plays a whistle and speaks the exercise name, as
 * the "pito" and "voz" preferences allow, then opens MainActivity6 and clears the task. The arrows
 * jump at once to MainActivity5 or MainActivity6, and close or back asks through
 * DialogCerrarRutina whether to leave for Clase23Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.DialogInfoClases23;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner and read nowhere else in this
     * class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the countdown; the timers read it on each tick and in
     * onFinish, and only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the two arrows and the dialog's exit button, each of which leaves this screen;
     * Continue also resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining value seen by a tick, in the same unit the timer was built with. It starts at
     * 0 and becomes the length of the timer that Continue builds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Spoken only by the left arrow before it opens MainActivity5, while ejercicioName is the
     * shown title and is spoken by the timers and the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused halts the countdown on its next tick, and
                // it stays frozen while the info dialog is open until Continue is tapped.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases23 dialog = new DialogInfoClases23(Pause_6.this);

            }
        });

        // All three texts come from the same resource, trx_02, and ejercicioGif names a file in
        // the assets folder that is read just below.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        final TextView ejercicioName_ = findViewById(R.id.titulo);
        ejercicioName_.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset stream into a byte array for GifImageView.setBytes. The catch
            // block is empty, so on an IOException the screen runs on with no animation.
            byte[] dataGif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(dataGif);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // PorterDuff SRC_IN keeps the shape of the ejer6 icon and fills it with colorRojo.
        final ImageView ej6 = findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_ejercicios);
        ej6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        // Copied into final locals so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoEjer = findViewById(R.id.info);

        infoEjer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // DetailActivityClases opens on top of this screen, so going back from it returns
                // here with the countdown still paused.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before this call because setUpBottomBanner loads the ad
        // into that field.
        setUpBottomBanner();

        final TextView prep = findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10 seconds. The tick handlers also use this value in the divisor for the
        // progress bar.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it drains toward the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init runs here, before any timer callback or button can call initQueue.
        ttsManager.init(this);

        // Built from 10 × 1000 = 10000 with a step of 100. The tick handler divides the remaining
        // value by 1000 to get whole seconds, so 7300 shows as 7 and 900 shows as 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long remainingTime) {

                // A pause takes effect here. The timer cancels itself on its first tick after the
                // flag is set, and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(remainingTime / 1000));
                    // Divides by duration × 10 = 100, so 10000 gives 100 and 7300 gives 73, and
                    // the int cast drops any remainder.
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
                }
            }

            public void onFinish() {
                // Skips the whistle, the speech and the move to MainActivity6 if a pause or an
                // exit came after the last tick.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so when no setting has been saved the whistle
                // plays and the name is spoken.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task.
                // MainActivity6 then starts with no back stack behind it.
                finishAffinity();
            }

        }.start();

        final ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog's close and continue buttons only dismiss it. isPaused stays true, so
                // the countdown stays stopped until Continue is tapped.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Pauses first so the countdown cannot run out while the chooser is open, then
                // sends the store link as plain text.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, because otherwise its first
                // tick would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // The old timer may already have cancelled itself on a tick, so this cancel is
                // there to stop it if it has not.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long remainingTime) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            // Uses the same divisor as the first timer, so the bar goes on from
                            // where it stopped: a timeRemaining of 4200 gives 42.
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView pausa2 = findViewById(R.id.pausa);

        pausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Tapping pause again while already paused only repeats the speech, because the
                // flag is already true.
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isCanceled is set along with isPaused so that any running timer cancels on its
                // next tick. Without this, its onFinish could still open MainActivity6 after this
                // activity has left.
                isPaused = true;
                isCanceled = true;

                // Speaks ejercicio0Name, not ejercicioName, before it opens MainActivity5.
                if(sharedPref.getBoolean("voz", true)){
                    final String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity the timers use, so
                // any activities below it in the task stay.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown and opens MainActivity6 at once with no whistle.
                // The flags stop the running timer in the same way as the left arrow.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible again. It does not change
        // isPaused, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with onStart so the GIF does not animate while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back never closes the screen directly. It opens
        // the exit dialog and pauses, as the close button does.
        new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog at once, and callers discard the object
     * right after the constructor runs.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //no title para nuestro dialog
            // Being cancelable, the dialog can also be dismissed with back, which leaves the
            // countdown paused just as the close and continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Setting isCanceled stops any timer from opening MainActivity6 once this
                    // activity has closed and Clase23Activity has been started.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dialog.dismiss(); }
            });

            dialog.show(); //mostramos el dialog
        }
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device before the ad is loaded.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() { }
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // These null checks cover the case where the lookup in onCreate found no banner view.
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
        // Only onCreate and Continue assign this field, so it holds the latest timer, and
        // cancelling it here stops any countdown still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
