/*
 * Shows a 40-second "get ready" countdown for the next exercise, with that exercise's GIF from
 * assets. When the countdown ends it opens MainActivity13, with an optional whistle and a spoken
 * exercise name. The flags isPaused and isCanceled, and the field timeRemaining, are shared by
 * every button listener and by whichever CountDownTimer is current. Each timer reads the flags on
 * every 100 ms tick and cancels itself once either is set. Continue builds a fresh timer from
 * timeRemaining. The preferences "pito" and "voz" control the whistle and the speech.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It is also the base of the progress formula, duration*10 ms per
     * progress unit, so 40 gives 400 ms per unit and a full bar of 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back. A running timer only sees it on its next tick, so
     * a pause takes effect within about 100 ms rather than instantly.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog so a running timer stops and can never navigate after
     * the user has left. Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran. Continue restarts from it, so up to one
     * tick interval before the pause is counted again.
     */
    private long timeRemaining=0;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // ejercicio0Name is only spoken by the left button, which goes back to MainActivity12. The
        // other values describe the exercise that follows this pause.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";


        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An unreadable or missing asset is caught and ignored, leaving the GIF view empty while
        // the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView ejercicioList = (ImageView) findViewById(R.id.ejer13);
        ejercicioList.setImageResource(R.drawable.ic_ejercicios);
        ejercicioList.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagePrev = (ImageView) findViewById(R.id.image);
        imagePrev.setImageResource(R.drawable.clases_15);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Final copies captured by the anonymous listener. The detail screen receives them as the
        // titulo, desc, gif and video extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening details pauses but does not cancel. The timer stops on its next tick,
                // and the user must press Continue after returning to resume counting.
                isPaused = true;
                Intent myIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases15NoEquip cuadro = new DialogInfoClases15NoEquip(Pause_13.this);
            }
        });

        //Ad mod abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner. onResume, onPause and onDestroy below forward the lifecycle to it.
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 40 seconds, so the timer below runs 40000 ms.
        duration = Integer.parseInt("40");

        //Progress Bar Coundown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose progress falls toward 0, drains from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised up front so announcements can be queued from any button or when the
        // countdown ends.
        ttsManager.init(this);

        // time in milliseconds. will be passed to constructor
        long time = duration * 1000;


        // Ticks every 100 ms. Pausing works by letting this timer cancel itself on its next tick;
        // it is never resumed, only replaced by Continue.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: at 39950 ms the label shows 39, and throughout
                    // the last second it shows 0.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Maps remaining time onto 0 to 100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Covers a pause or exit that happened after the last tick, so the screen does not
                // move on while paused or after the user has left.
                if (isPaused || isCanceled) return;
                // Both settings count as on when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent main = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses behind the exit dialog. Its Continuar and close buttons only dismiss it,
                // so the countdown stays paused until Continue on the screen is pressed.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_13.this);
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
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling the old timer first ensures it cannot also reach onFinish
                    // alongside the new one, even before it has ticked and cancelled itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Same mapping as the first timer, still based on duration, so the bar
                            // carries on from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent main = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only announces the pause; the timer itself stops on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels and cannot also open
                // MainActivity13 after going back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                Intent main = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // Plain finish keeps the earlier activities in the back stack, unlike the
                // finishAffinity used when the countdown ends.
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                // Skipping ahead opens the same screen the countdown would open, but without the
                // whistle and without clearing the back stack.
                Intent main = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it starts on each onStart and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // super is not called, so Back never leaves directly; it pauses and offers the exit
        // dialog, and only its Salir button finishes the screen.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Dialogo Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless dialog with a transparent background. Its three buttons
         * either dismiss it or exit the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back only dismisses it, just like the
            // Cerrar and Continuar buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the running timer so it cannot navigate forward after the
                    // exit. The dialog is dismissed before this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After finishing, the routine's overview screen Clase15Activity is opened in
                    // place of this one.
                    Intent i = new Intent(getApplicationContext(), Clase15Activity.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device and is loaded straight into the bottom
        // banner.
        final AdRequest adbRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adbRequest);

        // Set an AdListener
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so ad events do not affect the countdown or the screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the AdView so the ad pauses its work while the screen is
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here prevents the current timer from later firing onFinish and starting
        // MainActivity13 after this screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
