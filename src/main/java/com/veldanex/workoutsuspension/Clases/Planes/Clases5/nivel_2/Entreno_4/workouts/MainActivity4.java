/*
 * Runs one timed exercise interval of a workout plan. It shows the exercise title and an animated
 * GIF read from assets, counts down a fixed number of seconds on a text label and a progress bar,
 * and then moves on to a pause screen. The shared flags isPaused and isCanceled steer the whole
 * flow: buttons and dialogs set them, the timer's tick callback cancels itself when either is set,
 * and Continuar clears both and starts a new timer from the saved timeRemaining. Voice prompts and
 * the end whistle depend on default shared preferences, and a bottom ad banner follows the
 * activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

//**************************************************************************
//******************* TABATA WORKOUT  **************************************
//**************************************************************************
public class MainActivity4 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or covers the exercise, after which the next tick cancels
     * the running timer; only the Continuar button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a finish callback that still arrives does not start
     * a second navigation; Continuar also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that ran unpaused. Continuar builds its new timer
     * from this value, so the countdown resumes rather than restarting. It stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise data fixed in onCreate: the name is shown and spoken, the description, GIF asset
     * and video go to the detail screen, and ejercicioNext is spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Interval length in seconds; it sets both the timer length and the progress-bar divisor.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locked before the layout is inflated, so the screen only appears in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //**************************************************************************
        //******************* DIALOG INFO ******************************************
        //**************************************************************************
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; nothing here
                // resumes them, so the user resumes with Continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno4 dialog = new DialogInfoClases5Nivel2Entreno4(MainActivity4.this);
            }
        });

        //**************************************************************************
        //******************* ACTIVITY EJERCICIO ***********************************
        //**************************************************************************

        //Boton Detail Activity Clases
        ejercicioName = this.getResources().getString(R.string.z39);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z39);
        // Asset file name opened below and also passed to the detail screen; ejercicioVideo is
        // forwarded unchanged as the "video" extra.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = this.getResources().getString(R.string.z43);

        //Imagen
        ImageView imag = (ImageView) findViewById(R.id.image);
        imag.setImageResource(R.drawable.clases_05);

        //Titulo Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //GifImageView
        InputStream inputStream = null;
        try {
            // The whole GIF is read into a byte array before being handed to the view; an
            // IOException leaves the view without GIF data while the rest of the screen is still
            // set up.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Seleccionar mas ejercicios
        final String titulo2 = ejercicioName;
        // Final locals capture the exercise values so the anonymous click listener below can put
        // them into the intent.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imag1 = (ImageView) findViewById(R.id.ejer4);
        imag1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise under the keys titulo, desc, gif and video; this activity
                // stays paused while the detail screen is open.
                Intent mIntent = new Intent(MainActivity4.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titulo2);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }
        });

        //**************************************************************************
        //******************* COUNTER TIMER ****************************************
        //**************************************************************************

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the duration of the interval
        duration = Integer.parseInt("20");

        // Initialize Admob Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner as soon as its view is found; its pause, resume and destroy calls
        // follow in the lifecycle methods below.
        setUpBottomBanner();

        //Boton Continuar
        ImageView i = findViewById(R.id.continuar);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the countdown is already running, so a tap never starts a
                // second timer on top of a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Resetear el estado de pausa cuando se reanuda
                isCanceled = false; // Resetear el estado de cancelación cuando se reanuda

                long millisInFuture = timeRemaining; // Utilizar el tiempo restante guardado
                long countDownInterval = 100;
                // Cancels any earlier timer before creating the new one, so two timers can't both
                // write timeRemaining or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar el tiempo restante en segundos

                            // Actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millisUntilFinished divided by duration*10: with
                            // duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50, and the value falls toward 0 as time runs out.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // The first tick after a pause or cancel stops this timer, while
                            // timeRemaining keeps the value from the last unpaused tick.
                            cancel(); // Cancelar el temporizador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that comes after a pause or cancel is dropped, so only an
                        // uninterrupted countdown moves on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech stays on until the user turns
                // it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        //Boton Pausa
        ImageView imageView = findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // Only the flag is set here; the timer itself is cancelled on its next tick.
                isPaused = true;
            }
        });

        //Boton Left
        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the still-running timer cannot call
                // onCountdownFinish and open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity4.this.getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(string + name);
                }
                // The left button goes to Pause_4 and speaks the current exercise name. The right
                // button below goes to Pause_5 with the next name, the same target as a finished
                // countdown.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // A zero animation makes the switch to the pause screen instant, and finish
                // removes this screen so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Right
        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity4.this.getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(string + next);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //**************************************************************************
        //******************* DIALOG CERRAR RUTINA *********************************
        //**************************************************************************
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so no further call is
                // made on it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //**************************************************************************
        //******************* SHARE VIA ********************************************
        //**************************************************************************
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text line through the system chooser; the countdown stays paused
                // afterward.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Get progress bar and setup countdown timer
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so the shrinking progress value empties from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize text-to-speech
        ttsManager = new TTSManager();
        // The click listeners above read these views and the speech manager only when tapped,
        // after onCreate has returned. The first timer is started last so its first tick finds
        // them assigned.
        ttsManager.init(this);

        // Setup countdown timer
        long millisInFuture = (long) duration * 1000;
        // The first run covers the full interval of duration*1000 ms, so 20 s gives 20000 ms, with
        // a 100 ms tick interval requested.
        long countDownInterval = 100;
        // Uses the same tick and finish logic as the Continuar timer, which differs only in
        // starting from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar el tiempo restante en segundos

                    // Actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //**************************************************************************
    //******************* GIF IMAGE VIEW  **************************************
    //**************************************************************************
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible and stops in onStop, even if the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //**************************************************************************
    //******************* DIALOG CERRAR RUTINA *********************************
    //**************************************************************************
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses, so leaving the
        // routine needs Salir.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the close-routine dialog from its constructor. The close icon and
     * Continuar only dismiss it, leaving the routine paused until the Continuar button on the
     * screen is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back dismiss the dialog with the same effect as its Continuar
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps a late onFinish from navigating. finishAffinity
                    // finishes this activity and those below it with the same affinity before the
                    // plan screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class));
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
     * Shared end of an uninterrupted countdown, reached only from a timer's onFinish when neither
     * flag is set.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty at the end, whatever value the last tick left.
        progressBar.setProgress(0);

        // The "pito" preference, default true, controls the whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String string = MainActivity4.this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(string + next);
        }

        // A finished interval goes to Pause_5, the same screen as the right button.
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //**************************************************************************
    //******************* ADMOB BANNER  ****************************************
    //**************************************************************************
    private void setUpBottomBanner() {
        // Create an ad request for test devices.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the banner with the test device registered in the request.
        mBottomBanner.loadAd(adRequest);

        // Event Listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //**************************************************************************
    //******************* ADMOB LISTENERS  *************************************
    //**************************************************************************
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in each lifecycle method.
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
        // Cancels the timer when the activity is destroyed, so its callbacks stop updating views
        // or navigating afterward.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
