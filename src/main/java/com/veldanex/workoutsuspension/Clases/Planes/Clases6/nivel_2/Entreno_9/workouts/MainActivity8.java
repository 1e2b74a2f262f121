/*
 * Runs one timed exercise of a workout sequence. It shows the exercise's GIF and name, counts down
 * a fixed 40 seconds on a text label and a progress bar, and then opens the rest screen Pause_9.
 * Every button and both timer callbacks share two flags, isPaused and isCanceled. A tick that sees
 * either flag calls cancel() on its timer, and timeRemaining lets the resume button start a new
 * timer from the last shown time. Previous and next open Pause_8 or Pause_9 and finish this
 * screen, with optional speech, while a close dialog can return to the Clase6Nivel2Entreno9
 * screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; every spoken message goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, detail, share, close and back actions; timer ticks that see it
     * cancel their timer. Only the resume button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer drives the display: first the one built in onCreate, later the latest
     * one built on resume. It is cancelled before being replaced and in onDestroy.
     */
    private CountDownTimer countDownTimer2;
    /**
     * Set when the screen is being left (previous, next, exit routine), so a late onFinish does
     * not open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; stays 0 until such a tick has
     * happened.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; also scales the progress-bar value in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    //String para saber el nombre del ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    /**
     * Registered with each ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, so a rotation does not recreate the activity and restart the countdown
        // from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; the
                // user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel2Entreno9 dialogInfo = new DialogInfoClases6Nivel2Entreno9(MainActivity8.this);
            }
        });

        // The name and description come from string resources and the GIF from assets; the video
        // id only goes to the detail screen, and ejercicioNext is spoken when moving on.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // The shared layout has image slots ejer11 to ejer15; this screen hides all five.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageViewTool = (ImageView)findViewById(R.id.image);
        imageViewTool.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be read, the view simply stays
            // without animation and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused while the detail screen is open, and on return the
                // user must press continue.
                Intent detailActivity = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailActivity.putExtra("titulo",titulo);
                detailActivity.putExtra("desc",desc);
                detailActivity.putExtra("gif",gif);
                detailActivity.putExtra("video",video);
                startActivity(detailActivity);
            }
        });

        //cargamos valores de las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 seconds; the shared preferences loaded above only supply the "voz" and "pito"
        // switches.
        duration = Integer.parseInt("40");

        //Geneeramos publi
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, pausing when the label showed 23 leaves about 23000 to 23999 ms
                // here, and the new timer counts down from that value.
                long time = timeRemaining;
                // Cancelling first keeps a single timer writing to the label and bar.
                if (countDownTimer2 != null) {
                    countDownTimer2.cancel();
                }
                countDownTimer2 = new
                        CountDownTimer(time, 100) {
                            public void onTick(long millisUntilFinished) {

                                // A paused or canceled timer cancels itself on its next tick, so
                                // timeRemaining keeps the last value shown and the resume button
                                // can start a fresh timer from there.
                                if (!isPaused && !isCanceled) {
                                    // Integer division truncates, so 39999 ms shows 39.
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // With duration 40 the divisor is 400: 40000 ms gives 100,
                                    // 20000 ms gives 50 and anything under 400 ms gives 0, so the
                                    // bar shows the percentage of time left.
                                    int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(secondsRemaining);

                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                // Keeps a stopped or abandoned timer from opening the rest screen.
                                if (isPaused || isCanceled) return;
                                onCountdownFinish();
                            }
                        };
                countDownTimer2.start();

                // Speech is on unless the "voz" preference was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(string));
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(string));
                }
                isPaused = true;
            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags keeps the still-running timer from navigating after this
                // screen has already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pausa text followed directly by the current exercise's name.
                    ttsManager.initQueue(string+ejercicio);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Zero arguments switch off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from the rest screen
                // does not return here.
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    // Unlike previous, this announces the next exercise's name.
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(string+ejercicio);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown stays paused until
                // continue is pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The shared text is a store link built from this package name.
                final String appPackageName = "com.veldanex.workoutsuspension";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+appPackageName);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //barra y texto para el contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the filled part shrinks from the opposite side to the bar's
        // default direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Listeners that speak only run on user clicks, which come after onCreate has reached this
        // line.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        long millis = duration * 1000;

        // First countdown; its tick and finish logic match the timer the continue button builds.
        CountDownTimer countDownTimer = new
                CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsRemaining);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };
        countDownTimer.start();
        // Stored so continue and onDestroy can cancel this first timer.
        countDownTimer2 = countDownTimer;
    }
    @Override
    protected void onStart() {

        super.onStart();
        // The animation runs only while the activity is visible, and is stopped again in onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog from its constructor; it writes only the outer
     * activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch closes it like the cerrar button, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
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
                    // Marks the timer as abandoned, then finishAffinity closes this activity and
                    // those below it in the task before the class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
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
     * Called from onFinish only when neither flag is set; it plays the end signals and moves to
     * the rest screen.
     */
    private void onCountdownFinish() {
        //Ponemos la barra de progreso a cero
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless the "pito" preference was saved as false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(string+ejercicio);
        }

        // Same destination and transition as the next button.
        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // Each request carries DEVICE_ID as a registered test device.
        AdRequest.Builder testDevice = new AdRequest.Builder().
                addTestDevice(DEVICE_ID);
        AdRequest addRequest = testDevice.build();
        mBottomBanner.loadAd(addRequest);
        // Both callbacks are empty, so loading or closing the banner changes nothing on this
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
        // Null checks guard against the banner lookup returning null.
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
        // Cancelling here stops ticks from reaching the label and bar after the activity is
        // destroyed.
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
