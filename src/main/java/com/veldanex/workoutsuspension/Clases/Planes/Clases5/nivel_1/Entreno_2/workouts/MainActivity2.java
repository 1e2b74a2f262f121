/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF, counts down 35 seconds on
 * a text label and a progress bar, and then moves to the next pause screen. The play, pause, skip
 * and close controls all share the isPaused and isCanceled flags, which each countdown tick checks
 * so it can stop itself. timeRemaining holds the last tick's value so that play can build a new
 * countdown from there. Spoken cues and a whistle depend on the "voz" and "pito" preferences, and
 * a banner ad follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds. It scales both the initial countdown (times 1000) and the
     * progress formula (times 10).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager=null;
    /**
     * Set by pause, info, share, close and back. Every running countdown reads it on each tick and
     * cancels itself, so pausing takes effect within one 100 ms tick.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a countdown that still fires onFinish will not start a
     * second navigation.
     */
    private boolean isCanceled=false;
    /**
     * Last remaining-milliseconds value seen by a live tick. The play button uses it as the length
     * of the resumed countdown.
     */
    private long timeRemaining=0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise data fixed for this screen. ejercicioNext is the name spoken when moving on to the
     * following step.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the workout. The user then has to press play to
                // resume.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel1Entreno2 DialogoClases= new DialogInfoClases5Nivel1Entreno2(MainActivity2.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z15);
        ejercicioDesc=getResources().getString(R.string.Desc_z15);
        ejercicioGif="z15.gif";
        ejercicioVideo="SzlE8B9SV6U";
        ejercicioNext=getResources().getString(R.string.z78);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies keep the values the detail listener sends, fixed as they were at this
        // point.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);
        
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
				// The detail screen gets the exercise's title, description, GIF asset name and
				// video id as extras.
				Intent detailIntent=new Intent(MainActivity2.this, DetailActivityClases.class);
				detailIntent.putExtra("titulo",title);
				detailIntent.putExtra("desc",desc);
				detailIntent.putExtra("gif",gifName);
				detailIntent.putExtra("video",videoId);
				startActivity(detailIntent);
			}
		});

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duration está en segundos
        duration =Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play=(ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts on a paused workout. This stops a second timer from starting
                // while one is already running.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused=false;
                isCanceled=false;
                // The old timer normally cancels itself on its next tick once paused. Cancelling
                // it here also makes sure two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long timeRemaining) {
                        if (isPaused|isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // Gives a value from 0 to 100 of the full duration. For example, 17500
                            // ms / (35 * 10) = 50.
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // The outer field is written explicitly because the parameter of the
                            // same name hides it.
                            MainActivity2.this.timeRemaining =timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not advance to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is on unless the "voz" preference has been turned off.
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        //Botón pausa
        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // Only the flag is set here. The running countdown sees it on its next tick and
                // cancels itself, and timeRemaining keeps the point to resume from.
                isPaused=true;
            }
        });

        ImageView atras=(ImageView)findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so neither onTick nor onFinish of the live
                // timer acts after this.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // The left arrow goes to Pause_2. The activity is finished with no transition
                // animation, so this screen does not stay on the back stack.
                Intent i= new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView adelante=(ImageView)findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)){
                    String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }
                // The right arrow goes to Pause_3, the same place a natural finish goes.
                Intent i= new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The workout pauses while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned upside down, so as progress falls it empties from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown is created only after textView, progressBar and ttsManager are
        // assigned, because its ticks use all three.
        countDownTimer = new CountDownTimer(1000 * duration, 100) {

            public void onTick(long timeRemaining) {
                if (isPaused|isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by integer division. For example, 17500 ms shows 17.
                    textView.setText("" + (timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity2.this.timeRemaining =timeRemaining;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the visible lifecycle: it starts here and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the workout. It is built and shown entirely in the
     * constructor, using the enclosing activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            //la siguiente linea hace el fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSi=(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonNo=(Button)dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or answering "no" only dismisses the dialog. isPaused stays true, so
                    // the user resumes with play.
                    dialog.dismiss();
                }
            });

            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as canceled, so a pending finish cannot navigate away.
                    isCanceled=true;
                    dialog.dismiss();
                    // Clears this task's activities before reopening the workout overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel1Entreno2.class));
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It asks for confirmation through the same dialog
        // as the close button, and pauses meanwhile.
        DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * optional whistle and cue, and then hands off to Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been turned off.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)){
            String toSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        Intent i= new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition(0,0);
        // Finishing means back navigation from the pause screen does not return to this completed
        // exercise.
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with addTestDevice(DEVICE_ID).
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad load and close events cause no change here.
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
        // The banner is resumed and paused along with the activity. The null checks cover
        // lifecycle calls that run when it was never assigned.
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
        // Cancelling here stops ticks from touching views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
