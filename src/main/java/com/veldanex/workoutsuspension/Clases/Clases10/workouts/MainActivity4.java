/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down forty seconds in a text readout and a progress bar, and
 * then moves on to the next pause screen. The flags isPaused and isCanceled tie the countdown to
 * the buttons: a handler sets a flag, and the running timer cancels itself on its next tick,
 * leaving timeRemaining at the last value it wrote. Continue builds a fresh timer from
 * timeRemaining. Left, right and the end of the countdown each start a pause activity and finish
 * this one, speaking a cue when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Clases10.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Clases.Clases10.DialogInfoClases10NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases10.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases10.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created near the end of onCreate. The click handlers only use it when tapped, which is after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * When set, the running timer cancels itself on its next tick and its onFinish does nothing,
     * so the screen stops advancing until Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by left, right and the close dialog's exit button, which all leave this screen. Once
     * set, no later tick or finish can start another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the point Continue restarts
     * from. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds (40, set in onCreate). It is also the base of the progress
     * divisor, duration * 10.
     */
    private int duration;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed data for this exercise: the title and description come from string resources and
        // the GIF is read from assets by file name. The next exercise's name is only used in the
        // spoken cue when moving forward.
        ejercicioName = getResources().getString(R.string.z19);
        ejercicioDesc = getResources().getString(R.string.Desc_z19);
        ejercicioGif = "z19.gif";
        ejercicioVideo = "huQF5U68EGE";
        ejercicioNext = getResources().getString(R.string.z22);

        // Hides the ejer11 to ejer15 image views in the shared exercise layout.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. On IOException the
        // catch does nothing, so the view shows no animation and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        /***** Ir a Info Ejercicio ****/
        String ejercicioNameInfo = ejercicioName;
        // Local copies captured by the info button's listener when it is created.
        String ejercicioDescInfo = ejercicioDesc;
        String ejercicioGifInfo = ejercicioGif;
        String ejercicioVideoInfo = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout navigateToInfoButton = findViewById(R.id.info);
        navigateToInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen on top without finishing this one. Setting isPaused
                // stops the countdown on its next tick, so the user must press Continue after
                // coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioNameInfo);
                intent.putExtra("desc", ejercicioDescInfo);
                intent.putExtra("gif", ejercicioGifInfo);
                intent.putExtra("video", ejercicioVideoInfo);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty-second exercise; the timer below converts this to milliseconds.
        duration = Integer.parseInt("40");


        /*** Botón abrir cuadro de dialogo Info ****/
        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructs the info dialog with this activity as context; isPaused stops
                // the countdown meanwhile.
                DialogInfoClases10NoEquip dialog = new DialogInfoClases10NoEquip(MainActivity4.this);
            }
        });

        /*** Anuncios ***/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /**** BOTON CONTINUAR ****/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts while paused, so tapping it during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                // Reanudar la ejecución del GIF
                gifImageView.startAnimation();
                // Reanudar la ejecución del temporizador
                isPaused = false;
                isCanceled = false;
                // Cancels whatever timer is still held, in case it has not yet reached the tick
                // that would cancel it.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the saved remainder with 100 ms ticks. The callbacks repeat the
                // ones built at the end of onCreate, and this one reads the field duration
                // directly.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            // if the activity has been paused or canceled, cancel the CountDownTimer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: duration 40 gives a divisor of 400, so 30000 ms left yields
                            // progress 75 and 40000 ms yields 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out after a pause or a navigation must not advance the
                        // workout.
                        if (isPaused || isCanceled) return;
                        // Call a method here when the timer reaches zero
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Both the whistle and the voice preferences default to on when never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /**** BOTON PAUSA ****/

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not cancel the timer itself. The next tick sees isPaused and cancels
                // it, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref
                        .getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        /*** Ejercicio Anterior y Siguiente- Botones Right y Left ***/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick or onFinish still pending on this
                // screen does nothing.
                isPaused = true;
                isCanceled = true;
                // Crear un Intent para iniciar la nueva actividad
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(pausa + nombreEjercicio);
                }
                // Backward goes to Pause_4, while forward and the end of the countdown go to
                // Pause_5. The cue here speaks this exercise's name, not the next one.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);

                // Iniciar la nueva actividad
                startActivity(intent);
                // Zero transition resources switch screens without animation.
                overridePendingTransition(0, 0);

                // Cerrar la actividad actual
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to the same pause screen that the end of the countdown opens, speaking the
        // next exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreEjercicio);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Cerrar la actividad actual
                finish();
            }
        });
        /*** Botón abrir cuadro de dialogo Cerrar Clase ****/
        ImageView cerrarClase = findViewById(R.id.buttonClose);

        cerrarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the variable is never used
                // again.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /**** BOTÓN COMPARTIR ***/
        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store listing as plain text through the system chooser, after
                // pausing like the other overlay actions.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        /*** Cronómetro ***/
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it empties toward the other end as
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field, which is why the tick below reaches the seconds value
        // through MainActivity4.this.duration. Example: 40 becomes 40000 ms.
        int duration = this.duration * 1000; // Convert duration to milliseconds
        // First countdown, started as soon as the activity is created. It is stored in timer so
        // Continue and onDestroy can cancel it.
        timer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity4.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    /*** Reanudar y detener el GIF con la actividad ***/
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. It leaves isPaused and the timer
        // alone, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    /*** Cuadro de diálogo al presionar boton atrás***/
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses the GIF and the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*** Cuadro de diálogo "Cerrar clase" ***/
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent window background. The dialog
         * references are local, so closing it depends only on its own buttons and on cancel.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it. None of these paths clear
            // isPaused, so the countdown waits for Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancel = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit finishes this screen and opens the class overview.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intenthome = new Intent(getApplicationContext(), Clase10Activity.class);
                    startActivity(intenthome);
                }
            });

            // Dismisses the dialog only; the countdown still needs the Continue button to resume.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle and speaks the next exercise if those preferences allow, then replaces this screen
     * with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + nombreEjercicio);
        }
            Intent intent = new Intent(MainActivity4.this, Pause_5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }

    /*** ANUNCIOS ***/
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // Keeps the banner's state in step with the activity's lifecycle.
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
        // Cancels the countdown so no tick or finish runs against a destroyed activity and starts
        // another screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
