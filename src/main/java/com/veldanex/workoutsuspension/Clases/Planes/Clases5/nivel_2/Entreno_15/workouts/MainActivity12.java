/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name and animated
 * gif, counts down 35 seconds with a text readout and a progress bar, then opens the following
 * pause screen and finishes itself. The countdown, the buttons and the dialogs share the isPaused,
 * isCanceled and timeRemaining fields. The pause, info, share, close and back actions set
 * isPaused, so the running timer cancels itself on its next tick, and Continue starts a new timer
 * from the saved remaining time. Previous and next jump straight to Pause_12 or Pause_13. Spoken
 * cues and the whistle depend on the "voz" and "pito" preferences, and a bottom ad banner follows
 * the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners are registered; the listeners only use
     * it on a click, which cannot come before onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * The timers never get cancelled from outside while running; they read these flags on each
     * tick and in onFinish. isCanceled also marks that the screen is being left, so a late tick or
     * finish does nothing.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it stays 0 if the timer is
     * paused before its first tick.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Length in seconds. It is also the divisor in the progress formula, so the bar runs from 100
     * down to 0 for any duration.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the gif and sets the flag; the timer cancels itself within
                // one 100 ms tick and timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(MainActivity12.this);
            }
        });

        // Exercise data for this screen: name, description, gif asset file and video id.
        // ejercicioNext is the name spoken when moving forward to the next screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z83);

        ImageView imagen_fondo = (ImageView)findViewById(R.id.image);
        imagen_fondo.setImageResource(R.drawable.clases_05);

        TextView texttitulo = (TextView) this.findViewById(R.id.titulo);
        texttitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole gif asset is read into memory; on an IOException the view is left without
        // animation and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ic_ejer = (ImageView)findViewById(R.id.ejer12);
        ic_ejer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferences are read again at each use, so changing "voz" or "pito" takes effect at the
        // next cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Needs mBottomBanner assigned on the previous line, since setUpBottomBanner loads into it
        // directly.
        setUpBottomBanner();


        ImageView buttonStart = (ImageView) this.findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause, so pressing it while counting never starts a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start or resume the timer
                long remaining = timeRemaining;
                // The old timer may still be scheduled if the pause came between ticks, so it is
                // cancelled explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Seconds are truncated by integer division: 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Scaled against the full duration, not the resumed length, so the bar
                            // continues where it stopped: 20000 / (35*10) = 57.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Timer finished, move on to the next pause
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on by default when the preference was never set.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause does not touch the timer object; the flag makes the next onTick cancel it while
        // timeRemaining holds the time left.
        ImageView buttonStop = (ImageView) this.findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });


        ImageView buttonPrevious = (ImageView) this.findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any tick or finish still delivered to this
                // activity neither updates views nor navigates.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)){
                    String anterior = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause text followed by the current exercise name, then opens
                    // Pause_12 without an animation and finishes this screen.
                    ttsManager.initQueue(anterior+ejercicio);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonNext = (ImageView) this.findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same path as a natural finish, to Pause_13 with the next exercise name, but
                // without the whistle or progress reset.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausaText+ejercicio);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only shown; the pause set here stays in force until the screen's
                // Continue button is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses first, since the chooser covers this screen while the timer would
                // keep running.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its drawing direction as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);
        // Must exist before any voice cue; all of them come from clicks or timer callbacks that
        // run after onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert seconds to milliseconds
        long durationInMillis = duration * 1000;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If the activity is paused or canceled, stop the timer
                    cancel();
                } else {
                    // Update the timer display
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A finish reaching a paused or cancelled screen is ignored so it cannot open the
                // next pause.
                if (isPaused || isCanceled) return;
                // Timer finished, move on to the next pause
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * The gif restarts whenever the activity becomes visible, whatever isPaused holds; the timer
     * is not restarted here.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle on by default unless "pito" was set to false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicio);
        }

        // Moves forward to Pause_13 and finishes this screen so it is not left in the back stack.
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close dialog inside its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog cerrar_rutina = new Dialog(context);
            cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back simply dismisses it and leaves the exercise
            // paused.
            cerrar_rutina.setCancelable(true);

            Window window = cerrar_rutina.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            cerrar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cerrar_rutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cerrar_rutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The close icon and Continuar only dismiss; the timer stays paused until the
                    // screen's own Continue button.
                    cerrar_rutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled, closes every activity of this task and opens
                    // Clase5Nivel2Entreno15 fresh.
                    isCanceled = true;
                    cerrar_rutina.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    cerrar_rutina.dismiss();

                }
            });
            cerrar_rutina.show();
        }

    }

    /**
     * Requests a banner ad, registering DEVICE_ID as a test device; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // An example device ID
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

    /**
     * The banner is resumed and paused with the activity; the null checks cover a call before
     * onCreate assigned it.
     */
    @Override
    public void onResume() {
        super.onResume();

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
     * Cancels whichever timer is current so no callback reaches the destroyed activity, then
     * releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
