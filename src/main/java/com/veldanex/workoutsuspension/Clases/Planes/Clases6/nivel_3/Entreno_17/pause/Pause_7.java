/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title, an
 * animated GIF read from assets and a bottom banner ad. onCreate wires everything: a
 * CountDownTimer updates a seconds label and a progress bar, and the shared flags isPaused and
 * isCanceled make it cancel itself on its next tick. Pause, info, share, close and back set
 * isPaused, and the continuar button builds a new timer from timeRemaining. A timer that ends
 * unpaused plays a whistle and speaks the exercise name, depending on the "pito" and "voz"
 * preferences, then opens MainActivity7. The left and right arrows jump straight to MainActivity6
 * or MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.DialogInfoClases6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds. The progress formula in both timers also divides by it, so it must
     * stay the value the countdown was started with.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the countdown. Only the continuar handler clears it. The
     * timers read it on each tick and again in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through the dialog's Salir or the arrows, and cleared again by
     * continuar.
     */
    private boolean isCanceled = false;
    /**
     * millisUntilFinished from the last tick that ran uncancelled. It stays 0 until the first such
     * tick, and continuar restarts from it.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * The constructor builds and shows the dialog itself, so callers only create an instance and
     * drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside touch, the same as
            // the X, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The running timer sees this flag and cancels on its next tick, and onFinish
                    // returns early, so it cannot also open MainActivity7 after the user leaves.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Pause_7.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses. Callers have already set isPaused, so the countdown stays
                    // stopped until the continuar icon is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * ejercicio0Name is spoken when the left arrow goes back. ejercicioName is the title and is
     * spoken when moving forward.
     */
    String  ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno17 infoDialog = new DialogInfoClases6Nivel3Entreno17(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // This asset file name is read into the GIF view below and also passed to the detail
        // screen. The video id is passed only as the "video" extra.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";



        // The indicator images ejer11 to ejer15 are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);

        ejer11.setVisibility(View.GONE);

     ejer12 = (ImageView) findViewById(R.id.ejer12);

        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);

        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);

        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory. If it throws IOException, the view gets no bytes and
        // onCreate carries on, so the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha but replaces its colours with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);



        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Final copies, so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens on top without finishing this one. On return, onStart
                // restarts the GIF, but the countdown stays stopped until continuar.
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                Pause_7.this.startActivity(i);

            }
        });

        // Load the bottom banner ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView ejercicioText = (TextView) findViewById(R.id.textPausa);
        ejercicioText.setText(R.string.preparate);

        // The "pito" and "voz" preferences are read with a default of true, so the whistle and
        // speech are on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // The rest period is fixed at 40 seconds.
        duration = Integer.parseInt(("40"));
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain visually from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);



        // 40 * 1000 = 40000 ms, counted down in 100 ms ticks.
        int milliseconds = duration * 1000;

        // Each tick checks isPaused and isCanceled and cancels itself, within about 100 ms of
        // either flag being set. A cancelled timer never reaches onFinish.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled)
                {
                    cancel();

                }else {
                    // Integer division truncates the seconds, for example 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) equals the percentage of the rest still remaining.
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is only written on uncancelled ticks, so after a pause it holds the
                    // value from the last tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // The last tick can leave a small value on the bar, so it is cleared before
                // leaving.
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so back from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                // Shows the confirmation dialog and pauses. The timer notices isPaused within one
                // tick and cancels itself.
                DialogCerrarRutina showDialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the rest does not run out while the
                // user is in another app.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // Ignored unless paused, so tapping during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String repetir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(repetir);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer run after an earlier cancel.
                isCanceled = false;

                long milliseconds = timeRemaining;
                // isPaused is already false here, so an old timer that has not ticked since the
                // pause would keep running. Cancelling it explicitly prevents two timers at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. Because duration is unchanged, the bar
                // resumes at the same percentage: resuming from 18000 ms shows 45.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled)
                        {
                            cancel();

                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a pause or exit that lands between the last tick and the
                        // finish.
                        if (isPaused || isCanceled) return;


                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicioName = Pause_7.this.ejercicioName;
                                ttsManager.initQueue(ejercicioName);
                            }


                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(i);
                        Pause_7.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining keeps the point to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // Both flags are set so the current timer cancels and its onFinish cannot start
                // MainActivity7 over the MainActivity6 opened here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_7.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_7.this,MainActivity6.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is finished here.
                Pause_7.this.finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // Skips the rest of the countdown and moves straight to the next exercise, with
                // the same announcement the timer would give.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_7.this,MainActivity7.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                Pause_7.this.finish();
            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example after the detail or share
        // screens. It restarts only the GIF, not the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly. It shows the close dialog and
        // pauses instead.
        DialogCerrarRutina showDialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Set up the bottom banner to be displayed at the bottom of the screen.
     */
    private void setUpBottomBanner() {
        AdRequest bigBannerRequest =
                new AdRequest.Builder()
                        // Test ads are requested on the device registered as DEVICE_ID.
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The request is built in the builder chain above. The listener is attached after loading
        // starts, and its callbacks do nothing.
        mBottomBanner.loadAd(bigBannerRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep these lifecycle calls from failing if onCreate did not get as far as
        // assigning the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the banner is paused. The countdown keeps ticking while the activity is paused,
        // unless isPaused was set.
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
        // Cancelling here stops a live timer from running onFinish and launching MainActivity7
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
