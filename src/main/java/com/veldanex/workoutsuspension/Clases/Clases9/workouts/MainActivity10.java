/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * countdown drawn as text and a progress bar, then hands off to a pause screen when time runs out
 * or the user steps left or right. The isPaused and isCanceled flags and timeRemaining are shared
 * by every handler and both timers. Pausing controls only set a flag, the running timer cancels
 * itself on its next tick, and the continue control builds a new timer from timeRemaining. Spoken
 * cues through TTSManager and a whistle depend on the "voz" and "pito" preferences, which default
 * to on, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10 for
     * the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Only the timer callbacks read this, so setting it stops updates at the next tick rather than
     * at once.
     */
    private boolean isPaused = false; // Variable para controlar si el contador está pausado o no
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para controlar si el contador está cancelado o no
    /**
     * Milliseconds left at the last unpaused tick; it starts at 0 and becomes the length of the
     * timer the continue control creates.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotating the device does not rebuild the screen and its
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Content for this exercise; ejercicioNext is the name spoken when handing off to the
        // following pause screen.
        this.ejercicioName = getResources().getString(R.string.z15);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z15);
        this.ejercicioGif = "z15.gif";
        this.ejercicioVideo = "SzlE8B9SV6U";
        this.ejercicioNext = getResources().getString(R.string.z16);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_09);
        TextView tituloTxt = findViewById(R.id.titulo);
        tituloTxt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and passed to the view as bytes; if the asset
        // cannot be opened the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copies captured by the info listener below.
        String finalTituloTxt = ejercicioName;
        String finalRutina = ejercicioDesc;
        String finalAssetName = ejercicioGif;
        String finalVideo = ejercicioVideo;
        ImageView ejer9 = findViewById(R.id.ejer10);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjer = findViewById(R.id.info);
        // Sets isPaused, so the running timer cancels itself on its next tick and timeRemaining
        // keeps the last value; the user resumes with the continue control after returning from
        // the details screen.
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTituloTxt);
                intent.putExtra("desc", finalRutina);
                intent.putExtra("gif", finalAssetName);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45 seconds, so the first timer runs 45 × 1000 = 45000 ms.
        this.duration = Integer.parseInt("45"); // Reemplazar con la duración en segundos del ejercicio actual

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets the pause flag, then constructs the info dialog with this
        // activity.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // create the custom dialog
                DialogInfoClases9NoEquip dialog = new DialogInfoClases9NoEquip(MainActivity10.this);
            }
        });

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns unless paused, so tapping continue while the countdown runs never
                // creates a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Establecer la variable de pausa en false para continuar el contador
                isCanceled = false; // Establecer la variable de cancelación en false para continuar el contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last value the old timer stored in timeRemaining, not from the
                // full duration. The old timer is cancelled first, so only one timer runs at a
                // time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el contador está pausado o cancelado antes de actualizarlo
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el ProgressBar con el tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is a percentage of the full exercise: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            // Once either flag is set the timer stops itself here, so no later
                            // tick overwrites timeRemaining.
                            cancel(); // Cancelar el contador
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after a pause or cancel does not navigate;
                        // only an unflagged finish moves on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but click handlers run only after
                // onCreate returns, so it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioCompleto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioCompleto);
                }
            }
        });
        ImageView boton = findViewById(R.id.pausa);
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels it,
                // leaving timeRemaining at the value to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioCompleto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioCompleto);
                }
                isPaused = true; // Establecer la variable de pausa en true para pausar el contador
            }
        });

        ImageView infoLeft = (ImageView) findViewById(R.id.left);
        infoLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer stops at its next tick and
                // its onFinish returns early instead of starting another pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioActual = getResources().getString(R.string.pausa);
                    String ejercicioCompleto = ejercicioName;
                    ttsManager.initQueue(ejercicioActual + ejercicioCompleto);
                }
                // The left control goes to Pause_10; the right control and natural completion both
                // go to Pause_11.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Sin animaciones
                MainActivity10.this.finish();
            }
        });

        ImageView infoRight = (ImageView) findViewById(R.id.right);
        infoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoEjercicio = getResources().getString(R.string.pausa);
                    String proximoEjercicioCompleto = ejercicioNext;
                    ttsManager.initQueue(proximoEjercicio + proximoEjercicioCompleto);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Sin animaciones
                MainActivity10.this.finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; the dialog's close and continue buttons only
        // dismiss it, so the countdown stays stopped until the continue control is tapped.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create the custom dialog
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening the system share chooser with a plain-text store link.
                gifImageView.stopAnimation();
                isPaused =true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent,"Share with");
                startActivity(shareIntent);

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initializing the TTSManager
        ttsManager = new TTSManager();
        // Speech is set up before the first timer starts, so onCountdownFinish and the handlers
        // can queue cues.
        ttsManager.init(this);
        // The first countdown starts at once at the full 45000 ms with a 100 ms interval; its
        // callbacks match the resume timer built by the continue control.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el contador está pausado o cancelado antes de actualizarlo
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el ProgressBar con el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel(); // Cancelar el contador
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays while the activity is visible and is stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Método para mostrar el cuadro de diálogo al salir de la actividad por botón retroceso
    @Override
    public void onBackPressed() {
        // create the custom dialog
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
        // Back does not finish the activity; it shows the same exit dialog as the close control
        // and pauses.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // create a private inner class for the custom dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation in its constructor, so callers only need to
         * create an instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog
                    dialog.dismiss();
                }
            });
            buttonClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes a pending timer's onFinish return without navigating, since
                    // this path goes to Clase9Activity instead of a pause screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from an unflagged onFinish: resets the bar, plays the whistle and speaks the
     * next exercise name if enabled, then replaces this screen with Pause_11 without a transition
     * animation.
     */
    private void onCountdownFinish() {
        // Reset ProgressBar
        progressBar.setProgress(0);
        // Play a whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String proximoEjercicio = getResources().getString(R.string.pausa);
            String proximoEjercicioCompleto = ejercicioNext;
            ttsManager.initQueue(proximoEjercicio + proximoEjercicioCompleto);
        }
        // Start new activity
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0, 0);
        // Finish the current activity
        finish();
    }

    /**
     * Loads one banner request with the test device registered; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad request finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner lifecycle calls.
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
        // Cancelling here stops a timer still running when the activity is destroyed, such as
        // after a navigation handler calls finish, so its callbacks no longer update this screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
