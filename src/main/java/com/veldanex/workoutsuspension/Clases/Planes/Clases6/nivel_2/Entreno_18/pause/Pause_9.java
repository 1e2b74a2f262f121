/*
 * Runs a 40-second rest countdown before the next exercise of a workout sequence, showing the
 * upcoming exercise's title, animated GIF and a detail link. One CountDownTimer at a time drives
 * the seconds text, the progress bar and timeRemaining, and the isPaused and isCanceled flags are
 * shared by every click handler and timer callback. Pausing only sets a flag, and the running
 * timer cancels itself on its next tick. Resuming builds a fresh timer from timeRemaining. When a
 * timer finishes, the activity optionally whistles and speaks, then opens MainActivity9 and closes
 * the task's activities below it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    //*** ADMOB BANNER ***
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad banner, loaded once in onCreate and then paused, resumed and destroyed along with
     * the activity lifecycle.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It sets the timer's total length and is also the divisor that scales
     * remaining milliseconds into progress.
     */
    private int duration;

    //1. Initializing info clases xml variables
    String ejercicio0Name;
    /**
     * Title of the exercise that follows this rest, used for the heading, the detail screen and
     * the spoken announcement when the rest ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //GIPHY
    private GifImageView gifImageView;

    //TEXT TO SPEECH
    private TTSManager ttsManager = null;

    //PAUSE TIMER
    private boolean isPaused = false;
    /**
     * The live timer. The continue button replaces it, so onDestroy must cancel whichever instance
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen, so that a timer still queued cannot start MainActivity9
     * after another screen has already been launched.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick. Continue restarts from this value, so time
     * counted after the last tick before a pause is lost; that is at most the 100 ms tick
     * interval.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Seteo la orientación de la actividad
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES6 NIVEL2 ENTRENO18
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog shows itself from its constructor, so the reference is not needed.
                // The timer stays stopped until continue is pressed.
                DialogInfoClases6Nivel2Entreno18 d = new DialogInfoClases6Nivel2Entreno18(Pause_9.this);
            }
        });

        //4. Set the name language codes
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        //5. Mostrar ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIPHY
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the read
            // fails, the title and timer still work without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //6. Mostrar las etapas del entrenamiento
        ImageView ejercicio9Img = findViewById(R.id.ejer9);
        ejercicio9Img.setImageResource(R.drawable.ic_ejercicios);
        ejercicio9Img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //7. Mostrar la imagen que corresponde al entrenamiento
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Store the Strings in local variables to be accessed by Intent
        String saveTitulo = ejercicioName;
        String saveDesc = ejercicioDesc;
        String savePGif = ejercicioGif;
        String saveVideoEsp = ejercicioVideo;

        //8. Mostrar el detalle del ejercicio con onclick
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so the rest is not consumed
                // while the user reads.
                gifImageView.stopAnimation();
                isPaused=true;
                // Pass the Strings from above to a new Intent
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo", saveTitulo);
                i.putExtra("desc", saveDesc);
                i.putExtra("gif", savePGif);
                i.putExtra("video", saveVideoEsp);
                startActivity(i);
            }
        });

        //ADMOB BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //9. PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TIMER PAUSA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "40";
        duration = Integer.parseInt(dur);
        progressBar = findViewById(R.id.progressBar);
        // Rotated by half a turn so the bar's decreasing progress is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is started here so that it is ready by the time the first announcement is
        // queued.
        ttsManager.init(this);
        // The multiplication is done in int before widening to long: 40 * 1000 = 40000 ms.
        long durEnMili = duration*1000;
        countDownTimer = new CountDownTimer(durEnMili, 100)
        {
            @Override
            public void onTick (long millisUntilFinished){
                // Pausing does not stop the timer directly. The next tick, at most 100 ms later,
                // sees the flag and cancels, leaving timeRemaining at its last value.
                if(isPaused || isCanceled){
                    this.cancel();
                }
                else {
                    // Integer division truncates, so 39950 ms shows 39 and the display reaches 0
                    // only during the last second.
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                    // Divides by duration * 10 so the full length maps to 100. For example, 40000
                    // / 400 = 100 and 20000 / 400 = 50.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish () {
                // Guards against a finish that arrives after a pause or a navigation, which would
                // otherwise launch the next activity twice.
                if (isPaused || isCanceled) return;
                //sound
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(nextActivity);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, so back from MainActivity9 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        //10. Cerrar actividad si se presiona el boton
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the close dialog pauses the countdown. Dismissing the dialog leaves it
                // paused until continue is pressed.
                DialogCerrarRutina d = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        //11.SHARE BUTTON
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the timer because the chooser takes the user away from this
                // screen.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //11. Continuar a siguiente ejercicio si se presiona el boton
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                //continua
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                //GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //TIMER
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a paused tick. It is
                    // cancelled again here so that it can never fire alongside its replacement.
                    countDownTimer.cancel();
                }
                // The replacement runs for the remaining time only, but progress is still divided
                // by the full duration. The bar therefore continues from where it stopped instead
                // of refilling.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            this.cancel();
                        }
                        else {
                            textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same flag check as the first timer's finish, so a pause or a navigation
                        // also stops the resumed countdown from advancing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //11. Pausar si se presiona el boton
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer sees it on its next tick and
                // stops, and the spoken cue is queued separately.
                isPaused = true;
                //pausa
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        //11. Volver al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // isCanceled keeps a pending finish from also launching MainActivity9 after
                // MainActivity8 has been started.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent nextActivity = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses plain finish, so only this pause screen is
                // closed.
                finish();
            }
        });

        //11. Ir al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skipping ahead cancels the countdown first, so its finish cannot open
                // MainActivity9 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent nextActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example after returning from
        // the detail screen. The countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation with the close-routine dialog and pauses the
        // countdown.
        DialogCerrarRutina d = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    //METODOS ADMOB BOTTOM BANNER
    private void setUpBottomBanner() {
        // The request marks the given device as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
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
        // Cancels the current timer so that no tick or finish touches views or starts activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //METODO CUADRO DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {


        /**
         * Builds a confirmation dialog and shows it immediately. Only the exit button changes
         * state; closing or continuing just dismisses it and leaves isPaused unchanged.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, with the same effect as
            // the close icon.
            dialog.setCancelable(true);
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
                    // isCanceled stops any queued timer callback before the workout's overview
                    // screen Clase6Nivel2Entreno18 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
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

}
