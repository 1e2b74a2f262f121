/*
 * Runs one timed exercise screen of a workout sequence. It loops a GIF read from the assets,
 * counts down from 40 seconds with a number and a progress bar, and opens a rest screen when time
 * runs out or the user skips. The flags isPaused and isCanceled are shared by every handler:
 * handlers set them, and each timer callback reads them to cancel itself or skip the finish step.
 * Resuming builds a fresh timer from timeRemaining, the value stored by the last tick that ran.
 * Voice cues and a whistle play only when the "voz" and "pito" preferences are on, which they are
 * by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    // Text-to-speech manager
    private TTSManager ttsManager = null;

    /**
     * Assigned from a local of the same name in onCreate, so listeners and the lifecycle methods
     * all drive the same view.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Set true by the info, detail, pause, close, share and back actions, and cleared only by
     * continue. A running timer sees it at its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the user leaves the screen (left, right, or exit in the close dialog) so that a
     * pending tick or finish does nothing. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds, 40 here. It sets the total countdown and the divisor that scales
     * the progress bar.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick taken while running. Continue restarts the countdown from
     * this value rather than from the full duration.
     */
    private long timeRemaining = 0L;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Ads
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // set to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting the flag halts the countdown at its next tick.
                // Closing the dialog does not resume; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno11(MainActivity2.this);

            }
        });

        /** Programación **/
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        /** Imagen Principal **/

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        /** Título **/

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /** Animación **/

        GifImageView gifImageView = findViewById(R.id.gifImageView);
        // Listeners declared after the local capture it, while the info listener above and
        // onStart/onStop use the field; both refer to the same view.
        this.gifImageView = gifImageView;

        try{
            // Reads the whole asset into memory. If opening or reading fails, the IOException is
            // dropped and the screen still works, only without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ignored){ }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        /** Información para la pantalla de detalle **/

        LinearLayout ejercicio = findViewById(R.id.info);


        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // pass data to detail screen
                Intent detailScreen = new Intent(MainActivity2.this, DetailActivityClases.class);
                // The final copies taken above are what this listener captures and sends as
                // extras.
                detailScreen.putExtra("titulo", title);
                detailScreen.putExtra("desc", desc);
                detailScreen.putExtra("gif", gif);
                detailScreen.putExtra("video", video);

                startActivity(detailScreen);



            }
        });

        // shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration of exercise (in s)
        duration= Integer.parseInt("40");

        //Banners inferiores
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Loads the ad into the bottom banner view found just before this call.
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue works only while paused, so pressing it during a running countdown does
                // not start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Timer
                long remaining = timeRemaining;

                // Cancels the old timer before the reference is replaced, so two timers can never
                // update the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer built at the end of onCreate, but
                // it starts from the stored remaining time.
                timer = new CountDownTimer(remaining, 100L) { // tick = intervals for decrementing
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // decrement display
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // update progres bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40 the divisor is 400, so 20,000 ms left gives 50 and
                            // 40,000 gives 100.
                            progressBar.setProgress (progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // check if voice should play at begin
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a resume cue when voice is enabled.
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String voice = sn_weiter;
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continue, this does not check the current state, so pressing it again
                // repeats the spoken cue. The timer stops at its next tick after the flag is set.
                gifImageView.stopAnimation();

                // check if voice should play on pause
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String voice = sn_pause;
                    ttsManager.initQueue(voice);
                }

                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // check if voice should play
                if (sharedPref.getBoolean("voz", true)) {
                    // The left button announces the current exercise name and opens Pause_2. The
                    // right button announces the next exercise and opens Pause_3. Both set the
                    // flags first so the running timer cannot also fire onCountdownFinish.
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    String voice = pausa + ejercicio;
                    ttsManager.initQueue(voice);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the rest screen appear
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // check if voice should play
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String voice = pausa + ejercicio;
                    ttsManager.initQueue(voice);
                }

                // Same destination as a countdown that runs out, so skipping forward and finishing
                // normally both lead to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the countdown. Whether to exit or return is decided by
                // the buttons in DialogCerrarRutina.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // rotate progressBar by 180°
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // setting textView
        textView = findViewById(R.id.timer);

        // initialise TTS manager
        ttsManager = new TTSManager();
        // TTS is set up here, before onCreate returns. No handler that speaks can fire before
        // then.
        ttsManager.init(this);

        // Timer
        long durationToMillis = duration*1000; // 1000ms = 1s


        // Ticks every 100 ms. The number shown is whole seconds by integer division, so 12,345 ms
        // shows 12. A tick that sees either flag cancels this timer, and timeRemaining keeps the
        // last running value for continue.
        timer = new CountDownTimer(durationToMillis, 100L) { // tick = intervals for decrementing
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // update display
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // update progres bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // A finish that arrives after the user paused or left is ignored, so the rest
                // screen is never opened twice.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation when the screen becomes visible again, for example after
        // returning from the detail screen. The countdown stays paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the confirm dialog and pauses, the
        // same as the close button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // activity to switch to when timer is finished
    private void onCountdownFinish() {
        // set progress Bar = 0
        progressBar.setProgress(0);

        // check if bell (whistle) should play at end of exercise
        if (sharedPref.getBoolean("pito", true)) {
            // Reached only from a timer's onFinish when neither flag is set. The progress bar is
            // first forced to 0 because the last tick can leave a small nonzero value. Then the
            // optional whistle and the voice naming the next exercise play, and this screen is
            // replaced by Pause_3.
            SoundPool.playWhistle(getApplicationContext());
        }

        // check if voice should play at end of exercise
        if (sharedPref.getBoolean("voz", true)) {
            // The spoken text is the pause string followed directly by the next exercise name.
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String voice = pausa + ejercicio;
            ttsManager.initQueue(voice);
        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // setting up bottom Banner for Ads
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device in the request. The listener callbacks below are empty,
        // so loading results have no effect on the screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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
        // The banner is forwarded the activity's pause and resume so ad loading follows the
        // screen's visibility.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so no callback touches the views after the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this shows the dialog immediately, and callers keep no reference. As an inner
     * class, its buttons can set isCanceled and call activity methods.
     */
    private class DialogCerrarRutina {
        final Dialog dialog;

        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);

            // The no-title feature must be requested before setContentView, otherwise the window
            // rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without a default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Closing or continuing only dismisses the dialog. The countdown stays paused
                    // until the continue button on the main screen is pressed.
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Exit marks the run canceled so a late timer callback does nothing. It then
                    // finishes this task's activities down to this one's affinity and opens the
                    // workout's overview screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    Intent intent1 = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
                    startActivity(intent1);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

}
