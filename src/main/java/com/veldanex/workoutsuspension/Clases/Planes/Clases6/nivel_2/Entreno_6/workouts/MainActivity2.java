/*
 * Runs one timed exercise screen of a workout. It shows a title, an image and a looping GIF,
 * counts down 40 seconds on a text view and a progress bar, and then opens the following pause
 * screen. Pause, continue, info, share and close actions all share the isPaused and isCanceled
 * flags. A running timer checks these flags on every tick and cancels itself once either is set,
 * while continue builds a fresh timer from timeRemaining. When the count ends, or the user skips
 * left or right, the screen plays a whistle and speaks a voice cue according to the "pito" and
 * "voz" preferences, starts Pause_2 or Pause_3 without animation and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    //AnuncioBotton
    private AdView mBottomBanner;
    /**
     * Added to every ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Set by every action that should halt the countdown. The timer does not stop at once but
     * cancels itself on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still firing cannot call onCountdownFinish
     * and open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by onTick. Continue restarts from this value, so
     * it can be behind the real time by up to one tick interval.
     */
    private long timeRemaining = 0;


    /**
     * Workout length in seconds. It is also the base of the progress divisor, where duration*10 ms
     * equals one percent of the full time.
     */
    private int duration;
    private SharedPreferences sharedPref;


    /**
     * Name spoken after the pause word when moving forward; the left button speaks ejercicioName
     * instead.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //GIF
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation stops and the flag is set; the timer itself ends on its next
                // tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(MainActivity2.this);
            }
        });

        // @@@@@@@@@@@@@@@@@@@@ Segundos en Pantalla
        int seg = 40;

        // @@@@@@@@@@@@@@@@@@@@ String Title Text
        String titulo = getResources().getString(R.string.z02);
        ejercicioName = titulo;

        // @@@@@@@@@@@@@@@@@@@@ String Info Text
        String frase = getResources().getString(R.string.Desc_z02);
        ejercicioDesc = frase;

        // @@@@@@@@@@@@@@@@@@@@ Nombre del Gif
        String gif = "z02.gif";
        ejercicioGif = gif;

        // @@@@@@@@@@@@@@@@@@@@ Nombre del Video de YouTube
        String video = "sNKyT22Drak";
        ejercicioVideo = video;

        // @@@@@@@@@@@@@@@@@@@@ String next Exercise
        String ejercicio_next =  getResources().getString(R.string.z63);
        ejercicioNext = ejercicio_next;


        // @@@@@@@@@@@@@@@@@@@@ Nombre de la Imagen
        int id = R.drawable.clases_06;
        ImageView imageExercise = findViewById(R.id.image);
        imageExercise.setImageResource(id);

        // @@@@@@@@@@@@@@@@@@@@ Establecer texto del título
        TextView text_title = (TextView) findViewById(R.id.titulo);
        text_title.setText(titulo);

        //***********************************************CÓDIGO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // An IOException from a missing or unreadable asset is swallowed, leaving the GIF view
        // empty while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte [] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // @@@@@@@@@@@@@@@@@@@@ Establecer Icono del Ejercicio 2
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        // @@@@@@@@@@@@@@@@@@@@ Boton de Info:
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the same title, description, GIF asset name and video id
        // used here; the countdown stops on its next tick.
        buttonInfo.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                    i.putExtra("titulo", titulo);
                    i.putExtra("desc", frase);
                    i.putExtra("gif", gif);
                    i.putExtra("video", video);
                    startActivity(i);
                }
            }
        );


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Get the time of the workout
        int duration = Integer.parseInt(seg +"");
        this.duration = duration;

        //***********************************************AnuncioBotton
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer is running, so a double tap cannot start two
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // Cancelling the old timer guards against it still being scheduled when the new
                // one starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor makes progress a percentage of the full time: with 40
                            // seconds the divisor is 400, so 40000 ms left gives 100 and 10000 ms
                            // gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }
                    @Override
                    public void onFinish() {
                        // A timer paused or canceled right at its end must not advance to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //Get value Voice from settings
                if(sharedPref.getBoolean("voz", true)){
                    // Spoken when the countdown resumes.
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cannot reach
                // onCountdownFinish after this screen has opened Pause_2.
                isPaused = true;
                isCanceled = true;
                //Get text to Voice from settings

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNow = ejercicioName;
                    // Speaks the pause word followed by the current exercise's name; the right
                    // button and the natural finish use ejercicioNext instead.
                    ttsManager.initQueue(pausa + ejercicioNow);
                }
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Passing zero for both animation resources switches screens without a transition.
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Get text to Voice from settings

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNow = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNow);
                }
                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                MainActivity2.this.overridePendingTransition(0, 0);
                MainActivity2.this.finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so isPaused stays true
                // and the countdown stays stopped until the continue control is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the workout, so returning from the chooser leaves the timer
                // stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // towards zero.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        // Created only after all listeners are set; the listeners reach it only when clicked,
        // after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds becomes 40000 ms, ticking every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    protected void onStart(){
        super.onStart();
        // Starts the GIF each time the screen becomes visible, matching the stop in onStop.
        gifImageView.startAnimation();
    }

    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit confirmation and halts the countdown and
        // GIF, as the close button does.
        new DialogCerrarRutina(MainActivity2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of a natural countdown; both timers call it only when neither flag is set.
     */
    private void onCountdownFinish(){
        // Forces the bar to empty, since the last tick may have left it slightly above zero.
        progressBar.setProgress(0);
        //Get value whistle from settings
        if(sharedPref.getBoolean("pito", true)){
            // The whistle defaults to on when "pito" was never saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Get text to Voice from settings
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNow = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNow);
        }

        Intent intent = new Intent(this,Pause_3.class);
        startActivity(intent);
        MainActivity2.this.overridePendingTransition(0, 0);
        // Finishing removes this exercise screen from the back stack, so back from the pause
        // screen does not return to it.
        finish();
    }
    //***********************************************AnuncioBotton
    private void setUpBottomBanner() {

        // Each request carries DEVICE_ID as a test device; the listener callbacks that follow are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).
                build();
        mBottomBanner.loadAd(adRequest);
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
        // The null checks skip forwarding the lifecycle call when the banner field holds no view.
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
        // Cancels the timer so no later tick touches the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirm-exit dialog as a side effect of its constructor, so callers
     * create it with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);//Creo el Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Oculto la barra superior mediante la propiedad cargada a través del builder del dialog
            dialog.setCancelable(true);//Seteo cancelable el dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Creo el fondo Transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//Cargo el layout xml

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the stopped timer from triggering onCountdownFinish
                    // while the activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity before the workout's start screen is launched fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            //muestro en pantalla
            dialog.show();
        }
    }
}
