/*
 * Runs a 40-second "get ready" countdown shown before the fifth exercise of this workout. It
 * displays the upcoming exercise's title, animated GIF and a detail link. When the countdown
 * expires it can whistle and speak the exercise name, then moves on to MainActivity5. The timer,
 * the pause/continue buttons, the arrows and the exit dialog coordinate only through the shared
 * isPaused and isCanceled flags: once either is set, the running timer cancels itself on its next
 * tick and its onFinish does nothing. Continuing builds a fresh timer from timeRemaining, the last
 * value a tick recorded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so this one device is registered as a test device for the
     * banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


// ##########################################################################

    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken only when the left arrow goes back to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created and initialised in onCreate before any handler can call initQueue on it.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions and cleared only by the continue
     * button; each timer tick checks it.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog to mark the countdown as abandoned; continue also
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; stays 0 until the
     * first such tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress value in both timers.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // Lock screen to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown first, so the time does not run out behind
        // the dialog.
        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here directly: it sees the flag on its next tick, at
                // most 100 ms later, and cancels itself. Only the continue button restarts it.
                isPaused = true;

                DialogInfoClases5Nivel1Entreno15 dialog = new DialogInfoClases5Nivel1Entreno15(Pause_5.this);

            }
        });

        // Previous exercise's name, kept for the left-arrow announcement.
        ejercicio0Name = getResources().getString(R.string.z39);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, read below and also forwarded to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView tvEjercicioName = findViewById(R.id.titulo);
        tvEjercicioName.setText(ejercicioName);


        // >>>>>>>>>>>>>>>>>> GIF >>>>>>>>>>>>>>>>>>>>>>>>

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty;
        // the rest of the screen is still set up.
        try {
            // Fnctn to create a byte array from gif file in assets
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Set above byte array to the GifImageView
            gifImageView.setBytes(gifBytes);
            // Start the Gif
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // <<<<<<<<<<<<<<<<<< GIF <<<<<<<<<<<<<<<<<<<<<<<<

        ImageView ejer5Activo =  findViewById(R.id.ejer5);
        ejer5Activo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour, marking step five as the current
        // one.
        ejer5Activo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF file and video id as four
                // string extras.
                Intent in = new Intent(Pause_5.this, DetailActivityClases.class);

                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);

                startActivity(in);
            }
        });



        // >>>>>>>>>>>>>>>>>> Admob banner >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // <<<<<<<<<<<<<<<<<< Admob banner <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<





        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Both the "pito" (whistle) and "voz" (voice) settings read from here default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Countdown length: 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation flips the bar visually, so it drains in the opposite direction.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        // Connect TTS.........................................................

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms.
        long totalMillis = duration * 1000;

        // Ticks every 100 ms so the pause flags are noticed quickly and the bar moves smoothly.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long l) {

                // comprueba si la animación debe pausarse o no
                if (!isPaused && !isCanceled) {

                    // Integer division truncates: 39950 ms shows "39".
                    textView.setText(String.valueOf(l / 1000));
                    // Maps the remaining time to 0–100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only uncancelled ticks update this, so pausing freezes the value that
                    // continue will resume from.
                    timeRemaining = l;

                } else {
                    // Si la animación está pausada, cancela el contador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or abandoned countdown must not whistle, speak or navigate, even if its
                // finish arrives after the flag was set.
                if (isPaused || isCanceled) return;


                // >>>>>>>>>>>>>>>> SONIDO PITO >>>>>>>>>>>>>>>>>>>>

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                // <<<<<<<<<<<<<<<< SONIDO PITO <<<<<<<<<<<<,<<<<<<<<<<


                if (sharedPref.getBoolean("voz", true) == true) {

                    String text = ejercicioName;

                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);

                }

                // Zeroed explicitly because the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity5 does not return here.
                finishAffinity();

            }
        }.start();

        // .... Botón cerrar rutina ..............................................................

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the reference is not
                // otherwise used.
                DialogCerrarRutina dialog=new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

// .... Share button ..............................................................

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown before opening a plain-text share chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String message = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // .. Continuar button ....................................................................

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true) == true) {

                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();

                // si se presiona el botón continuar, se cambia el estado isPaused a false
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled so the resumed countdown starts from
                // the last recorded tick.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer so two countdowns never tick at once.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but the progress formula still
                // divides by the full duration. So 25000 ms left resumes the bar at 62, where it
                // stopped.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // comprueba si la animación debe pausarse o no
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        } else {
                            // Si la animación está pausada, cancela el contador
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // .. Pausa button ....................................................................

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true) == true) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);

                }

            }
        });

        // .. left ....................................................................

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the running timer neither keeps ticking nor navigates on
                // finish while this handler opens another screen.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true) == true) {

                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);

                }

                // Goes back to the previous exercise. finish() closes only this activity, unlike
                // the timer's finishAffinity().
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // .. right ....................................................................

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true) == true) {

                    String text = ejercicioName;

                    ttsManager.initQueue(text);

                }


                // Skips the rest of the countdown and opens the exercise right away.
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, even if the countdown itself
     * is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Gif start ej5ercicio
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        //Gif stop ej5ercicio
        gifImageView.stopAnimation();

    }

    /**
     * Back opens the exit confirmation and pauses, instead of leaving the screen.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog=new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown in its constructor. The close icon and the continue
     * button only dismiss it, so the countdown stays paused until the screen's own continue button
     * is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button iButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button iButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            iButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finishing so a pending timer finish cannot also open
                    // MainActivity5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the workout and returns to its overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
                }

            });

            iButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }


    // >>>>>>>>>>>>>>>>>> Admob banner >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private void setUpBottomBanner() {
        // Requests an ad for the bottom banner with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events have no effect here.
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
            // Forwards the activity's resume to the banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the banner view.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so it cannot update views or start MainActivity5 after this
            // activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // <<<<<<<<<<<<<<<<<< Admob banner <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<////


}
