/*
 * Runs a 50-second countdown screen that shows the title, looping GIF and info links for the
 * exercise opened next in MainActivity14, then moves on to it. A CountDownTimer updates a seconds
 * label and a rotated progress bar on each tick. When it ends without a pause, it plays a whistle
 * and speaks the title according to the "pito" and "voz" preferences, then starts MainActivity14.
 * The listeners and timers share isPaused, isCanceled and timeRemaining: a tap that interrupts the
 * screen sets isPaused, the next tick then cancels the running timer, and continuar builds a new
 * timer from timeRemaining. The arrow buttons jump to MainActivity13 or MainActivity14 at once,
 * back and close open a confirm dialog that can return to Clase24Activity, and a bottom ad banner
 * follows the activity's lifecycle.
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
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Test-device id handed to AdRequest.Builder.addTestDevice in setUpBottomBanner; it is read
     * only there.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 50 in onCreate; it also scales the progress value (see
     * the onTick formula), so changing it changes the bar's range too.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * True while the countdown should stand still: each onTick that sees it cancels its own timer,
     * onFinish returns early on it, and continuar only acts when it is true; continuar is the only
     * place that sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer still ticking cannot
     * finish and open MainActivity14; continuar resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; continuar uses it as the length of the new
     * timer, so after a pause the countdown resumes from that point rather than from 50 s.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is what "anterior" speaks before opening MainActivity13; ejercicioName is
        // what the other paths speak before opening MainActivity14.
        ejercicio0Name = getResources().getString(R.string.z91);
        // These resource strings and asset names are fixed for this screen; the title,
        // description, GIF and video are the same values later passed to DetailActivityClases.
        ejercicioName = getResources().getString(R.string.z101);
        ejercicioDesc = getResources().getString(R.string.Desc_z101);
        ejercicioGif = "z101.gif";
        ejercicioVideo = "zZxMxLtjVgI";

        TextView text = (TextView)findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; if opening or reading throws
        // IOException the catch does nothing and the view gets no bytes, while onStart still calls
        // startAnimation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer14);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        imagenEjercicio.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details stops the GIF and sets isPaused, so the countdown halts at
                // its next tick and stays halted after returning until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // -----------------------------------
        //        Iniciar bottom Banner
        // -----------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner calls loadAd on
        // it.
        setUpBottomBanner();

        // -----------------------------------
        //              Colocar texto desde recursos
        // -----------------------------------

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String str = "50";
        // Example: duration 50 gives countdownTime 50 * 1000 = 50000 ms, multiplied as int and
        // then widened to long.
        duration = Integer.parseInt(str);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees mirrors the side its fill starts from.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // The TTS helper is initialised before the timer and the listeners can call initQueue on
        // it.
        ttsManager.init(this);

        // Define la cuenta atrás en milisegundos
        final long countdownTime = duration * 1000;

        ImageView textoInfo = findViewById(R.id.buttonInfoClases);
        textoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown like the other interruptions; only
                // continuar resumes it.
                new DialogInfoClases24NoEquip(Pause_14.this);
            }
        });

        // Crea un temporizador con la cuenta atrás
        countDownTimer = new CountDownTimer(countdownTime, 100) {

            // Each tick either refreshes the views or, once isPaused or isCanceled is set, cancels
            // this timer, so a pause takes effect within one 100 ms tick and the cancelled timer
            // is never restarted.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Actualiza la barra de progreso con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500, so progress is millisUntilFinished / 500: 50000 ms
                    // gives 100, 25000 ms gives 50, 400 ms gives 0. The label divides by 1000
                    // instead, so 49999 ms shows 49.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause it still holds the value from
                    // the last running tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The cancelled timer is not reused; continuar replaces the field with a new
                    // one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish arriving after a pause or cancel returns here, so a stopped countdown
                // never plays sounds or opens MainActivity14.
                if (isPaused || isCanceled) return;
                // Acciones a realizar al finalizar la cuenta atrás

                if (sharedPref.getBoolean("pito", true)) {
                    // Both preferences default to true when never written, so whistle and voice
                    // are on unless turned off.
                    SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio21 = ejercicioName;
                    // Speaks the title of the exercise that is about to open.
                    ttsManager.initQueue(ejercicio21);
                }

                progressBar.setProgress(0);

                // Reached only when the countdown ran out with neither flag set.
                Intent i = new Intent(Pause_14.this, com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity() closes every activity of this task under this one, so back from
                // MainActivity14 does not return to this pause screen or to the screens before it.
                finishAffinity();
            }

        }.start();

        // -----------------------------------
        //            Click cerrar
        // -----------------------------------

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close and back are handled the same way: show the confirm dialog and pause the
        // countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // -----------------------------------
        //            Share app
        // -----------------------------------

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the system chooser opens with the app's store link
        // as plain text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // -----------------------------------
        //            Click continuar
        // -----------------------------------

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while the timer runs are ignored, which keeps a second timer from being
                // built beside the live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // The "continue" cue is spoken before the timer restarts.
                    String siguiente3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente3);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: a pause with 20000 ms left resumes with a 20000 ms timer, so the bar
                // picks up at 20000 / 500 = 40.
                long pausa = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a new timer from timeRemaining; the earlier timer is cancelled
                // just above, so only one timer updates the views at a time.
                countDownTimer = new CountDownTimer(pausa, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la barra de progreso con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the same divide-by-500 scale keeps the bar
                            // continuous across resumes.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as in the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio21 = ejercicioName;
                            ttsManager.initQueue(ejercicio21);
                        }
                        progressBar.setProgress(0);

                        // Same exit as the first timer: MainActivity14 opens and finishAffinity()
                        // clears the task below it.
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // -----------------------------------
        //            Click pausa
        // -----------------------------------

        ImageView buttonStop = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer sees it on its next tick and cancels
        // itself, leaving timeRemaining for continuar.
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // ----------------------------------------
        //              Click anterior
        // ----------------------------------------

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled together with isPaused makes the running timer cancel itself, so its
                // onFinish cannot start MainActivity14 after moving to MainActivity13.
                isCanceled = true;


                // The voice cue here uses ejercicio0Name, not ejercicioName.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio21 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio21);
                }

                // Opens MainActivity13 at once, without waiting for the countdown.
                Intent i = new Intent(Pause_14.this, com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() is used here, not finishAffinity(), so earlier activities stay on the
                // back stack when moving to MainActivity13.
                finish();
            }
        });

        // ----------------------------------------
        //              Click siguiente
        // ----------------------------------------

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // The flags stop the running timer so its onFinish does not open MainActivity14 a
                // second time after the one started below.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicioName is spoken, the same cue the finished countdown gives.
                    String ejercicio13 = ejercicioName;
                    ttsManager.initQueue(ejercicio13);
                }

                // Opens MainActivity14 at once, skipping the rest of the countdown.
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() removes only this pause screen, unlike the countdown's
                // finishAffinity().
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever isPaused holds; the
        // countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops whenever the screen is hidden; the timer is left to the flags and to
        // onDestroy.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: super.onBackPressed() is not called, and the confirm
        // dialog opens while the countdown pauses.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ----------------------------------------
    //      Dialog Cerrar Rutina
    // ----------------------------------------

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog inside its constructor, so callers just create an
         * instance. The close image and Continuar only dismiss it, leaving isPaused set so the
         * countdown stays stopped until continuar; Salir leaves the routine.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it without unpausing.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background define the dialog's
            // look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinur = (Button) dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a timer still ticking cancels itself instead of
                    // opening MainActivity14 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // This screen is finished and Clase24Activity is started in its place.
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase24Activity.class);
                    startActivity(i);
                }
            });
            ButtonContinur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // -----------------------------------
        //         AdMob banner
        // -----------------------------------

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
        // The banner is assigned in onCreate; the null checks here and in onPause and onDestroy
        // guard each call on it.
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
        // Cancelling here stops the current timer so it cannot tick or finish against a destroyed
        // activity; the banner is released after.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
