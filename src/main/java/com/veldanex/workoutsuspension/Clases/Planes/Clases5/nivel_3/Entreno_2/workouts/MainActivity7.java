/*
 * Runs one 50-second exercise with a countdown, GIF, voice cues and a bottom banner ad. Three
 * fields link the button listeners to the timer callbacks: isPaused, isCanceled and timeRemaining.
 * A button stops the timer by setting a flag, and the timer cancels itself on its next tick. Play
 * then starts a new timer from timeRemaining. The arrows and the close dialog leave the screen.
 * Only a countdown that reaches zero with no flag set calls onCountdownFinish and moves on to
 * Pause_8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate. Listeners read it only when clicked, after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Seconds per run. progress = millisUntilFinished / (duration * 10), so 50,000 ms gives 100,
     * 25,000 ms gives 50, and 0 gives 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Given to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * While true, the running timer cancels itself on its next tick. Play clears it and builds a
     * new timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the close dialog's exit, and cleared only by Play. It also stops
     * onFinish, so a departing screen can't open Pause_8.
     */
    private boolean isCanceled = false;
    /**
     * Updated by every active tick, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the screen moves on to Pause_8, from the right arrow or at the end of the
     * countdown.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // BOTON INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the timer, then opens the info dialog. The timer stays stopped
        // until Play is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(MainActivity7.this);
            }
        });


        // Fixed data for this exercise: the title, the description, the asset GIF, a video id for
        // the detail screen, and the next exercise's name.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        // IMAGEN
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // NOMBRE EJERCICIO
        TextView nameEjer = findViewById(R.id.titulo);
        nameEjer.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset can't be read, the exception is ignored and the view shows no GIF.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // HERRAMIENTAS
        ImageView ejer7 = findViewById(R.id.ejer7);
        // Sets the tool icon for this exercise.
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // INFO EJERCICIO
        LinearLayout info_ejero = findViewById(R.id.info);
        info_ejero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the title, description, GIF and video under the extras titulo, desc, gif
                // and video.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // OCULTAR OPCIONAL
        ImageView ejer11 = findViewById(R.id.ejer11);
        // The shared layout has optional tool icons that this exercise doesn't use, so they are
        // hidden.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // AJUSTES //CONTADOR DE PITO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String nCant = "50";
        // Parses to 50 seconds, so the first timer runs 50,000 ms.
        duration = Integer.parseInt(nCant);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // BOTON PLAY
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
// Only acts while paused, so pressing Play during a run keeps the current timer going.
if (!isPaused) return;
// Iniciar el countdown desde el tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled too, so the new timer can tick and finish normally.
                isCanceled = false;
                // This local copy shadows the field. Paused at 12,300 ms, the new timer runs 12.3
                // s more.
                long timeRemaining = MainActivity7.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before the reference is replaced, so only one timer
                    // writes the shared fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 12,300 / (50 × 10) = 24.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or a departure does nothing here.
                        if (isPaused || isCanceled) return;
                        // Ejecutar la siguiente parte del código
                        onCountdownFinish();
                    }
                }.start();
                // When the voz preference is on (default true), the resume is announced.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only isPaused and leaves isCanceled false, so Play can pick up from the
                // saved timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // FLECHA IZQUIERDA
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel on its next tick, so it cannot
                // call onCountdownFinish after this screen has moved to Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Speaks the pausa string followed by the current exercise name.
                    ttsManager.initQueue(pausaText + ejerName);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Switches with no animation, and finish() leaves no copy of this exercise on the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // FLECHA DERECHA
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it moves forward to Pause_8 and announces the next
                // exercise instead of the current one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausaText + nextExercise);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON CERRAR ACTIVITY
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog also shows it. The timer is paused and stays paused after
                // the dialog is dismissed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text store link through a system chooser, after pausing the
                // timer.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // BARRA PROGRESO
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped as its value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //PREPARA LA VOZ
        ttsManager = new TTSManager();
        // This runs before any click can, because clicks are handled only after onCreate returns.
        ttsManager.init(this);
        // LANZA EL TIEMPO
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the next tick, at most about 100 ms later, cancels this
                // timer. timeRemaining then keeps the last running value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left by integer division, so 49,950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved so that a pause can resume from this point.
                    MainActivity7.this.timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Ejecutar la siguiente parte del código
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example after the
        // detail or share screen. The countdown itself is not restarted.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses and asks through the close dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: whistle and voice each depend on their own preference (both
     * default to true), then the screen is replaced by Pause_8. overridePendingTransition(0, 0)
     * removes the animation, and finish() keeps this exercise off the back stack.
     */
    private void onCountdownFinish() {
        // Ejecutar la siguiente parte del código
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is true or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausaText = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausaText + nextExercise);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Dialogo - inicio - DIALOGO - inicio - DIALOGO - inicio - DIALOGO - inicio - DIALOGO - inicio - DIALOGO
     **/
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Removes the title and makes the window transparent, so only the dialog layout's own
            // background shows. Back can cancel the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves the exercise paused until Play is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set first, so the timer cancels itself instead of reaching onFinish and
                    // opening Pause_8 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity. Clase5Nivel3Entreno2 is then started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Just closes the dialog. The timer resumes only from the main Play button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Dialogo - fin - DIALOGO - fin - DIALOGO - fin - DIALOGO - fin - DIALOGO - fin - DIALOGO - fin - DIALOGO
     **/


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // ANUNCIO ABAJO - inicio
    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events change nothing here.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    // ANUNCIO ABAJO - fin


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed only if its lookup in onCreate returned a view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner whenever the activity goes into the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels whichever timer the field holds, either the first one or the latest one made
            // by Play.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

}
