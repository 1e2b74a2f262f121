/*
 * Shows a timed rest screen before the next exercise. It displays that exercise's name and looping
 * GIF, counts 40 seconds down on a label and a progress bar, then may whistle and speak the name
 * before opening MainActivity13 and closing the task's activities. The flags isPaused and
 * isCanceled and the value timeRemaining are shared by every listener and by both countdown
 * timers. Pausing makes the running timer cancel itself on its next tick, and continue builds a
 * fresh timer from the last recorded remaining time. The left and right arrows jump to
 * MainActivity12 or MainActivity13, while the close button and the back key open a dialog that can
 * exit to Clase6Nivel3Entreno16.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.DialogInfoClases6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    //Variable para descomprimir Gif
    private GifImageView gifImageView;
    //Variables para botòn siguiente y pausa
    private boolean isPaused = false;
    /**
     * Replaced each time continue is pressed, so only the latest instance is reachable for
     * cancel() from continue and onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left by the left or right arrow or by the exit dialog. Both onFinish
     * methods return early while it is true, so no MainActivity13 is started after the user has
     * already left.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by unpaused ticks, so after a pause it holds the last value shown, which
     * continue uses as the new timer length.
     */
    private long timeRemaining = 0;
    //Variables segun ejercicios
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    //Variables Countdowntimer
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, also used as the divisor in the progress formula, so the bar value
     * runs from 100 down to 0.
     */
    private int duration;
    private TextView textView;
    /**
     * Read for the "pito" (whistle) and "voz" (voice) flags, both treated as true when the key is
     * absent.
     */
    private SharedPreferences sharedPref;
    //AdMob
    //Id from device test.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private com.google.android.gms.ads.AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the recreation a rotation would cause, which would run
        // onCreate again and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //InfoClases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only pauses the countdown and never resumes it, so the user has
                // to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(Pause_13.this);
            }
        });

        //Datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.z55);
        // ejercicio0Name is the name spoken when the left arrow goes back to MainActivity12.
        // ejercicioName is the one spoken on finish or on the right arrow.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // The GIF name is an asset path opened below, and the video id is only forwarded to the
        // detail screen as an extra.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE" ;


        //Nombre del ejercicio
        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for GifImageView. An IOException is
            // swallowed, leaving the view empty while the countdown still runs.
            final InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView image, ejer13;
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Información del ejercicio
        final String titulo2, desc, gif, video;
        // Copied into final locals so the anonymous click listener can capture them.
        titulo2 = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;
        LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused when the user returns from the detail screen: onStart
                // restarts only the GIF, and isPaused remains true until continue.
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Set up the bottom banner
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();
        //Cuadro de tiempo
        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);
        // Para poder obtener preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Defino duraciòn en segundos
        duration = Integer.parseInt("40");
        // Creando el objeto Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation draws the bar flipped, so it empties in the opposite direction.
        progressBar.setRotation(180);
        // Creating TextView
        textView = findViewById(R.id.timer);
        // Habilitar voz
        ttsManager = new TTSManager();
        // Initialised here, before either timer or any button can call initQueue.
        ttsManager.init(this);

        // 40 s × 1000 = 40,000 ms for the first timer.
        long millisPause = (duration * 1000);
        // Ticks every 100 ms, so the label and bar refresh ten times a second.
        countDownTimer = new CountDownTimer(millisPause, 100) {
            public void onTick(long millisUntilFinished) {
                //  Establezca el tiempo restante en TextView
                if (isPaused || isCanceled) {
                    // Pause does not cancel the timer itself. The timer stops here on its next
                    // tick, up to 100 ms later, and timeRemaining keeps the last unpaused value.
                    cancel();
                } else {
                    // Integer division floors the seconds: 39,950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (40 × 10): 40,000 / 400 = 100 at the start, 20,000 / 400 = 50
                    // halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers a pause or exit that happens after the last tick but before finish.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                Pause_13.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so going back from MainActivity13 does not return to this pause
                // screen.
                finishAffinity();
            }
        }.start();

        //Botones inferiores
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and the countdown is paused. Only the dialog's exit button
                // sets isCanceled.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after the chooser closes until
                // continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its onTick cancels
                // itself if either one is still true.
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer leaves only the new one able to reach onFinish
                    // and start MainActivity13.
                    countDownTimer.cancel();
                }
                // The new length is the remaining time. If the screen was paused at 23,400 ms, the
                // timer resumes with 23,400 ms, and the bar, still divided by the full 400,
                // continues from 58.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        //  Establezca el tiempo restante en TextView
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        Pause_13.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        //Botòn pausa
        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // This only sets the flag, and the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops and cannot later
                // start MainActivity13 over the screen just opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                Pause_13.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish, this closes only the current activity.
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                Pause_13.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused. The timer itself is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirmation dialog instead of leaving, because
        // super.onBackPressed is not called.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the dialog, and the instance is not kept. The close and
     * continue buttons only dismiss it, so the countdown stays paused until the screen's continue
     * button is pressed. Exit opens the routine screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own background shape show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonContinuar, buttonSalir;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Listeners Dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set so the paused or running timer cannot reach onFinish and
                    // open MainActivity13 after exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Pause_13.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
     * listener callbacks are empty and change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The null check covers a banner view missing from the layout.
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
        // Cancelling here stops a timer that is still counting from starting MainActivity13 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
