/*
 * Shows a timed rest screen before an exercise: it loads that exercise's title, description and
 * GIF, counts down 40 seconds, and then opens MainActivity7. The countdown callbacks and the
 * button listeners share three fields: isPaused, isCanceled and timeRemaining. Any button that
 * interrupts the screen sets isPaused, which makes the running timer's callbacks stop doing work.
 * Continue reads timeRemaining and starts a new timer from that point. The whistle and spoken
 * announcements are controlled by the "pito" and "voz" preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


    /**
     * Created and initialised in onCreate before any initQueue call. Speech requests come from the
     * timer finish, Pause, Continue and the left and right buttons.
     */
    private TTSManager ttsManager = null;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are handled as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Spoken only by the left button, which goes back to MainActivity6; the other names belong to
     * the exercise that follows this rest.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It also scales the progress value: duration * 10 is the
     * number of milliseconds that make up one percent of the bar.
     */
    private int duration;
    private GifImageView gifImageView;

    private boolean isPaused = false; // Agrega una bandera para indicar si el temporizador está en pausa
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Agrega una bandera para indicar si el temporizador está cancelado

    private long timeRemaining = 0; // Variable para almacenar el tiempo restante cuando se pone en pausa

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z11);
        ejercicioName = this.getResources().getString(R.string.z15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is ignored and the screen works
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Leer los bytes del GIF y configurarlos en el GifImageView
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);

        // These copies are sent as extras to the detail screen, so it shows the same exercise as
        // this screen.
        String titleText = ejercicioName;
        String descText = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout infoDetallado = findViewById(R.id.info);
        infoDetallado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before leaving makes the running timer stop updating. Nothing restarts
                // it on return; the user has to press Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPreparate = findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        // configuración inicial
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction on screen as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms. The int product fits easily before it is widened to long.
        long totalDuration = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then shows the information dialog. The countdown stays frozen
                // after the dialog closes until Continue is pressed.
                new DialogInfoClases11NoEquip(Pause_7.this);
            }
        });

        //Cuenta atrás
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates. For example, 12345 ms left is shown as "12", and
                    // the start shows "39" once the first tick reports just under 40000.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns the remaining time into a 0 to 100 scale. At 40000 ms the value is
                    // 40000 / 400 = 100; at 12345 ms it is 30.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante

                } else {
                    // Once a pause or cancel is seen, the tick calls cancel on the timer instead
                    // of updating the screen.
                    cancel(); // Cancelar el temporizador si el usuario ha pausado o cancelado
                }
            }

            public void onFinish() {
                // Returns early when the user paused or left, so a finish that fires late cannot
                // open the next exercise.
                if (isPaused || isCanceled) return;
                // Emitir pitidos si boolean es true
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Decir nombre del ejercicio si boolean es true
                if (sharedPref.getBoolean("voz", true)) {
                    String description = ejercicioName;
                    // Announces the exercise that is about to start, just before its screen opens.
                    ttsManager.initQueue(description);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from the exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the animation and countdown are paused behind
                // it.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser covers the screen, so the rest time is not used up
                // while the user is sharing.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the screen is paused. Because of this check, pressing
                // Continue while the countdown runs cannot start a second timer.
                if (!isPaused) return;
                // Anunciar la reanudación si boolean es true
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = Pause_7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled as well, so the new timer's ticks are not skipped.
                isCanceled = false; // Reiniciar el temporizador

                // This is the value from the last tick before the pause. If no tick ran before
                // pausing, it is still 0.
                long remainingTime = timeRemaining; // Usar el tiempo restante almacenado en la variable

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses the full duration, so the bar picks up where it
                            // stopped. For example, resuming with 20000 ms left shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si el usuario ha pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Has the same guards and steps as the first timer's finish, so a resumed
                        // countdown ends exactly like an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String description = ejercicioName;
                            ttsManager.initQueue(description);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The next tick then calls cancel, and only Continue
                // builds a new timer.
                isPaused = true;

                // Anunciar la pausa si boolean es true
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = Pause_7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so that any callback still pending from the timer does nothing
                // after this screen hands over to the previous exercise.
                isPaused = true;
                isCanceled=true;

                // Decir nombre del ejercicio si boolean es true
                if (sharedPref.getBoolean("voz", true)) {
                    String description = ejercicio0Name;
                    ttsManager.initQueue(description);
                }

                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this activity is removed from the
                // stack.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same next screen that
                // the timer finish would open.
                isPaused = true;
                isCanceled=true;

                // Decir nombre del ejercicio si boolean es true
                if (sharedPref.getBoolean("voz", true)) {
                    String description = ejercicioName;
                    ttsManager.initQueue(description);
                }

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Only the GIF restarts here. isPaused is left as it was, so a countdown that was paused
        // before the activity stopped stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and pauses the countdown behind
        // it.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once; callers do not keep the instance. Only
     * the exit button ends the routine. The other two buttons just dismiss the dialog and leave
     * the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so that only the dialog layout's own
            // drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps any pending tick or finish from updating the screen
                    // or opening the next exercise after this activity closes.
                    isCanceled = true; // Cancelar el temporizador
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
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

    /**
     * Builds the request with the test device registered and loads it into the banner. The
     * listener overrides onAdClosed and onAdLoaded with empty bodies, so no action is taken on
     * those events.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check only matters if the banner view was not found in the layout.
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
        // Cancels the current timer, which is either the first one or the latest one created by
        // Continue, so its callbacks are not left running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
