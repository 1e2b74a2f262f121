/*
 * Runs a 40-second rest countdown that shows the exercise announced next, with its name, GIF and a
 * shrinking progress bar. The 'pito' and 'voz' preferences, both defaulting to true, decide
 * whether a whistle plays and whether text is spoken when the screen changes. The running timer
 * and every control share three fields: isPaused, isCanceled and timeRemaining. The timer reads
 * the flags on each tick and in onFinish, while Continue builds a replacement timer from
 * timeRemaining. The close button and back both open a confirm dialog, and a bottom ad banner is
 * resumed, paused and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.Clase6Nivel3Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.DialogInfoClases6Nivel1Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_22.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises: it counts down, then opens MainActivity10. The pause,
 * skip and close controls all stop the timer through the flags below, never by holding the timer.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Kept as a field because onStart, onStop and most click listeners start or stop its
     * animation.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor that maps
     * milliseconds left to a progress value.
     */
    private int duration;
    /**
     * True from any pause-type action until Continue; while true, the next tick cancels the timer
     * and onFinish returns without changing screens.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set along with isPaused by the skip buttons, and alone by the exit choice in the close
     * dialog, as the activity leaves; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;

    /**
     * Filled in onCreate: ejercicio0Name is spoken when skipping back to MainActivity9, and
     * ejercicioName is the title and is spoken on moving to MainActivity10.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonDialogInfoBT2 = findViewById(R.id.buttonInfoClases);
        buttonDialogInfoBT2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info card pauses the countdown; closing the card does not resume it,
                // so the user must press Continue.
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(Pause_10.this);
            }
        });


        // Gif Bilder
        ejercicio0Name = getResources().getString(R.string.z70);
        // Name, description and GIF belong to the exercise announced when this rest ends and
        // MainActivity10 opens.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif =  "z78.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "P4JLDGwpY1w";

        // Titel
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Final local copies are captured by the info listener below and sent as intent extras.
        final String t = ejercicioName;

        // Anleitung
        // Objekt description referencieren
        final String d = ejercicioDesc;

        // Objekt gif referencieren
        final String  g = ejercicioGif ;

        // Video
        final String  v = ejercicioVideo ;

        // Bilder
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened, the IOException is ignored and the screen and timer start
        // without a GIF.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

// Bild Pause


        ImageView ejer10= findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        //Anleitung Button
        LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // This activity stays behind the detail screen with its countdown paused. On
                // return, onStart restarts the GIF, but the countdown waits for Continue.
                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", t);
                i.putExtra("desc", d);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner field must be set before setUpBottomBanner, which loads the ad into it.
        setUpBottomBanner();


// PrepareActivity

        TextView textPausa = ((TextView) findViewById(R.id.textPausa));
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 40 here.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Initialised before the timer is created, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and then widened to long.
        long timerDuration = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so l = 39950 displays 39.
                    textView.setText("" + l / 1000);
                    // duration * 10 is 400, so l = 40000 gives 100 and l = 20000 gives 50, taking
                    // the value from 100 down toward 0 over the rest.
                    int i = (int) (l / (duration * 10));

                    progressBar.setProgress(i);

                    // save time remaining so the timer can be resumed
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause, skip or exit does nothing; only an
                // uninterrupted countdown advances the screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    // Speaks the name of the exercise that MainActivity10 is about to show.
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the rest of the task below it, so back
                // from MainActivity10 cannot return here.
                finishAffinity();
            }
        }.start();


        //Exit Button
        ImageView buttonSalirClases;
        buttonSalirClases = findViewById(R.id.buttonClose);
        buttonSalirClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog opens first, then the GIF and countdown pause behind it. Its
                // continue choice only dismisses it, so the countdown stays paused.
                new Pause_10.DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        // Share Button

        ImageView buttonShareClases;
        buttonShareClases = findViewById(R.id.buttonShare);
        buttonShareClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown the same way, and it stays paused after the chooser
                // returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer);
                }
                gifImageView.startAnimation();
                // reset flags and start timer
                isPaused = false;
                isCanceled = false;

                // The progress divisor still uses the full 40 s, so the bar continues where it
                // stopped rather than refilling; paused at 15000 ms, the new timer starts at 15000
                // and the bar at 15000 / 400 = 37.
                long resumeDuration = timeRemaining;
                // The old timer is cancelled before the field is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer, so a change to one must be
                // copied into the other.
                countDownTimer = new CountDownTimer(resumeDuration, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + l / 1000);
                            int i = (int) (l / (duration * 10));

                            progressBar.setProgress(i);

                            // save time remaining so the timer can be resumed
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });



        //Pause Button
        ImageView buttonPauseClases;
        buttonPauseClases = findViewById(R.id.pausa);
        buttonPauseClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels on its next tick, and timeRemaining
                // keeps the value from the tick before.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer);
                }
            }
        });




        ImageView buttonSkipPast = (ImageView) findViewById(R.id.left);
        buttonSkipPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the pending timer cancels instead of
                // firing onFinish and opening MainActivity10 again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish(), not finishAffinity() as onFinish does, so activities lower in the
                // task stay open.
                finish();
            }
        });





        ImageView buttonSkipFuture = (ImageView) findViewById(R.id.right);
        buttonSkipFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same move as a finished countdown, but without the whistle and without finishing
                // the rest of the task.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });








    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; the countdown is not
        // touched.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; it opens the confirm
        // dialog and pauses as the close button does.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }




    // BOTTOM BANNER

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing here.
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
        // Null checks cover lifecycle calls that arrive before onCreate has found the banner.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }




    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a running timer from reaching onFinish and opening MainActivity10
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }





    // DIALOG CERRAR RUTINA

    private class DialogCerrarRutina {

        /**
         * A non-static inner class, so its listeners can set isCanceled and call finish and
         * startActivity on the enclosing activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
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
                    // isCanceled stops the countdown from firing onFinish after the exit. The
                    // dialog is dismissed before this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exit opens Clase6Nivel3Entreno22 after this activity is marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the screen's own Continue
                    // control is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

    }
