/*
 * Runs one timed exercise of the routine: it loads the exercise texts, GIF and video id, animates
 * the GIF from the assets and counts down 35 seconds on a progress bar and a seconds label. The
 * fields isPaused and isCanceled are shared by every button and by the timer callbacks. A button
 * only sets them, and the running timer notices them on its next tick and cancels itself. Continue
 * builds a fresh timer from timeRemaining, the last value a tick stored. When time runs out,
 * onCountdownFinish opens Pause_14, and the left and right buttons jump to Pause_13 or Pause_14
 * directly.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Both views are assigned near the end of onCreate, after the listeners that use them are
     * attached. The listeners only read them later, on a click or a timer tick, so they are set by
     * then.
     */
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Stays null until the end of onCreate. Every voice announcement in the click handlers and in
     * onCountdownFinish relies on it being initialised by the time a click or tick happens.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds. It also acts as the divisor that turns milliseconds left
     * into a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by Continue. While it is
     * true, a running timer cancels itself on its next tick and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or Salir, so that a late tick or finish
     * cannot call onCountdownFinish after navigation. Continue clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicioName;
    /**
     * Name of the following exercise. It is spoken when moving forward, either by the right button
     * or by the natural end of the countdown.
     */
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice for the banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. It starts at 0
     * and is the start value of the timer that Continue creates.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoImage = (ImageView) findViewById(R.id.buttonInfoClases);
        infoImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno14 dialog = new DialogInfoClases5Nivel2Entreno14(MainActivity13.this);

            }

        });


        // Exercise data comes from string resources. ejercicioName is shown in the title and
        // spoken by the left button, and ejercicioNext is spoken when moving on.
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageView_general = findViewById(R.id.image);
        imageView_general.setImageResource(R.drawable.clases_05);


        TextView textViewejer = (TextView)findViewById(R.id.titulo);
        textViewejer.setText(ejercicioName);


        // Visualizar el gifImage
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the GIF view gets no bytes.
        // The rest of the screen, including the timer, still starts.
        try {
            byte[] gifByte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByte);
            gifImageView.startAnimation();
        }
        catch (IOException e){

        }

        // Local final snapshots are captured by the info listener, so the detail screen receives
        // the values as they stand at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        // Abre el detalle del ejercicio
        LinearLayout layoutinfo = (LinearLayout)findViewById(R.id.info);
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausa el gif
                gifImageView.stopAnimation();
                // Opening the detail screen does not cancel the timer directly. The flag makes it
                // cancel on its next tick, and on return the user must press Continue to resume.
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        // Set timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds. The preferences loaded just above are read only for
        // the "voz" and "pito" switches, each defaulting to true.
        String strTime = "35";
        duration = Integer.parseInt(strTime);

        // Banner de Google Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, in case it has not ticked
                // since the pause and so has not yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the stored remainder and ticks every 100 ms. For
                // example, after a pause at 20400 ms it restarts at 20400 and the label shows
                // "20".
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        }
                        else {
                            // Integer division truncates the seconds, so 34999 ms shows "34" and
                            // 999 ms shows "0".
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35 the divisor is 350, giving the share of time left
                            // in percent: 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives
                            // 0.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            // Stored only on active ticks, so after a pause it holds the value
                            // from just before the pause.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause, cancel or navigation must
                        // not move the user on a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Leer en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume only when the "voz" preference is on.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton de pausa
         ImageView pause = (ImageView) findViewById(R.id.pausa);
         pause.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
              // Pausing stops the GIF and sets the flag. The timer itself stops on its next tick
              // when it reads isPaused.
              gifImageView.stopAnimation();
              //Leer en voz alta
              if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
              }
              isPaused = true;
         }
         });

        // Boton de elemento anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer can neither tick nor finish
                // behind the next screen.
                isPaused = true;
                isCanceled = true;

                //Leer en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    // The pausa string and the current exercise name are joined with no separator
                    // added.
                    ttsManager.initQueue(pausa + ejercicio);
                }

                // Pause_13 is the screen before this exercise, and Pause_14 is the one after. No
                // animation, then finish(), so going back never returns to this timer.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton de elemento siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the left button: stop the timer, announce the next exercise, then
                // move on to Pause_14.
                isPaused = true;
                isCanceled = true;

                //Leer en voz alta
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton cerrar
        ImageView close_window = (ImageView) findViewById(R.id.buttonClose);
        close_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown entirely inside its constructor, so the object is
                // not kept.
                new DialogCerrarRutina(MainActivity13.this);

                //Pausar gif
                gifImageView.stopAnimation();
                // Pausing keeps the timer from running out while the dialog is open. Neither
                // dialog button clears this flag.
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView share_app = (ImageView) findViewById(R.id.buttonShare);
        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Parar gif
                gifImageView.stopAnimation();
                // The timer pauses while the share chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // initialize the ProgressBar and the TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Inicializar el temporizador
        long time = duration * 1000; // Convert to milliseconds
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    this.cancel();
                }
                else {
                    textView.setText(String.valueOf(l / 1000));
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Enable Gif animation (after stopping the animation)
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen or share chooser. isPaused is untouched, so the countdown stays stopped until
        // Continue.
        gifImageView.startAnimation();
    }

    // Stop the gif animation (if leaving activity)
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It shows the close dialog and pauses the exercise, the same as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        //Muestra el dialogo de cerrar la rutina
        new DialogCerrarRutina(MainActivity13.this);
        //Pausar el gif
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs when the time is used up: the bar is set to zero, the whistle and voice play if
     * enabled, then the app moves on to Pause_14, the same target as the right button.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, for example 400 ms gives 4. The bar is
        // forced to 0 at the end.
        progressBar.setProgress(0);

        // alarm (whistle)
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Leer en voz alta
        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            // The next exercise is announced before the Pause_14 screen opens.
            ttsManager.initQueue(pausa + ejercicio);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Requests a banner marked with DEVICE_ID as a test device. The listener callbacks are empty,
     * so load and close events change nothing on screen.
     */
    private void setUpBottomBanner() {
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

    // To handle AdView pause/resume
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that reach here before onCreate assigned the
        // banner.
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
        // Cancelling here stops ticks from touching views and from starting Pause_14 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * All of the work happens in the constructor, which builds, wires and shows a title-less
     * dialog with a transparent window background.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, just like the close icon. The exercise
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. isPaused remains true, so the timer stays stopped
                    // until the screen's Continue button is pressed.
                    dialog.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sets the canceled flag so a still-running timer cancels on its next tick,
                    // instead of finishing later and opening Pause_14 over the home screen.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity. Only then is the plan screen started.
                    finishAffinity();
                    Intent homeintent = new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class);
                    startActivity(homeintent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismisses the dialog without resuming. The user still has to press the
                    // screen's Continue button to restart the countdown.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }
}
