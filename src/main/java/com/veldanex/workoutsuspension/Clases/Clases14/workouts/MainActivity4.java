/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise texts and a
 * GIF from assets, wires every button, and starts a countdown whose ticks update a seconds label
 * and a mirrored progress bar. The shared flags isPaused and isCanceled drive the timing: any
 * interruption sets isPaused, the next tick then cancels the timer while timeRemaining keeps the
 * last value, and the continue button builds a new countdown from it. When the countdown ends, or
 * a skip button is pressed, optional spoken cues play and the activity starts a pause screen and
 * finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.Clases.Clases14.DialogInfoClases14NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases14.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases14.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public  class MainActivity4 extends AppCompatActivity{
    /**
     * Exercise data shown on this screen or passed to the detail screen. ejercicioNext is the name
     * spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    // Timer Stuff
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets both the first countdown length (duration * 1000
     * ms) and the progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null; //Text to guide the exercises


    private boolean isPaused = false; //Set when the exercise is paused or left
    private CountDownTimer counter;
    /**
     * Set when the screen is being left through a skip button or the dialog's exit button.
     * Together with isPaused it makes both onTick and onFinish do nothing, so a leftover tick or
     * finish cannot start a second pause screen.
     */
    private boolean isCanceled = false;

    /**
     * Written only by ticks that run while neither flag is set, so it holds the last remaining
     * time seen before a pause.
     */
    private long timeRemaining = 0; //Used to resume and display remaining time

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Locking portrait stops a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown from the full duration.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Initialize the info
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z78);

        // The shared layout has slots ejer9 to ejer15 that this exercise hides, while ejer4 below
        // gets this exercise's equipment icon.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_14);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened,
        // the exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous info listener can capture the values as they are at this
        // point.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        // Dibujar materiales
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        //descripción y videos

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the countdown cancels
        // itself on its next tick. On return the user resumes with the continue button.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        // Timer get duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from the fixed string "20", so duration is 20 seconds. sharedPref is
        // kept for the "voz" and "pito" switches read later.
        String duration_value = "20";
        duration = Integer.parseInt(duration_value);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the exercise in the same way as the detail screen.
        buttonInfoClases.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(MainActivity4.this);
            }
        }));

        // Carga banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer is never started on
                // top of the first. It acts only after something has set isPaused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Takes timeRemaining as it stands at the moment of resuming. If no tick has run
                // yet, it is still 0, so the new countdown starts from zero.
                final long[] mills = {timeRemaining};

                // Cancelling the old counter before replacing it keeps it stopped even if its tick
                // has not yet seen the pause flag.
                if (counter != null) {
                    counter.cancel();
                }
                // Example: paused with 12400 ms left, the new countdown starts at 12400, so the
                // label shows "12" and the progress is 12400 / 200 = 62.
                counter = new CountDownTimer(mills[0], 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Integer division drops the fraction, so 19999 ms shows "19".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000
                            // gives 50 and 150 gives 0.
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never stops the timer directly. The next tick sees a flag
                            // and cancels, and timeRemaining keeps the value from the previous
                            // tick.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Keeps a paused or abandoned countdown from launching the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue plays when "voz" is true, and it counts as true when the
                // preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_inicial = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_inicial);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF, speaks and sets the flag. The countdown stops itself
                // on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_pause);
                }
                isPaused = true;
            }
        });

        ImageView bleft = findViewById(R.id.left);
        bleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick or finish of the current countdown do
                // nothing while this screen hands over to Pause_4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The two strings are joined with no separator added.
                    String texto_next = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(texto_next);
                }
                // Starts without a transition, and finish() removes this screen so back does not
                // return to it.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView bright = findViewById(R.id.right);
        bright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-over as the left button, but it speaks the next exercise name and goes
                // to Pause_5, which is also where a finished countdown leads.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_next = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(texto_next);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close asks for confirmation through DialogCerrarRutina and pauses the exercise
                // meanwhile.
                new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the exercise and lets the user pick a target app for a plain-text
                // message.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Timer Stuff
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties toward the opposite edge as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are wired. Clicks only run after onCreate returns, so
        // ttsManager is set before any listener or onCountdownFinish uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer starts when the activity is opened
        counter = new CountDownTimer((duration + 0) * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        counter.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever isPaused says. The
        // countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the exercise like the
        // close button.
        new MainActivity4.DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, plays the whistle
     * if "pito" is on (true by default), speaks the next exercise if "voz" is on, then moves to
     * Pause_5 and finishes.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        //Sounds and Voice
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto_next = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(texto_next);
        }

        //Launches the next activity: Pause Class
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0,0); // 0 for no animation
        finish();
    }

    /**
     * Load banner at the bottom of the activity
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test devices
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect on the exercise.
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
        // The banner follows the activity lifecycle. The null check covers a banner view missing
        // from the layout.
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
        // Cancelling here keeps a running countdown from ticking on views of a destroyed activity
        // or reaching onFinish and starting Pause_5 afterwards.
        if (counter != null) {
            counter.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its listeners can set isCanceled and call finish and startActivity on the
     * enclosing activity. It is built only for its constructor, which creates and shows the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses. isPaused stays true, so the exercise resumes only
            // through the continue button on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only requests the close, so this startActivity still runs from this
                    // activity and opens the class screen.
                    startActivity(new Intent(getApplicationContext(),  Clase14Activity.class));
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog, and the countdown stays
                    // paused until the on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
