/*
 * Counts down 40 seconds of rest before the next exercise, displaying its title and looping GIF,
 * then whistles, announces the exercise and opens MainActivity12. onCreate sets up every control
 * and starts the first timer; controls that pause just set isPaused, and each 100 ms tick checks
 * isPaused and isCanceled and cancels its own timer when either is set. Continue starts a new
 * timer from timeRemaining, which only a running tick updates. Left, Right and the exit button of
 * the close dialog raise isCanceled so no timer can navigate afterwards. The "voz" and "pito"
 * preferences, both on when unset, control speech and whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. A countdown plays, and when it ends the activity
 * moves on to MainActivity12. Pausing works by raising flags that the running timer reads on its
 * next tick.
 */
public class Pause_12 extends AppCompatActivity {

    /// BANNER 1
    private AdView mBottomBanner;

    /**
     * Upcoming exercise data: the name is displayed and spoken, the GIF value is an asset file
     * name loaded in onCreate, and all four go to DetailActivityClases as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    /**
     * Default preferences, read at each announcement, so a change to "voz" or "pito" applies from
     * the next event on.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; also the base of the progress divisor, so every timer built later
     * relies on it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by info, details, share, close, back and pause; only Continue clears it, so the
     * countdown stays stopped until Continue is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set by Left, Right and the dialog's exit to stop the timer for good; Continue also clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue resumes from here.
     */
    private long timeRemaining = 0;
    /**
     * The current timer; Continue swaps it for a new one and onDestroy cancels whichever is
     * current.
     */
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    /**
     * Announced when Left returns to MainActivity11.
     */
    String ejercicio0Name;

    /**
     * Added as a test device to each banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock keeps rotation from recreating the activity and restarting the 40-second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // BOTON INFO

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opens the routine info dialog, pausing the countdown and the GIF; only Continue restarts
        // the timer.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(Pause_12.this);
            }
        });

        /// EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z33);
        // The exercise this pause leads to is fixed here from resources and string literals, not
        // passed in by the caller.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // NOMBRE DEL EJERCICIO

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // GIF

        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read is ignored and leaves the view without an animation; the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // ONCLICK INFO

        ImageView imageEjer = findViewById(R.id.ejer12);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's outline and replaces its colors with colorRojo.
        imageEjer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imageRutina = findViewById(R.id.image);
        int nivelImage = R.drawable.clases_04;
        imageRutina.setImageResource(nivelImage);
        // Local copies for the click listener below to capture.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout infoRutina = findViewById(R.id.info);
        // Opens the detail screen with the exercise extras and pauses, so the countdown cannot
        // finish and navigate while the details are open.
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BANNER 1

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the assignment of mBottomBanner, since setUpBottomBanner loads the ad into
        // it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed as 40 seconds, giving a 40000 ms countdown below.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties in the other direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // CUENTA ATRAS

        long interval = 100;
        // At 100 ms per tick a raised flag is noticed within about a tenth of a second; convert
        // turns milliseconds into whole seconds.
        int convert = 1000;
        // duration is widened to long before multiplying: 40 * 1000 = 40000 ms.
        long millisInFuture= (long) duration *convert;
        countDownTimer = new CountDownTimer(millisInFuture, interval) {

            public void onTick(long millisUntilFinished) {

                // Apart from Continue and onDestroy cancelling it, a timer checks the flags on each
                // tick and stops itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / convert));
                    // Divides by 40 * 10 = 400, mapping 40000 ms to 100, 10000 to 25 and anything
                    // under 400 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause this keeps the last tick before
                    // the flag was noticed.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled countdown neither whistles, nor speaks, nor opens the next
                // screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());


                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                // Transition disabled below so the exercise screen appears instantly.
                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Ends this activity and those below it with the same affinity, so MainActivity12
                // becomes the task root; Left and Right use plain finish instead.
                finishAffinity();
            }
        }.start();


        // BOTON CERRAR

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing it without exiting leaves the countdown
        // paused until Continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON SHARE

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing stops the countdown from finishing and navigating while the share
                // chooser is open.
                isPaused = true;
                final Intent intent;
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // BOTON CONTINUAR

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while running, so extra taps don't replace the live timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running, then starts a fresh one from the saved
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from the last stored time, e.g. 31800 ms shows 31 and sets progress to
                // 79.
                long millisInFuture = timeRemaining;
                countDownTimer = new CountDownTimer(millisInFuture, interval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / convert));
                            // Still divides by the full 40-second duration, so the bar continues
                            // from where it paused instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // The same flag guard as the first timer keeps a stopped countdown from
                        // navigating.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Sets only the flag; the running timer cancels itself when its next tick sees it.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // BOTON LEFT

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the live timer stops and cannot reach onFinish and open
                // MainActivity12 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                // Goes back with finish, not finishAffinity, so activities below this one stay on
                // the back stack.
                final Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON RIGHT

        ImageView buttonRight = findViewById(R.id.right);
        // Skips the remaining rest: stops the countdown as Left does, announces the upcoming
        // exercise and opens MainActivity12 right away.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even when the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving and pauses the countdown, as the close
        // button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOGO CERRAR RUTINA

    private class DialogCerrarRutina {
        /**
         * Creating the object builds and shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it; like Cerrar and Continuar this leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Raises isCanceled so no timer can still open MainActivity12, then returns to the
            // routine screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown right away as the constructor's last step.
            dialog.show();
        }
    }

    /// BOTTOM BANNER

    private void setUpBottomBanner() {
        // DEVICE_ID is added as a test device before the request is built.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    ///    F U N C I O N E S

    @Override
    public void onResume() {
        super.onResume();
        // Null check covers a layout without the banner view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it cannot open MainActivity12 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
