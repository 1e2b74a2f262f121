/*
 * Runs one timed suspension-training exercise on a portrait screen: it shows the exercise title, a
 * picture and an animated GIF read from assets, then counts down 40 seconds on a progress bar and
 * a seconds label, and speaks cues through TTS when the "voz" preference is on. The info, detail,
 * pause, share, close and back actions all set isPaused, and the next timer tick then cancels the
 * countdown while timeRemaining keeps the milliseconds left. The continue button builds a new
 * timer from that value. When the countdown ends, or the right arrow is pressed, the screen opens
 * Pause_9; the left arrow opens Pause_8. Both paths set isCanceled or rely on the flags and finish
 * this activity, and a bottom banner ad is paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {


    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Text spoken after the "pausa" string when moving on to the following screen, either from the
     * right arrow or at the end of the countdown.
     */
    String ejercicioNext;



    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It sets both the timer's total milliseconds and the divisor that
     * scales the remaining time into progress-bar units.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Shared by every click handler and both timer instances. A tick that sees isPaused or
     * isCanceled cancels its own timer, so setting a flag is enough to stop the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Freezes the GIF and stops the countdown at its next tick while the info dialog
                // is open. Only the continue button starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel2(MainActivity8.this);

            }
        });


		ejercicioName = getResources().getString(R.string.trx_01);
		ejercicioDesc = getResources().getString(R.string.trx_01);
		ejercicioGif = "trx_01.gif";
		ejercicioVideo = "S8EtXsz4uhk";
		ejercicioNext = getResources().getString(R.string.trx_01);



		int resID = R.drawable.clases_b_08;
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(resID);

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen keeps working
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gifName = ejercicioGif;
		final String videoId = ejercicioVideo;


		int resID2 = R.drawable.ic_tool_8;
		ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
		ejer8.setImageResource(resID2);

		LinearLayout desc3 = (LinearLayout) findViewById(R.id.info);
		desc3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gifName);
				intent.putExtra("video", videoId);
				startActivity(intent);
			}
		});

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Fixed at 40 seconds, so totalTime below is 40000 ms and the progress divisor is 400.
		String durationS = "40";
		duration = (Integer.parseInt(durationS));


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


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns early unless the exercise is paused, so a second timer is never stacked
                // on top of a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case it has not yet reached a tick that would cancel it
                // itself.
                if (timer != null) {
                    timer.cancel();
                }
                // Restart the countdown timer with the remaining time
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView and ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to the range 0 to 100 for duration 40:
                            // 40000 / 400 = 100, 20000 / 400 = 50, and 399 / 400 = 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips navigation when the user paused or left just before the end, so a
                        // late finish does not open Pause_9.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Speech is on by default when the "voz" key has never been stored. The same
                // default applies to every cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }



            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer stops itself on its next tick,
                // which comes within about 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isCanceled is set along with isPaused so that no tick or finish from this timer
                // acts after the activity is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity8.this.ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Goes to the previous step's pause screen with no transition animation and
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity8.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                // Skips ahead to the same pause screen that the countdown's normal end opens.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog only confirms or dismisses. The exercise stays paused after dismissal
                // until the continue button is pressed.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the store address of the app as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));




            }
        });



        // Fill the progress bar from 100 to 0 to count down
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down so that it empties from the other side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created after the click handlers are attached. They only use ttsManager from a click,
        // which can happen only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new countdown timer that counts down for the exercise duration

        int totalTime = 1000 * duration;

        // Ticks every 100 ms. Each running tick refreshes the label with whole seconds left
        // (millisUntilFinished / 1000), updates the bar and stores timeRemaining.
        timer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView and ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }// Main

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. The countdown's isPaused flag is
        // not changed here.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer that was neither paused nor canceled. It empties the bar, plays the
     * whistle if "pito" is on, speaks the next cue if "voz" is on, then replaces this screen with
     * Pause_9.
     */
    private void onCountdownFinish() {
        // The countdown has finished

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity8.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device. The listener's callbacks are
        // empty.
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

        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick touches the views or navigates after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Used only for its constructor, which builds, wires and shows the close-confirmation dialog.
     * The instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog the same way as the close and
            // continue buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick (View v) {

                    // isCanceled blocks any late timer callback. finishAffinity then closes this
                    // task's activities before the level overview for this class is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityNivel_2.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


}// class
