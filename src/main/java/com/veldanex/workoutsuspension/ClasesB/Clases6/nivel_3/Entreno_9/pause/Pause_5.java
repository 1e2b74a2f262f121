/*
 * Runs a fifty-second timed rest screen in a workout sequence. It shows an exercise title and an
 * animated GIF read from assets, and counts down with a seconds label and a progress bar; when
 * time runs out it can play a whistle and speak a name, then opens MainActivity5 and clears the
 * task. The flags isPaused and isCanceled are shared by every handler and timer. The info, detail,
 * share, close, pause and back actions set isPaused, so the running timer cancels itself on its
 * next tick while timeRemaining keeps the last shown value. Only the continue button clears the
 * flags and starts a fresh timer from timeRemaining, while the arrows jump straight to
 * MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue on this
     * instance.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It is also the basis of the progress formula, so a resumed
     * timer keeps the same scale as the first one.
     */
    private int duration;

    /**
     * Set by most buttons to freeze the countdown. Checked in onTick and onFinish, and the
     * continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so timer callbacks do nothing even if a tick or finish
     * is still delivered.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a live tick, in milliseconds. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    ImageView ejer8, ejer9, ejer10, ejer11,ejer12, ejer13, ejer14, ejer15;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the layout below is only built in one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing here stops the countdown on its next tick. It only restarts through the
                // continue button.
                new DialogInfoClases6Nivel3Entreno9(Pause_5.this);

            }
        });

        // ejercicio0Name is spoken when going back with the left arrow. ejercicioName is the title
        // and is spoken on finish or on the right arrow; the description reuses the same string
        // resource as the name.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        // Hides the exercise indicator images numbered 11 to 15 for this screen.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);


        final  TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is loaded into memory as bytes before the view can animate it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red colour, marking this indicator
        // as highlighted.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies let the click listener below capture the exercise data for the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout nombreEjer = findViewById(R.id.info);
        nombreEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent activityDetail = new Intent(Pause_5.this, DetailActivityClases.class);

                activityDetail.putExtra("titulo", titulo);
                activityDetail.putExtra("desc", desc);
                activityDetail.putExtra("gif", gif);
                activityDetail.putExtra("video", video);

                startActivity(activityDetail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView ejActual = findViewById(R.id.textPausa);
        ejActual.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds, which gives a 50000 ms countdown below.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as time runs
        // down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 50 * 1000 = 50000 is computed before widening to long. This is fine for
        // small durations.
        long totalTimeCountInMilliseconds = duration * 1000;
        // Ticks every 100 ms, so both the label and the bar update ten times a second.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

            @Override
            public void onTick (long leftTimeInMilliseconds){

                // A pause does not stop the timer directly. The next tick sees the flag and
                // cancels, leaving timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 32900 ms shows as 32.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Maps the remaining time onto 0 to 100. With duration 50 the divisor is 500,
                    // so 50000 ms gives 100, 25000 ms gives 50 and 400 ms gives 0.
                    int progressTime = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progressTime);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }


            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after a pause or navigation, which would
                // otherwise open MainActivity5 a second time.
                if (isPaused || isCanceled) return;

                // The whistle and voice preferences both default to on when never set.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String TextVoice = ejercicioName;
                    ttsManager.initQueue(TextVoice);
                }

                progressBar.setProgress(0);
                Intent activityDetail = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(activityDetail);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the same task, so
                // back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's constructor builds and shows the dialog itself, so nothing else is
                // done with the instance.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView btShare = findViewById(R.id.buttonShare);

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser.
                String urlApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlApp);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping continue while the countdown is running does nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextVoice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextVoice);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded time. For example, paused at 32400 ms, the new
                // timer runs 32400 ms, and since the divisor is still duration * 10 = 500, the bar
                // resumes at 64.
                long totalTimeCountInMilliseconds = timeRemaining;
                // Cancels any previous timer first, so only one countdown drives the label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

                    // Same tick logic as the first timer, so pausing again later works the same
                    // way.
                    @Override
                    public void onTick (long leftTimeInMilliseconds){

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int progressTime = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progressTime);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: optional cues, then MainActivity5 with
                    // the task cleared.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String TextVoice = ejercicioName;
                            ttsManager.initQueue(TextVoice);
                        }

                        progressBar.setProgress(0);
                        Intent activityDetail = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(activityDetail);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here. The timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TextVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextVoice);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a pending tick or finish cannot start
                // another screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextVoice = ejercicio0Name;
                    ttsManager.initQueue(TextVoice);
                }

                Intent activityDetail = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(activityDetail);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so only this screen is
                // removed.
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
                    String TextVoice = ejercicioName;
                    ttsManager.initQueue(TextVoice);
                }

                Intent activityDetail = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(activityDetail);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while isPaused keeps the
        // countdown frozen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It pauses and asks through the close dialog.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {

        // The request is tagged with DEVICE_ID as a test device when the banner loads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events do not affect the countdown.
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
        // The banner is null-checked because these lifecycle calls may run before it is assigned.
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
        // Cancelling here keeps a late finish from starting MainActivity5 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the routine. It is built and shown entirely inside its
     * constructor, and it reads and sets the activity's flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so it can also be dismissed by back or an outside tap. The countdown
            // stays paused either way.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. They do not restart
            // the countdown; the screen's continue button must still be tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any remaining timer callback inert before this screen
                    // finishes and Clase6Nivel3Entreno9 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    final Intent intentExit = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(intentExit);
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
}
