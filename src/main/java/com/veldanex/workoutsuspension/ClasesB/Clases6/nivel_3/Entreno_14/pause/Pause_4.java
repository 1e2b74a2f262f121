/*
 * Runs a 50-second rest countdown before an exercise, shows that exercise's animated GIF, and then
 * opens the next exercise screen. onCreate wires everything together. A CountDownTimer ticking
 * every 100 ms updates the seconds label and the progress bar and records timeRemaining.
 * Pause-type actions only set isPaused, and the next tick cancels the timer, so resuming builds a
 * fresh timer from timeRemaining; isCanceled marks that the screen is being left, so no finish
 * callback navigates. Whistle and spoken cues follow the "pito" and "voz" preferences, both on by
 * default, and a banner ad follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between the third and fourth exercise screens of this workout; back goes to
 * MainActivity3 and finishing or next goes to MainActivity4.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when stepping back; ejercicioName is the title and is spoken on
     * finish and on next.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that stops the clock; only the continuar button clears it, and each
     * running timer checks it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (previous, next, exit dialog) so no timer's finish can open
     * MainActivity4 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it is the start value for the timer rebuilt
     * on resume.
     */
    private long timeRemaining = 0;
    /**
     * Rest length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Used only to mark a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Showing the info dialog pauses the rest; the dialog itself does not resume it, so the
        // user must press continuar.
        ImageView buttonInfo = (ImageView) Pause_4.this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                 isPaused = true;

                new DialogInfoClases6Nivel3Entreno14(Pause_4.this);

            }
        });

        // Nombre del ejercicio

        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);

        ejercicioDesc = getResources().getString(R.string.trx_01);// Descripcion
        ejercicioGif = "trx_01.gif"; // Gif
        ejercicioVideo = "S8EtXsz4uhk"; //video

        // The shared layout has more exercise indicators than this workout uses; ejer11 to ejer15
        // are hidden.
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

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory because GifImageView takes a byte array, then
        // starts playback.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks the current step indicator by tinting it with colorRojo.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies for the anonymous click listener, which passes them as extras to the detail
        // screen.
        final String ejercicioTitle = ejercicioName;
        final String ejercicioDescripcion = ejercicioDesc;
        final String ejercicioImage = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);

        // Opening the detail screen pauses the rest the same way the pause button does.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                intent.putExtra("titulo", ejercicioTitle);
                intent.putExtra("desc", ejercicioDescripcion);
                intent.putExtra("gif", ejercicioImage);
                intent.putExtra("video", ejercicioVideo2);

                Pause_4.this.startActivity(intent);

            }
        });

        // The banner is set up before the timer starts; the lifecycle methods below null-check it
        // before use.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 50, so millisInFuture below becomes 50 * 1000 = 50000 ms.
        String durationPause = "50";
        duration = Integer.parseInt(durationPause);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is initialised up front so that later initQueue calls for cues can be spoken.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // Ticks every 100 ms; the timer stops itself, because pausing only flips flags and never
        // touches the timer directly.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling here, not in the pause handler, means up to one interval can pass
                // before the clock actually stops; timeRemaining keeps the last value written.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Código para actualizar el resto del reloj y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (50 * 10) gives a 0–100 scale: 50000 ms gives 100, 25000 ms gives
                    // 50 and 499 ms gives 0; the label uses integer seconds, so 49950 ms shows 49.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved on every tick so the continuar button knows where to restart.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Stops a finish that races with a pause or exit from playing cues or changing
                // screens.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity4 does not return to this rest screen.
                progressBar.setProgress(0);
                Intent newActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        // The exit dialog only pauses the rest; its continue and close buttons just dismiss it,
        // and the clock stays stopped until continuar is pressed.
        ImageView buttonCerrar = (ImageView) Pause_4.this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Sharing pauses the rest first, since the chooser takes the user away from the countdown.
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String googleStoreLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, googleStoreLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) Pause_4.this.findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which prevents a second timer from starting alongside one
                // already running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                // imagen
                gifImageView.startAnimation();

                // Continuar
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;

                // Obtener el tiempo restante del reloj pausado
                long millisUntilFinished = timeRemaining;

                // Any old timer is cancelled before it is replaced; a paused timer has usually
                // cancelled itself already, so this guards the case where no tick ran yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reiniciar el reloj con el tiempo restante
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor uses the full duration, not the remaining time, so the
                            // bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Establecer el tiempo restante
                           timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after resuming still
                        // blocks navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }

                        progressBar.setProgress(0);

                        Intent newActivity = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing stops the GIF and flags the timer, which cancels on its next tick; timeRemaining
        // stays as the resume point.
        ImageView pausa = (ImageView) Pause_4.this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

            }

        });

        // Going back sets both flags, so the running timer cancels itself and cannot finish into
        // MainActivity4 later.
        ImageView anterior = (ImageView) Pause_4.this.findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                // Uses finish, not finishAffinity, so only this rest screen is removed when
                // returning to MainActivity3.
                Intent newActivity = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping the rest speaks the upcoming exercise's name, the same cue the timer gives on
        // finishing.
        ImageView siguiente = (ImageView) Pause_4.this.findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the old timer before MainActivity4 opens, so it is never opened
                // twice.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent newActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; isPaused is not cleared,
        // so the timer remains stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden, for example under the detail screen or the share chooser.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit confirmation and pauses the rest like the
        // close button.
        new Pause_4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor; the instance is not kept, and the buttons
     * act on the outer activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing it by touching outside or pressing back behaves like the
            // continue button: the rest stays paused.
            dialog.setCancelable(true);

            // Transparent window background lets the rounded shapes of the custom layout show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView closing = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so the stopped timer can never finish into MainActivity4, then
            // returns to the workout's overview screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The overview is started from the application context after finish; since it
                    // is started from an activity, no new-task flag is needed.
                    Pause_4.this.startActivity(new Intent(Pause_4.this.getApplicationContext(), Clase6Nivel3Entreno14.class));
                }
            });

            // Continue only closes the dialog; the rest remains paused until the continuar image
            // is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The request lists DEVICE_ID as a test device so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad does not affect the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard calls made before onCreate has assigned the banner.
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
        // Cancelling here stops ticks from updating views, or finishing into another screen, after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
