/*
 * Runs the timed rest screen that comes before an exercise in a workout class. It shows that
 * exercise's name and looping GIF, then counts down from 50 seconds on a text timer and progress
 * bar. When the count ends it whistles, speaks the exercise name and opens MainActivity7. Pause,
 * info, share, close and back each set the shared isPaused flag, which the running timer checks on
 * its next tick to cancel itself, while timeRemaining keeps the last running tick's value.
 * Continue then starts a new timer from that value, and the arrow buttons set isCanceled as well
 * and jump directly to the neighbouring exercise screens.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Length of the rest in seconds, used both for the timer's start value and as the divisor that
     * scales ticks to the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the rest; each timer tick reads it and cancels the
     * timer, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through an arrow or the exit dialog, so that neither onTick nor
     * onFinish acts afterwards; Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, written only by the timers and read by
     * Continue to resume from that point.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the preceding exercise, spoken only when the left arrow leads back to it.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view is fed a byte array; on an
            // IOException the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        /**     img     **/

        ImageView img = findViewById(R.id.ejer7);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in colorRojo.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_24);

        /**     info      **/

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjercicioBut = findViewById(R.id.info);
        infoEjercicioBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open; after
                // returning, the rest stays paused until Continue is pressed.
                isPaused = true;
                Intent intentDetail = new Intent(Pause_7.this, DetailActivityClases.class);
                intentDetail.putExtra("titulo", title);
                intentDetail.putExtra("desc", desc);
                intentDetail.putExtra("gif", gif);
                intentDetail.putExtra("video", video);
                startActivity(intentDetail);
            }
        });

        /**     ad     **/

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /**     texto     **/

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        /**     progress     **/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String getDuration = "50";
        // Fixed at 50 seconds, so millisInFuture below is 50 * 1000 = 50000 ms.
        duration = Integer.parseInt(getDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the shrinking progress from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;
        // A 100 ms tick means a pause takes effect within about one tick, and timeRemaining is at
        // most that far out of date.
        final long countDownInterval = 100;

        /**     info      **/

        ImageView infoClasesBut = findViewById(R.id.buttonInfoClases);
        infoClasesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; the pause flag stops the countdown
                // behind it.
                new DialogInfoClases24NoEquip(Pause_7.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() is called here rather than updating the display, so timeRemaining keeps
                // the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 49950 ms remaining shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 50 the divisor is 500: 50000 ms gives 100, 25000 ms gives 50
                    // and 0 ms gives 0, so progress is the percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or cancelled near its end must neither play cues nor
                // open the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTextos = ejercicioName;
                    ttsManager.initQueue(ejercicioTextos);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the others below it in the
                // task, unlike the arrow buttons, which only call finish.
                finishAffinity();
            }
        }.start();

         /**     boton cerrar     **/

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own close and stay buttons only dismiss it, so the countdown stays
                // stopped until Continue is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

            /**     share     **/

        ImageView shareBut = findViewById(R.id.buttonShare);
        shareBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses the countdown, and it stays paused after the chooser closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String urlShare = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlShare);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        /**      continuar      **/

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken when resuming, if the voice preference is on.
                    String getStringWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getStringWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local copy shadows the field. For example, a pause at 32400 ms starts a
                // timer of 32400 ms whose first tick shows 32 and a bar at 64.
                long timeRemaining = Pause_7.this.timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled before it is replaced, so an older instance
                    // cannot keep firing callbacks.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped instead of restarting at 100 for the shorter timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Qualified with the outer instance because the local timeRemaining
                            // above hides the field.
                            Pause_7.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTextos = ejercicioName;
                            ttsManager.initQueue(ejercicioTextos);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /**      pausar      **/

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it on its next tick and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String getStringPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getStringPause);
                }
            }
        });

        /**      flechas      **/

        //flecha izquierda
        ImageView flechaIzquierda = findViewById(R.id.left);
        flechaIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that whichever timer is running neither ticks nor finishes
                // after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String getEjercicio0Name = ejercicio0Name;
                    // Announces the previous exercise, matching the screen that opens next.
                    ttsManager.initQueue(getEjercicio0Name);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //flecha derecha
        ImageView flechaDerecha = findViewById(R.id.right);
        flechaDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes directly to the exercise screen that
                // onFinish would have opened.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTextos = ejercicioName;
                    ttsManager.initQueue(ejercicioTextos);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Building an instance shows the exit confirmation dialog; no reference is kept, because the
     * listeners hold the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the shape of the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //close
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the rest stays stopped until Continue is
                    // pressed.
                    dialog.dismiss();
                }
            });
            //salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any pending timer callback from opening MainActivity7 after
                    // the user chose to leave for Clase24Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
                }
            });
            //quedar
            continuar.setOnClickListener(new View.OnClickListener() {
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
        // Restarts the GIF whenever the activity becomes visible; the countdown flags are not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer keeps running unless isPaused was
        // set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back is replaced by the exit confirmation dialog, and the countdown is paused behind it.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner () {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded () {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed () {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume () {
        super.onResume();
        // The null check guards the banner calls in this lifecycle method and in onPause and
        // onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cancelling here keeps the timer from updating views or starting activities after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
