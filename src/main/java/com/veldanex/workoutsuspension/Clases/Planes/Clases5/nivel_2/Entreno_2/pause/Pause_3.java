/*
 * Runs a 50-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF and description link, then moves on to MainActivity3 when time runs out. A single
 * CountDownTimer updates the number and progress bar every 100 ms. Pause, close, share, info and
 * back actions only set isPaused; the next tick sees the flag and cancels itself. The continue
 * button builds a new timer from the last stored timeRemaining. isCanceled marks that the user has
 * left, so no timer callback navigates afterwards. The left and right arrows jump to MainActivity2
 * or MainActivity3, and the banner ad follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Set by every action that interrupts the countdown; read on each tick and in onFinish, and
     * the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set once the user leaves the screen (arrows or exit), so a tick still in flight cancels its
     * timer and onFinish returns without opening another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it stays 0 until the first
     * such tick, and the continue button restarts from it.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the title and
     * is spoken when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait, so a rotation never recreates the activity and restarts
        // the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets isPaused before the dialog opens, so the countdown
                // cancels on its next tick and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno2 alert = new DialogInfoClases5Nivel2Entreno2(Pause_3.this);


            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen.
        ejercicioGif ="z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
        // cannot be opened, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final locals capture the exercise strings as they are now, so the info listener sends
        // these exact values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pauses before opening the detail screen; the timer stays cancelled when the user
                // comes back, until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_3.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", (titulo2));
                detailIntent.putExtra("desc", (desc));
                detailIntent.putExtra("gif", (gif));
                detailIntent.putExtra("video", (video));
                startActivity(detailIntent);
            }
        });

        // Hides the exercise markers at ejer11 to ejer15 in this shared layout, leaving only the
        // earlier ones visible for this workout.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It sets both the timer length and the divisor that turns
        // milliseconds into a progress value.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side, so it visibly drains
        // as the value drops.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, so the initQueue calls in onFinish and in the
        // buttons have an engine to speak through.
        ttsManager.init(this);


        // Converts 50 s to 50000 ms; with a 100 ms interval the timer ticks about ten times a
        // second.
        int timerMilli = (duration)*1000;
        mCountDownTimer = new CountDownTimer(timerMilli,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing relies on this check: the flags alone do not stop the timer, the next
                // tick cancels it, and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 49999 ms shows as 49 and the last
                    // second shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 (500 for 50 s), so 50000 ms gives 100, 25000 gives 50
                    // and 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or an exit, which would
                // otherwise play sounds and jump to the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and voice play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                // finishAffinity closes every activity in this task before MainActivity3 appears,
                // so back from the exercise does not return to this rest screen.
                Intent moverActivityCuenta = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(moverActivityCuenta);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View arg0) {
                                               // Opens the exit confirmation and pauses; dismissing
                                               // the dialog leaves isPaused true, so the countdown
                                               // stays stopped until continue is tapped.
                                               DialogCerrarRutina alert = new DialogCerrarRutina(Pause_3.this);
                                               gifImageView.stopAnimation();
                                               isPaused = true;


                                           }
                                       }
        );

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View arg0) {
                                               // Sharing pauses the countdown, so the rest period
                                               // does not run out while the chooser is open.
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                               Intent sendIntent = new Intent();
                                               sendIntent.setAction(Intent.ACTION_SEND);
                                               sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                                               sendIntent.setType("text/plain");
                                               startActivity(Intent.createChooser(sendIntent, "Share with"));
                                           }
                                       }
        );

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
                                         public void onClick(View arg0) {
                                             // Ignored while running, so repeated taps cannot
                                             // start a second timer next to the live one.
                                             if (!isPaused) return;
                                             if (sharedPref.getBoolean("voz", true)) {
                                                 String sn_weiter = getResources().getString(R.string.sn_weiter);
                                                 ttsManager.initQueue(sn_weiter);
                                             }

                                             gifImageView.startAnimation();
                                             isPaused = false;
                                             isCanceled = false;

                                             // Example: paused at 30000 ms, the new timer runs 30
                                             // s and its first tick sets progress to 60,
                                             // continuing where the bar stopped.
                                             long remaining = timeRemaining;

                                             // Cancels the old timer in case it has not yet
                                             // reached the tick that would cancel it, so only one
                                             // timer ever drives the views.
                                             if (mCountDownTimer != null) {
                                                 mCountDownTimer.cancel();
                                             }
                                             // Same tick and finish logic as the first timer.
                                             // Progress is still scaled by the full duration, not
                                             // by remaining, so the bar keeps its 0–100 range.
                                             mCountDownTimer = new CountDownTimer(remaining, 100) {
                                                 @Override
                                                 public void onTick(long millisUntilFinished) {
                                                     if (isPaused || isCanceled) {
                                                         // El temporizador ha sido pausado o interrumpido
                                                         cancel();
                                                     } else {
                                                         textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                         int progress = (int) (millisUntilFinished / (duration * 10));
                                                         progressBar.setProgress(progress);
                                                         timeRemaining = millisUntilFinished;
                                                     }
                                                 }

                                                 @Override
                                                 public void onFinish() {
                                                     if (isPaused || isCanceled) return;
                                                     if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                                     if (sharedPref.getBoolean("voz", true)) {
                                                         String name = ejercicioName;
                                                         ttsManager.initQueue(name);
                                                     }
                                                     progressBar.setProgress(0);

                                                     Intent moverActivityExercise = new Intent(Pause_3.this, MainActivity3.class);
                                                     startActivity(moverActivityExercise);
                                                     overridePendingTransition(0,0);
                                                     finishAffinity();

                                                 }
                                             }.start();
                                         }
                                     }
        );

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
                                     public void onClick(View arg0) {
                                         // The running timer is not cancelled here; it stops
                                         // itself on its next tick when it sees isPaused.
                                         gifImageView.stopAnimation();
                                         isPaused = true;

                                         if (sharedPref.getBoolean("voz", true)) {
                                             String pause = getResources().getString(R.string.sn_pause);
                                             ttsManager.initQueue(pause);
                                         }

                                     }
                                 }
        );

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        // Sets both flags so that neither a pending tick nor
                                        // onFinish can start MainActivity3 after the user has
                                        // chosen MainActivity2.
                                        isPaused = true;
                                        isCanceled = true;
                                        if (sharedPref.getBoolean("voz", true)) {
                                            String name = ejercicio0Name;
                                            ttsManager.initQueue(name);
                                        }

                                        Intent moverActivityCuenta = new Intent(Pause_3.this, MainActivity2.class);
                                        startActivity(moverActivityCuenta);
                                        overridePendingTransition(0, 0);
                                        // Unlike the timer's finish, this uses finish(), which
                                        // closes only this activity and leaves earlier ones in the
                                        // task.
                                        finish();

                                    }
                                }
        );

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
                                     public void onClick(View arg0) {
                                         // Skips the rest of the pause; setting the flags first
                                         // stops the live timer from navigating a second time.
                                         isPaused = true;
                                         isCanceled = true;
                                         if (sharedPref.getBoolean("voz", true)) {
                                             String name = ejercicioName;
                                             ttsManager.initQueue(name);
                                         }

                                         Intent moverActivityExercise = new Intent(Pause_3.this, MainActivity3.class);
                                         startActivity(moverActivityExercise);
                                         overridePendingTransition(0,0);
                                         finish();

                                     }
                                 }
        );

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown still waits
        // for continue if it was paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops GIF decoding while the screen is hidden; the countdown is left as it was.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is all callers
     * need to do; being an inner class, it can set isCanceled and start activities on the
     * enclosing screen.
     */
    private class DialogCerrarRutina {

        @SuppressWarnings("deprecation")
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like the close button, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn in the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled before finishing, so the paused timer, and any tick still
                    // queued, can never go on to the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase5Nivel2Entreno2 screen after this activity has been
                    // marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));

                }
            });
            // Like the close icon, this only dismisses the dialog; the countdown resumes only
            // through the continue button on the main screen.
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
     * Loads a banner through the ads library with the test device added to the request; the
     * listener only calls the base callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where the banner view was never assigned.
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
        // Cancels the timer so that no tick or finish runs against views or starts activities
        // after the screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
