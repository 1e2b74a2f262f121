/*
 * Runs one timed exercise screen: it shows an animated GIF from the assets, counts down 40 seconds
 * with a number and a progress bar, and speaks state changes through text-to-speech when the "voz"
 * preference is on. Both countdown timers read the shared isPaused/isCanceled flags on every tick,
 * so a pause, an info screen or navigation makes the running timer cancel itself. The resume
 * button then builds a new timer from timeRemaining. When the countdown ends, or the right arrow
 * is pressed, the screen moves to Pause_4; the left arrow goes to Pause_3, and the close dialog
 * can leave the workout for Clase6Nivel3Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked by each timer's onTick and onFinish. If either is true, the timer
     * cancels on its next tick and never reaches onCountdownFinish. isCanceled also marks that
     * this screen is being left for good.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Holds the milliseconds seen on the last tick that was not paused, and is the start value the
     * resume button uses for its new timer. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Length of the exercise in seconds. It gives the total timer length and also the divisor for
     * the progress value.
     */
    private int duration;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only, so a rotation does not recreate the activity and
        // its running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and the flag change here, so the countdown stops on its next
                // tick. Nothing resumes when the info dialog closes; the user has to press the
                // resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno7 alert = new DialogInfoClases6Nivel3Entreno7(MainActivity3.this);

            }
        });
















        // This screen is fixed to exercise z32; z38 is only used as the name announced for the
        // next step.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ejercicioNext = getResources().getString(R.string.z38);





        // Hides the exercise icons ejer11 to ejer15 that this layout does not use for this
        // exercise.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Lee un GIF desde los assets
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the read fails, the exception is ignored
            // and the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // información sobre las descripciones y videos
        final String titulo1 = ejercicioName;
        // These final copies are needed so the anonymous click listener below can capture the
        // values.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise's title, description, GIF file name
                // and video id as extras. The countdown stays paused when the user comes back.
                Intent detailIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo1);
                detailIntent.putExtra("desc", desc1);
                detailIntent.putExtra("gif", gif1);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);
        String time = "40";
        // The duration is fixed at 40 seconds here and is not read from the preferences.
        duration = Integer.parseInt(time) ;

        mBottomBanner = findViewById(R.id.av_bottom_banner);

// Bottom banner
        setUpBottomBanner();






        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the screen is paused. Without this check, a second timer could be
                // started while the first one is still running.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer before starting a new one, so no two timers ever
                    // tick at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds, cut down: 39,950 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 400, so the progress runs from
                            // 40,000/400 = 100 down to 0. For example, 20,000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (1 * (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or canceled must not move on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textForSpeech);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause does not cancel the timer directly; isPaused makes it cancel on its
                // next tick, and timeRemaining keeps the last value for the resume.
                gifImageView.stopAnimation();

                // text for speech
                if (sharedPref.getBoolean("voz", true)) {
                    String textForSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textForSpeech);
                }
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting both flags makes any running countdown cancel itself on its next tick.
                // Without them onFinish could still fire and start Pause_4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // read sound
                    String textForSpeech1 = getResources().getString(R.string.pausa);
                    String textForSpeech2 = ejercicioName;
                    ttsManager.initQueue(textForSpeech1 + textForSpeech2);
                }



                // The left arrow goes to Pause_3 and the right arrow goes to Pause_4. Both first
                // set isCanceled so any running timer stops before this activity finishes.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing zero resources turns off the transition animation between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // read sound
                    String textForSpeech1 = getResources().getString(R.string.pausa);
                    // The right arrow announces the next exercise, while the left arrow announces
                    // the current one.
                    String textForSpeech2 = ejercicioNext;
                    ttsManager.initQueue(textForSpeech1 + textForSpeech2);

                }



                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView finish = findViewById(R.id.buttonClose);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm-exit dialog and pauses the countdown while it is shown.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 // Sends a plain-text link to the app's store listing through the system chooser,
                 // and pauses the countdown first.
                 Intent sendIntent = new Intent();
                 sendIntent.setAction(Intent.ACTION_SEND);
                 sendIntent.putExtra(
                         Intent.EXTRA_TEXT,
                         "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                 sendIntent.setType("text/plain");
                 startActivity(Intent.createChooser(sendIntent, "Share with"));

             }
         });

        // circle and textview text
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation turns the progress drawing by 180 degrees, so the bar empties in the
        // opposite direction.
        progressBar.setRotation(180);
                textView = (TextView) findViewById(R.id.timer);

                // text to speech
                ttsManager = new TTSManager();
                // The speech manager is created here after the click listeners. If a voice prompt
                // is used before this line, ttsManager is still null.
                ttsManager.init(this);

                // The multiplication is done in int and then widened: 40 * 1000 = 40,000 ms.
                final long timerInMilliseconds = duration * 1000;


                // The first timer starts as soon as the screen is created. It ticks every 100 ms
                // and uses the same flag checks as the resume timer.
                countDownTimer = new CountDownTimer(timerInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (1 * (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

            }


    @Override
    protected void onStart() {
        super.onStart();

        // Only the GIF restarts when the screen becomes visible again. A paused countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    // dialogs
    @Override
    public void onBackPressed() {
        // The back button does not leave at once. It shows the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity3.this);

            gifImageView.stopAnimation();
            isPaused = true;


    }
    /**
     * Called when either countdown runs out. It always moves on to Pause_4, the same screen the
     * right arrow opens, and finishes this one so it does not stay on the back stack.
     */
    private void onCountdownFinish() {

        // Empties the progress bar, because the last tick may have left it just above zero. It
        // also plays the whistle unless "pito" is set to false.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // read sound
        if (sharedPref.getBoolean("voz", true)) {
            String textForSpeech1 = getResources().getString(R.string.pausa);
            String textForSpeech2 = ejercicioNext;
            ttsManager.initQueue(textForSpeech1 + textForSpeech2);
        }

        // Finishing this screen keeps the finished exercise off the back stack.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }
    /**
     * Building an instance shows the exit dialog. The object itself is not kept; only the dialog's
     * buttons act on the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be closed with back or by tapping outside it, and this only dismisses
            // it without resuming the timer.
            dialog.setCancelable(true);
            // The transparent background lets the layout's own shape show without a window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ok = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);




            // The close icon and the continue button only dismiss the dialog. The countdown stays
            // paused until the resume button is pressed.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending timer callback from moving on. finishAffinity
                    // closes this task's activities before the workout overview is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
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
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is paused and resumed together with the activity, so it does not refresh
        // while the screen is hidden.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks from updating views, or starting Pause_4, after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
