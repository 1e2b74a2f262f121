/*
 * Runs a 40-second rest screen in a workout. The screen shows the upcoming exercise's title,
 * animated GIF and a detail link, then opens the next exercise screen when the countdown ends. A
 * CountDownTimer updates the seconds text and the progress bar. The shared flags isPaused and
 * isCanceled are checked on every tick and at finish, which lets any button stop the timer.
 * timeRemaining lets the resume button start a fresh timer from the last recorded tick. Whistle
 * and voice cues depend on the "pito" and "voz" preferences, and the banner ad follows the
 * activity lifecycle.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // **** ADs ****

    private AdView mBottomBanner;

    //Ejercicios
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; each defaults
     * to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Speaks exercise names and the pause and resume prompts; it is initialised once in onCreate
     * and reused by every handler.
     */
    private TTSManager ttsManager = null;


    /**
     * Rest length in whole seconds; it scales both the timer length and the progress calculation.
     */
    private int duration;
    /**
     * Set by every button that interrupts the rest; a running timer cancels itself on its next
     * tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left, so late timer callbacks neither update the views nor
     * navigate away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resume builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // **** BUTTONS ****

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here only sets the flag; the countdown stops on its next tick rather
                // than immediately.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(Pause_7.this);
            }
        });

        //GIF + VIDEO + DESCRIPCION

        ejercicio0Name = getResources().getString(R.string.z73);  //Ejercicio anterior
        ejercicioName = getResources().getString(R.string.z102); //Ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        //Titulo
        TextView text1 = findViewById(R.id.titulo);
        text1.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        String gifName = ejercicioGif;
        InputStream inputStream;
        {
            try {
                // The GIF is read whole from the app assets into a byte array for the view. On an
                // IOException the view stays empty and the countdown still runs.
                inputStream = getAssets().open(gifName);

                byte[] bytes = IOUtils.toByteArray(inputStream);

                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();

            } catch (IOException e) {
            }
        }

        //IconTrain
        ImageView icon = (ImageView) findViewById(R.id.ejer7);
        icon.setImageResource(R.drawable.ic_ejercicios);//id - drawable image
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Image
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        //Detalle del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName1 = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout imgInfo = findViewById(R.id.info);

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName1);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // **** ADs ****

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // **** TIMER ****

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The preference switches are read each time a cue is about to play, not cached, so a
        // change made on another screen takes effect here.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, counted down with a tick every 100 ms.
        final long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after a pause or exit stops this timer instead of drawing. The last
                // unpaused value stays in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 to get a percentage of the full rest: 40000/400 = 100
                    // at the start, 20000/400 = 50 halfway.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against navigating when the timer ends after the user paused or left the
                // screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    // Announces the exercise that the next screen runs.
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activities, so back from the next screen does
                // not return to this rest.
                finishAffinity();

            }
        }.start();

        //Cerrar Rutina DIALOG
        ImageView buttonFinish = (ImageView) findViewById(R.id.buttonClose);
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by the constructor; the timer stops at its next
                // tick because isPaused is set.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody =
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Reanudar
        ImageView buttonJugar = (ImageView) findViewById(R.id.continuar);
        buttonJugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping resume while counting does not start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded tick, so up to about 100 ms of rest
                // can be repeated after a resume.
                final long millisInFuture = timeRemaining;

                // Cancels the old timer before replacing the reference, so only one timer updates
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still divides by the
                // full duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the flag; the timer itself stops on its next tick, and
                // the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        //Ejercicio anterior
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any callback of the running timer does nothing while this
                // screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    // Speaks the previous exercise's name before switching to its screen.
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so earlier activities in the task stay on the
                // back stack.
                finish();
            }
        });

        //Siguiente ejercicio
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                // Skips the rest and goes straight to the same screen the countdown would open,
                // without the whistle.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, including after the detail or
     * info screens close. This does not change isPaused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close-routine dialog and pauses instead of leaving the screen directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class whose constructor builds and shows the close-routine dialog; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way as the
            // close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSi = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the rest paused; the user must press resume to continue
                    // the countdown.
                    dialog.dismiss();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the rest as cancelled, closes this activity and opens the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent inte = new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class);
                    startActivity(inte);
                }
            });

            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Also only dismisses; the countdown stays paused until resume is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ************************************************** Admob *********************************************************

    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on this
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Null check because onPause can run before the banner is assigned if onCreate failed
        // earlier.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // Resumes the banner's ad processing that was paused in onPause.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any timer still running, so onFinish cannot start the next screen
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the banner's resources; it is not used again after this point.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
