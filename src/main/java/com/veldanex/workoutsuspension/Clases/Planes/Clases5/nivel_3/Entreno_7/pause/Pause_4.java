/*
 * Runs a rest countdown that, unless it is paused or canceled, plays a whistle and speaks the next
 * exercise name according to the "pito" and "voz" preferences, then opens MainActivity4 and clears
 * the task. Every listener shares two flags, isPaused and isCanceled. Any tick that sees either
 * flag set cancels the timer, and onFinish returns early on either, so each control that covers or
 * leaves the screen sets one of them first. timeRemaining keeps the last value that was shown, so
 * the play button can build a new timer from that point. The left and right arrows jump straight
 * to MainActivity3 or MainActivity4, and the close dialog returns to Clase5Nivel3Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before an exercise. A 30-second countdown runs here, and when it ends the app
 * moves on to MainActivity4. The user can pause and resume, skip backward or forward, read
 * details, share, or leave the routine.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the banner request names
     * this id as a test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * ejercicio0Name is spoken only by the left arrow. ejercicioName is the screen title, the
     * detail screen's title and the text spoken whenever the screen moves on to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    /**
     * Asset file name. It is read into the GIF view in onCreate and sent as the "gif" extra to
     * DetailActivityClases.
     */
    String ejercicioGif;
    String ejercicioDesc;
    /**
     * Sent unchanged as the "video" extra to DetailActivityClases; nothing else on this screen
     * reads it.
     */
    String ejercicioVideo;
    /**
     * ejer11 to ejer15 are looked up and hidden in onCreate.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15,
            ejer8, ejer9, ejer10 ;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. Both timers use it as duration*1000 for the start time
     * and duration*10 as the divisor for progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    /**
     * Set by the pause, info, detail, share, close, back and arrow controls. Only the play button
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Replaced each time play resumes the countdown. onDestroy cancels whichever timer is current.
     */
    private CountDownTimer waitTimer;
    /**
     * Set by the arrows and the dialog's exit button. Only play clears it, because play restarts
     * the countdown.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until
     * such a tick happens.
     */
    private long timeRemaining = 0;
    private TextView textView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not rebuilt on rotation with a second
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown at its next tick.
                // Closing the dialog does not resume it; only the play button does.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno7 dialogInfoClases5Nivel3Entreno7 = new DialogInfoClases5Nivel3Entreno7(Pause_4.this);
            }
        });

        // z32 is announced when going back with the left arrow. z38 is the title and is announced
        // when moving on to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. On an IOException
        // setup still continues, so the timer and buttons work without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks ejer4 with the red color. SRC_IN paints that color only where the icon is opaque,
        // so the icon keeps its shape.
        ImageView ejercicios = findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies let the anonymous listener capture the four values it sends as the
        // "titulo", "desc", "gif" and "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the detail screen pauses the countdown. Coming back leaves it paused
                // until play is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration comes from a fixed string, so it is always 30 seconds here.
        String dura = "30";
        duration = Integer.parseInt(dura);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so the bar shrinks
        // toward that end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Init TTS
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Starts a 30000 ms countdown that ticks every 100 ms.
        waitTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Example: at 20480 ms the label shows 20480/1000 = 20 and the progress is
                // 20480/300 = 68. The progress is 100 at the full 30000 ms and reaches 0 below 300
                // ms. The same value is saved in timeRemaining so a resume starts from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int  progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A flagged tick stops the timer instead of letting it run on, so the value
                    // last saved in timeRemaining is where play will restart.
                    cancel();
                }
            }

            public void onFinish() {
                // A second check: if a flag was set after the last tick, no whistle, speech or
                // navigation happens.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" count as on when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent1);
                // Turns off the transition animation. finishAffinity also closes the activities
                // below this one in the task, so Back from MainActivity4 does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog and setting the flag both happen on the UI thread, so no tick
                // can run between them.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttoShare = findViewById(R.id.buttonShare);
        buttoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays. Only play continues it.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is running are ignored, so no second timer is started
                // beside the live one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 9000 ms saved, the new timer runs 9000 ms and its first
                // progress is 9000/300 = 30. It still divides by the full duration, so the bar
                // continues from where it stopped.
                long finalMillis = timeRemaining;

                if (waitTimer != null) {
                    // Cancels the old timer before it is replaced, so only one timer updates the
                    // label and bar.
                    waitTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer. A change to either timer
                // has to be made in both.
                waitTimer = new CountDownTimer(finalMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int  progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttoPause = findViewById(R.id.pausa);
        buttoPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer cancels at its next tick. timeRemaining keeps the last value shown,
                // which play uses later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the timer cancel on its next tick, so it cannot reach
                // onFinish and start MainActivity4 after this screen has navigated away.
                isCanceled = true; // detener el temporizador
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent intent2 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the same MainActivity4 as a finished countdown, but without the whistle.
                // It also finishes only this activity, not the whole task.
                isPaused = true;
                isCanceled = true; // detener el temporizador
                if(sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is left as it is.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once, and callers do not keep the object. It
     * has three buttons: close, exit and continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes the dialog the same way as the close and continue
            // buttons. None of them clears isPaused, so the countdown stays stopped until play.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without this flag, the timer would still be ticking after finish() and could
                    // open MainActivity4 on its own.
                    isCanceled = true; // detener el temporizador
                    dialog.dismiss();
                    // finish() only marks the activity to close, so the startActivity call after
                    // it still runs from this handler.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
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

    /**
     * Loads one ad request into the banner. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_4.DEVICE_ID)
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
        // The banner is resumed and paused together with the activity's lifecycle.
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
        // Cancels the current timer so it cannot open MainActivity4 after the activity is gone.
        // Older timers were already canceled when play replaced them.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
