/*
 * Runs a 40-second rest countdown before the exercise whose name, description, GIF and video id
 * come from the z39 resources, then opens MainActivity2 when the countdown runs out. Every control
 * that leaves or interrupts the countdown (pause, info, details, share, close, back) sets
 * isPaused. The running CountDownTimer checks that flag on each 100 ms tick and cancels itself,
 * after last storing the time left in timeRemaining. The Continue button builds a fresh timer from
 * timeRemaining, so a pause must come before each resume. The whistle and spoken cues follow the
 * "pito" and "voz" preferences, and the arrow buttons set isCanceled before jumping to
 * MainActivity1 or MainActivity2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.Clase5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.DialogInfoClases5Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_14.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Default shared preferences, read each time a cue is due, so a change to "pito" or "voz"
     * takes effect at the next cue.
     */
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before any initQueue call; every spoken cue goes through
     * it.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    //Indica si el temporizador está en pausa;
    private boolean isPaused = false;
    /**
     * Holds whichever timer was started last; Continue cancels and replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    //Indica si el temporizador se ha cancelado;
    private boolean isCanceled = false;
    //Variable oara guardar el tiempo restante;
    private long timeRemaining = 0;
    /**
     * Rest length in seconds. It sets the first timer's length and is also the divisor base for
     * the progress bar in both timers.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Used as the title and spoken when moving on to MainActivity2, whether by timer end or the
     * right arrow.
     */
    String ejercicioName;
    /**
     * Spoken only when the left arrow opens MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice for every banner request this screen makes.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear orientación;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Para llamar al Diálogo de información;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stops the animation and raises the pause flag. Nothing here resumes, so
                // after the dialog the countdown waits for the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(Pause_2.this);
            }
        });

        // The z78 and z39 resources give the two exercise names this screen announces; Desc_z39 is
        // only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF;
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read whole into memory before the view gets it. If opening or reading
        // fails, the catch leaves the view without GIF data and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Imagen Ejercicio;
        ImageView ejer2 = findViewById(R.id.ejer2);
        // Only ejer2 is tinted on this screen, while Pause_5 tints ejer5 instead.
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Para llamar a la información;
        final String titleText = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives four extras keyed titulo, desc, gif and video. The
                // GIF is passed as its asset file name, not as bytes.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This needs mBottomBanner assigned on the line above, or the load call has no view to act
        // on.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        String pausaTexto = getResources().getString(R.string.preparate);
        textPausa.setText(pausaTexto);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees, so it empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //inicializamos el TTS Manager;
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown Timer;
        long milisegundos = duration * 1000;
        // The 100 ms interval gives ten display and progress updates per second.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Every tick checks the flags and the timer cancels itself. A pause takes effect
                // within about 100 ms, and the tick that cancels does not touch timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12 950 ms shows "12" and the last 999 ms show
                    // "0".
                    String seconds = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(seconds);
                    // Dividing by duration * 10 = 400 gives a percentage of the full 40 s: 40 000
                    // ms gives 100, 20 000 ms gives 50, and 399 ms gives 0.
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);
                    // This is the last value seen while running, and Continue restarts from it.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If a pause or cancel landed before the end, nothing is played, spoken or opened.
                if (isPaused || isCanceled) return;
                // A missing key counts as true, so the whistle sounds unless it was stored as
                // false.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                // The next screen opens with no transition animation. finishAffinity then clears
                // this task's stack, so Back from MainActivity2 cannot reach this pause screen.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // Botón Cerrar;
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows straight away from its constructor, and the countdown is paused
                // behind it.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Botón Compatir;
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share of the app's store link goes through a chooser. The countdown
                // stays paused while the user is away.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Botón Continuar;
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // The sn_weiter phrase is queued only when voice cues are enabled.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long countdown = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the previous timer if it has not already cancelled itself on a tick.
                    countDownTimer.cancel();
                }
                // The new timer runs only for what was left. For example, a pause at 12 950 ms
                // restarts a 12 950 ms countdown, and the bar resumes at 32.
                countDownTimer = new CountDownTimer(countdown, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String seconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(seconds);
                            // This still divides by the full duration, so the bar continues from
                            // where it stopped instead of refilling.
                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This body matches the first timer's onFinish, so a change to the
                        // end-of-rest behaviour must be made in both places.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Botón Pausa;
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick and cancels itself;
                // timeRemaining keeps the value for Continue.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        // Para ir al 1º Ejercicio;
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the next tick cancel the timer and makes any late
                // onFinish return early, so MainActivity2 is not opened as well.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike finishAffinity at timer end, so screens
                // below it in the task stay.
                finish();
            }
        });
        // Para ir al Ejercicio siguiente;
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next exercise, with the
                // same flag handling as the left arrow.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz == true) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     *También necesitamos llamar al método resume para reanudar cualquier banner que se haya pausado;
     */

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner that onPause paused.
            mBottomBanner.resume();
        }
    }


    /**
     *También necesitamos llamar al método de pausa para pausar cualquier anuncio de anuncio que se esté cargando;
     */

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Por último, necesitamos llamar al método de destrucción para destruir cualquier anuncio de banner;
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, for example after returning
        // from the detail or share screen. The countdown, however, stays stopped until Continue is
        // pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Por si se pulsa el botón hacia atrás;
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the close dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Para usar el banner;
    private void setUpBottomBanner() {
        // The request is marked with DEVICE_ID as a test device; the listener callbacks are left
        // empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    /**
     * Diálogo que aparece cada vez que se pulsa el botón cerrar;
     */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, and the object keeps no state of its own.
         * Only Salir leaves; the other two buttons and a cancel just dismiss it, so the screen
         * stays paused.
         */
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, with the same effect as Cerrar.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            // A transparent window background lets the shape of the custom layout show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is raised first so the paused timer stays stopped. This activity
                    // then finishes and the plan screen Clase5Nivel3Entreno14 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only dismisses the dialog; the countdown resumes only through the
                    // Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
