/*
 * Runs a 40-second countdown screen before the next exercise, showing that exercise's title, a
 * looping GIF from assets and a bottom banner ad. A CountDownTimer updates the seconds text and
 * progress bar every 100 ms. The isPaused and isCanceled flags are shared with the button
 * handlers: a set flag makes the timer cancel itself on its next tick. Because each tick saves
 * timeRemaining, Continue can start a fresh timer from that point. When time runs out it can
 * whistle and speak the exercise name, then opens MainActivity5 and clears the task. The arrows
 * jump straight to MainActivity4 or MainActivity5, and Close or Back opens an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Speaks exercise names and the pause and continue cues; it is initialised with this activity
     * in onCreate.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress percentage, so both timers stay
     * consistent if it changes.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set by the info, share, pause and close buttons and by Back. The running timer sees it on
     * its next tick and cancels itself, and onFinish does nothing while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer stopwatch;
    /**
     * Set before leaving through the arrows or the exit dialog, so a pending tick or finish cannot
     * navigate a second time; Continue clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last unpaused tick; Continue restarts from here. It stays 0
     * until the first tick writes it.
     */
    private long timeRemaining =0 ;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the title and
     * is spoken on finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Registered as a test device in the request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the GIF and halts the countdown at its next tick; only the
                // Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel2Entreno1 InfoClases= new DialogInfoClases4Nivel2Entreno1(Pause_5.this);


            }
        });


        // Fixed content for this screen: names and description come from string resources, and
        // ejercicioGif is the asset file loaded below.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView tituloTexto = (TextView) findViewById(R.id.titulo);
        tituloTexto.setText(ejercicioName);

        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if reading fails, the
        // view stays without animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer5Image = (ImageView) findViewById(R.id.ejer5);
        ejer5Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red.
        ejer5Image.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif= ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video. The countdown here stays paused until Continue is pressed.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);

              intent.putExtra("titulo",titulo );
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView tvPausa = (TextView)findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        //Init sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Init duration variable
        duration = Integer.parseInt("40");

        //Init progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill shrinks toward the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 40 seconds gives 40000 ms, counted down in 100 ms ticks.
        long durationMillis = (duration * 1000);

        stopwatch = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, for example 39950 ms shows "39".
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));

                    // The percentage is millis / (duration * 10). With duration 40 the divisor is
                    // 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Because the pause handlers only set flags, the stop happens here within one
                    // tick, and timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that ends while paused or after leaving from starting the next
                // screen.
                if (isPaused || isCanceled) return;
                // The whistle and voice preferences both default to on when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity5 does not return here.
                finishAffinity();

            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_5.this);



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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share =  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT,  share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        final ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Restarts from the saved remainder while duration stays 40, so the bar stays
                // scaled to the full countdown: 12000 ms still shows 30.
                long durationMillis = (timeRemaining);

                // The old timer is cancelled first so only one timer updates the views.
                if (stopwatch != null) {
                    stopwatch.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one must
                // be mirrored in the other.
                stopwatch = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));

                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel the timer

                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick and Continue
                // resumes from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so a pending tick cancels and onFinish
                // does nothing. finish() is used rather than finishAffinity, so earlier activities
                // stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on to MainActivity5 at once, the same target as a finished countdown, but
                // keeps earlier activities in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen returns to the foreground, whatever the pause
        // state is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the exit dialog and pauses
        // instead.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows itself in its constructor, so callers only need to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can be dismissed like the close icon or the continue button. In
            // each of these cases the countdown stays paused until the screen's Continue button is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel flag is set before finish so the timer cannot open MainActivity5
                    // afterwards; then Clase4Nivel2Entreno1 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Builds an ad request with the test device, loads it into the banner and attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        //Set an AdListener on the AdView to be notified of important ad events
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
        // The banner ad is resumed and paused in step with the activity's lifecycle.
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
        // The timer is cancelled so it does not keep ticking against this screen's views or open
        // MainActivity5 after the activity is gone; the banner is destroyed with the activity.
        if (stopwatch != null) {
            stopwatch.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
