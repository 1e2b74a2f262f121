/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise GIF and name, counts
 * down 40 seconds in 100 ms ticks, and then whistles, announces the next exercise by text to
 * speech and opens Pause_6. Pause, skip, info, share, close and back all work by setting the
 * shared isPaused and isCanceled flags. The running CountDownTimer reads those flags on every tick
 * and cancels itself. Continue builds a new timer from timeRemaining, the last value a running
 * tick stored. The "voz" and "pito" preferences, both on by default, turn speech and the whistle
 * on or off.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.DialogInfoClases6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * AdMob style banner and device id
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Bottom ad view; it is loaded in setUpBottomBanner and follows the activity's resume, pause
     * and destroy.
     */
    private AdView mBottomBanner;

    /**
     * GIF image
     */
    private GifImageView gifImageView;

    /**
     * Progress Bar
     */
    private ProgressBar progressBar;

    /**
     * Shows the remaining whole seconds, written by each running tick.
     */
    private TextView textView;

    /**
     * Text to speech
     */
    private TTSManager ttsManager = null;

    /**
     * True while the countdown should be stopped; each tick cancels the timer when it sees this
     * set, and Continue clears it.
     */
    private boolean isPaused =false;
    /**
     * The active countdown; Continue replaces it, and onDestroy cancels whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (skip or exit), so a tick or onFinish that still arrives does
     * nothing.
     */
    private boolean isCanceled = false;

    /**
     * Shared Preferences
     */

    private SharedPreferences sharedPref;

    /**
     * Timer
     */

    private int duration;
    /**
     * Milliseconds left as of the last running tick; Continue restarts from this value.
     */
    private long timeRemaining = 0;

    /**
     * Image
     */

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * String
     */

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Next exercise's name; it is spoken when the countdown ends or when skipping forward.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Hacemos que la orientacion sea portrait

        setContentView(R.layout.activity_clase_ejercicio); //tenemos que cargar el layout

        //Botones, imagenes, etc...

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown. It stays paused after the dialog closes
        // until Continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(MainActivity5.this);
            }
        });

        /**
         * Metodos de categoria
         */
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z28);

        // The ejer11 to ejer15 slots of the shared layout are hidden on this screen.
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


        /**
         * Imagen principal, nombre ejercicio, Gif
         */

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset can't
        // be read, the exception is ignored, the view stays empty and the rest of onCreate still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies of the exercise data are captured by the info listener below and sent to
        // the detail screen as extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //aqui podemos elegir el primer ejercicio que queremos que muestre al iniciar.

        ImageView image2 = findViewById(R.id.ejer5);
        // Gives the ejer5 slot a different icon from the other slots.
        image2.setImageResource(R.drawable.ic_tool_8);

        //Le damos el click y se abre la activity de informacion con todos los datos
        LinearLayout buttonInfo2 = findViewById(R.id.info);

        // Stops the GIF and pauses the countdown before opening the detail screen, so the timer
        // does not run out while that screen is on top.
        buttonInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent clase;
                clase = new Intent(MainActivity5.this ,  DetailActivityClases.class);
                //le damos a la activity los valores de cada ejercicio
                clase.putExtra("titulo",titu);
                clase.putExtra("desc",des);
                clase.putExtra("gif",g);
                clase.putExtra("video",v);
                startActivity(clase);
            }
        });


        /**
         * Shared Preferences
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**
         * Defaults and timers
         */
        String defaultString = "40";
        // Round-trips through String and int, which leaves duration at 40 seconds.
        int defaultValue = Integer.parseInt(defaultString);
        duration = Integer.parseInt(String.valueOf(defaultValue));

        /**
         * Banner
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner to be assigned first, because setUpBottomBanner calls it directly.
        setUpBottomBanner();

        // Boton para reanudar - resume
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts when paused, so pressing it while the timer runs does not
                // start a second timer.
                if (!isPaused) return;
                //reinicial el gif, ponemos que is Pause sea falso y is canceled false
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining starts at 0, so Continue pressed before any running tick has
                // stored a value creates a timer of 0 ms.
                long timeToSet = timeRemaining ;

                // Drops the previous timer before the new one is assigned. Usually that timer has
                // already cancelled itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeToSet, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself; timeRemaining is
                        // only updated while running, so it keeps the last value seen before a
                        // pause.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 1% of the full time in ms, so the result is the
                            // percentage left. Example: 20000 ms left of 40 s gives 20000 / 400 =
                            // 50, and a full 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Without this guard, a timer that ends right after a pause or skip would
                        // also open Pause_6 and leave a second copy of that screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //activar voz de esta activity
                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the resume phrase; the preference defaults to true, so speech is on
                    // until the user turns it off.
                    String  weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Boton para pausar - pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not touch the timer itself. It only sets isPaused below, and the
                // running timer cancels itself on its next tick, keeping timeRemaining.
                gifImageView.stopAnimation();
                //activar voz de esta activity
                if (sharedPref.getBoolean("voz", true))
                {
                    String  pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        // Boton para ir atras (skip left) - ir al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the old timer stops and its onFinish cannot also
                // navigate after this activity finishes.
                isPaused = true;
                isCanceled = true;
                //activar voz de esta activity
                if (sharedPref.getBoolean("voz", true))
                {
                    // Announces the current exercise's name, not the next one's, after the pause
                    // phrase.
                    String  pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(pausa + siguiente);
                }

                // Skipping back goes to Pause_5 and finishing removes this screen, so back does
                // not return here.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton para ir adelante (skip) - ir al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as skip back, but it moves forward to Pause_6, the same screen the timer
                // opens when it ends.
                isPaused = true;
                isCanceled = true;
                //activar voz de esta activity
                if (sharedPref.getBoolean("voz", true))
                {
                    String  pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent clase4 = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(clase4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton de cerrar cuadro de dialogo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only constructing the dialog is enough, because its constructor shows it. The
                // countdown stays paused whether the user then continues or closes the dialog.
                DialogCerrarRutina dialog = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other overlays, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /**
         * ponemos el reloj con el tiempo sobreseido
         */

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar half a turn makes it shrink toward the opposite end as the progress
        // drops from 100 to 0.
        progressBar.setRotation(180);

        // The progress bar, the timer text and the speech engine are set up here, before the first
        // timer starts, because ticks and announcements use them.
        textView = findViewById(R.id.timer);

        //Codigo del temporizador
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s times 1000 gives 40000 ms; the int product is widened to long.
        long timeToSet = duration * 1000;

        // This first timer works like the one Continue creates: it updates the display and
        // timeRemaining only while neither flag is set.
        countDownTimer = new CountDownTimer(timeToSet, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Same guard as in the resumed timer: a pause or skip at the very end must not
                // trigger navigation.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen. isPaused is not changed, so the countdown stays stopped until
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation is stopped when the screen is hidden; the countdown is left as it is.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, the same as the close
        // button.
        DialogCerrarRutina dialog = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Acciones del programa
     */

    // Accion que hacemos una vez acabado el timer
    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a small non-zero value.
        progressBar.setProgress(0);

        //si el pito sonido esta activo, sonar
        if(sharedPref.getBoolean("pito", true))
        SoundPool.playWhistle(getApplicationContext());

        //activar voz de esta activity
        if (sharedPref.getBoolean("voz", true))
        {
            // Speaks the pause phrase followed by the next exercise's name.
            String  pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente );
        }

        //cambiar a la siguiente activity
        Intent clase5 = new Intent(MainActivity5.this, Pause_6.class);
        // The transition animation is turned off so the switch to the pause screen looks instant.
        // Calling finish removes this exercise from the back stack.
        startActivity(clase5);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * AdMob banner setup
     */
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events have no effect on the workout.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }

        });
    }

    // --------------------------- On Resume Override ---------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Guarded against a null banner, which findViewById returns when the layout lacks that
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // --------------------------- On Pause override ---------------------------
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // --------------------------- On Destroy override ---------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Dialog Box
     */

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; nothing keeps a reference to the
         * instance afterwards.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context); //pone una caja de dialogo encima de todo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch closes the dialog, and the workout stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so no late tick or onFinish acts during the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task, then opens the plan
                    // screen as the only screen left.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; the user still has to press
                    // Continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
