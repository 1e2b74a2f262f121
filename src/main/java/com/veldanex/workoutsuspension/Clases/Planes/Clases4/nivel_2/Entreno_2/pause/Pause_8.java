/*
 * Shows a 50-second preparation countdown for the exercise in MainActivity8, with that exercise's
 * title, GIF and detail link. When the timer ends, it optionally whistles and speaks the title,
 * then opens MainActivity8 and finishes every activity below it in the task. All the controls
 * coordinate with the running CountDownTimer through two flags and the last recorded remaining
 * time. Pause-type actions only set isPaused, and the timer stops itself on a later tick.
 * Continue, the only resume path, starts a fresh timer from that remaining time. The left and
 * right controls jump to MainActivity7 or MainActivity8 after flagging the timer so that it never
 * navigates.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * The banner is loaded in setUpBottomBanner, and its resume, pause and destroy calls follow
     * the activity's lifecycle.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * The view showing whole seconds left, updated on each tick.
     */
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Pause length in seconds. It sets the first timer's length and is the base of the progress
     * divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Written by the info, detail, close, share, pause and back actions, and cleared only by
     * Continue. Timer ticks and onFinish read it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the left, right or exit actions, so that a timer still running
     * cannot open MainActivity8.
     */
    private boolean isCanceled = false;
    /**
     * The value of the last tick, used as the length of the timer that Continue creates. It is 0
     * before any tick.
     */
    private long timeRemaining = 0;
    /**
     * The z102 string is spoken only when the left control goes back to MainActivity7.
     */
    String ejercicio0Name;
    /**
     * The name is shown as the title, spoken on every move to MainActivity8, and sent with the
     * other three values to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set screen to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown, then builds the plan's info dialog.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif= "z37.gif";
        ejercicioVideo= "rOmAC7jScvU";

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try{

            // The whole asset is read into memory before setBytes. A failed open or read is
            // caught, leaving the view without an image.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){

        }

        // The ejer8 marker gets the exercises icon, tinted colorRojo through SRC_IN.
        ImageView img8 = (ImageView) findViewById(R.id.ejer8);
        img8.setImageResource(R.drawable.ic_ejercicios);
        img8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

        //Show ejerciciosName content
        final String titulo = ejercicioName;
        // These final copies are captured by the detail listener.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen is opened while isPaused is true, so when the user comes back
                // the countdown remains stopped until Continue.
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // The markers ejer11 through ejer15 are hidden.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 50 seconds.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar run from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Init ttsmanager
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because its callbacks queue speech.
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms. The product is computed as an int and stored as a long.
        final long timerDuration= duration*1000;

        // Built with the full length and 100, and started immediately in onCreate.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked first. If either is set, this tick cancels the timer and
                // records nothing.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, so 50,000 ms gives 100 and 10,250 ms
                    // gives 20. The text for 10,250 ms is "10", because integer division drops the
                    // rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // After a pause, skip or exit, the end of the timer must not navigate.
                if (isPaused || isCanceled) return;

                //Add sound
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                //Add voice
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity under it in the task, so
                // Back from MainActivity8 does not return to this countdown.
                finishAffinity();
            }
        }.start();


        // The close icon opens the exit confirmation and pauses the countdown.
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor, and the object is not kept.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then sends the app's store address as plain text through a chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //show share dialog
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so only one timer drives the screen at a time.
                if (!isPaused) return;
                //Add voice
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // The flags are cleared before the new timer exists, because its ticks read them.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The local name shadows the field. The field holds the pause length in seconds,
                // and the tick code below reaches it through Pause_8.this.duration.
                long duration = timeRemaining;
                // For example, if the last tick recorded 12,700 ms, the new timer lasts 12,700 ms,
                // showing 12 and progress 25 on its first ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A running CountDownTimer cannot be resumed, so a new one is started for whatever
                // time was left at the last recorded tick. The first timer is cancelled before the
                // new one starts.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The field is still 50 here, so the divisor stays 500 and the bar
                            // continues on the same scale after resuming.
                            int progress = (int) (millisUntilFinished / (Pause_8.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        // Same guard and end sequence as the first timer.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and announces it. The timer object and timeRemaining are kept
        // for Continue.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Add voice
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Both flags stop the timer. finish() removes only this activity before MainActivity7
        // opens.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Add voice
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same stop as the left button. The timer must not also open
                // MainActivity8 when its onFinish runs.
                isPaused = true;
                isCanceled = true;

                //Add voice
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Opens the same activity as the end of the countdown, but closes only this
                // screen.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart (){
        super.onStart();
        // The GIF restarts whenever the screen is visible again, while the countdown stays stopped
        // if isPaused was set before leaving.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop (){
        super.onStop();
        // Stopping the GIF has no effect on the timer.
        gifImageView.stopAnimation();
    }

    //interceptamos pulsando botón Atrás
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de diálogo al pulsar en Cerrar rutina
    private  class DialogCerrarRutina {

        /**
         * The confirmation dialog's Cerrar and Continuar buttons only dismiss it. isPaused stays
         * true, so the countdown waits for the screen's Continue button.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back closes the dialog just as Cerrar does.
            dialog.setCancelable(true);
            // A transparent background shows only what the layout itself draws.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cerramos cuadro de diálogo
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting this flag first stops a still-running timer on its next tick instead
                    // of letting it reach onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this activity finishes before Clase4Nivel2Entreno2 opens. The
                    // activities below it stay in the task.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));
                }
            });

            // Closes the dialog and nothing else. The countdown stays paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cerramos cuadro de diálogo
                    dialog.dismiss();
                }
            });

            // Shown at the end of construction, after every button is wired.
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID added as a test device and loaded in the background.
        // Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Null checks guard the banner in each lifecycle callback.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, including one created by Continue, when the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // The banner is released last.
            mBottomBanner.destroy();
        }
    }
}
