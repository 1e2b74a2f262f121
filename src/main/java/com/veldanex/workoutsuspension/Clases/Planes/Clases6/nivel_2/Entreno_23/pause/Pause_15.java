/*
 * Runs a 40-second rest countdown before the exercise stored in ejercicioName, showing its title
 * and GIF, then whistles, speaks the name and opens MainActivity15 while finishing the task's
 * activities. A CountDownTimer writes whole seconds and a progress value and keeps the last
 * remaining time. Pause, info, detail, share, exit and back all set isPaused, and only the
 * continue button clears it, by replacing cTimer with a new timer built from timeRemaining. The
 * left and right arrows cancel the countdown and jump to MainActivity9 or MainActivity15, and the
 * exit dialog can leave for Clase6Nivel2Entreno23. A bottom ad banner follows the activity's
 * resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before the timer starts, so every timer callback and
     * button can queue speech on it.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * ejer11 to ejer15 are hidden in onCreate; ejer10 is declared again as a local there, so this
     * field stays null.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; also the divisor that scales remaining milliseconds into
     * progress values, including for resumed timers.
     */
    private int duration;
    private TextView textView;

    /**
     * Pause and exit never stop the timer directly. Setting isPaused or isCanceled makes the next
     * tick call cancel(), and timeRemaining keeps the last shown value so a new timer can resume
     * from it.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each resume; onDestroy cancels whichever one is current.
     */
    private CountDownTimer cTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is only spoken by the left arrow; the other four describe the exercise that
     * follows this pause and are sent to the detail screen.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * AdMob Bottom Banner
     */
    private AdView mBottomBanner;

    /**
     * Google AdMob Ads Request Settings
     */
    // Device Id for testing for AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown; closing that dialog does not
                // resume it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z75);

        // The name set here is shown as the title, spoken when the countdown ends or the right
        // arrow is used, and sent on to the detail screen.
        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        // Only passed on to DetailActivityClases as the "video" extra; nothing in this class reads
        // it.
        ejercicioVideo = "eEH107-AsGI";

        // Five step icons are hidden, leaving ten, which matches the ten exercises listed in the
        // info dialog.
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

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Same read-all-bytes loading as the info dialog; if the asset fails to load the
            // exception is caught and the screen continues without the animation.
            byte[] tmp = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(tmp);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        // ejer10 is given the exercise icon tinted colorRojo with SRC_IN, which replaces the
        // icon's colours with that red while keeping its shape.
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Copies made after the fields are set, so the click listener below always sends these
        // values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout genInfo = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the four exercise values as extras and leaves the countdown
        // paused.
        genInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /**
         * AdMob Bottom Banner
         */
        // Set up the AdMob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above, since it loads the ad into
        // that view.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String d = "40";
        // Parsing the literal "40" gives 40 seconds, so the first timer below runs 40000 ms.
        duration = Integer.parseInt(d);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees mirrors the direction in which it fills, so the falling
        // progress value shrinks it from the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // init runs before any timer exists, so the TTS manager is already set up by the time
        // onFinish or a button queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set up our timer.
        int i = duration * 1000;
        // Ticks are requested every 100 ms, and the seconds text uses integer division: 39999 ms
        // left shows "39", and 999 ms shows "0".
        cTimer = new CountDownTimer(i, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millis / (40 * 10) = millis / 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0; the value always scales against the full 40 seconds,
                    // even after a resume.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is not cancelled when a flag is set; it cancels itself on the next
                    // tick, and timeRemaining keeps the value stored before the flag was set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards the case where the timer reaches its end before the tick that would
                // cancel it, so a paused or cancelled rest never moves on.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true, so a missing preference
                // still plays the whistle and speaks the name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Create a string for the TTSManager to say out loud

                    String myString1 = ejercicioName;

                    // Get the ttsManager to say this out loud
                    ttsManager.initQueue(myString1);
                }

                progressBar.setProgress(0);

                // The next exercise screen opens without a transition animation, and
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back does not return to the pause screen.
                Intent inte = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(inte);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // Actually start the timer now!
        cTimer.start();

        // Exit opens the confirmation dialog and pauses. If the user chooses to stay, the
        // countdown only continues after the continue button is pressed.
        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pause_15 activity = Pause_15.this;
                new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the Play Store link as plain text through a system chooser; the countdown
                // stays paused when the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while paused, so tapping continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Create a string for the TTSManager to say out loud

                    String myString1 = getResources().getString(R.string.sn_weiter);

                    // Get the ttsManager to say this out loud
                    ttsManager.initQueue(myString1);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built, because its first tick
                // checks them and would otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the timer with the time remaining when it was paused
                long remainingTime = Pause_15.this.timeRemaining;

                if (cTimer != null) {
                    // The old timer may not have ticked yet since the pause, so it is cancelled
                    // here to make sure only one timer keeps updating the view.
                    cTimer.cancel();
                }
                // This second timer repeats the first one's tick and finish logic, so any change
                // to one must also be made in the other.
                cTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The whistle and speech happen in the same order as in the first timer;
                        // only the line that reads the name has moved.
                        if (isPaused || isCanceled) return;

                        String myString1 = ejercicioName;

                        // Get the ttsManager to say this out loud
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(myString1);
                        }

                        progressBar.setProgress(0);

                        Intent inte = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(inte);
                        overridePendingTransition(0, 0);
                        // Same exit path as the first timer: no transition animation, and the
                        // task's activities are finished.
                        finishAffinity();
                    }
                };
                // Actually start the timer now!
                cTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set, and timeRemaining holds the value to resume from; the
                // current timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Create a string for the TTSManager to say out loud

                    String myString1 = getResources().getString(R.string.sn_pause);

                    // Get the ttsManager to say this out loud
                    ttsManager.initQueue(myString1);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes the old timer's next tick cancel it, and makes its
                // onFinish return if it runs, so it cannot open MainActivity15 after the user has
                // left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Create a string for the TTSManager to say out loud

                    String myString1 = ejercicio0Name;

                    // Get the ttsManager to say this out loud
                    ttsManager.initQueue(myString1);
                }

                // Goes to MainActivity9 and finishes only this activity, unlike the timer's
                // finishAffinity.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise the timer
                // would open, announcing its name the same way.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Create a string for the TTSManager to say out loud

                    String myString1 = ejercicioName;

                    // Get the ttsManager to say this out loud
                    ttsManager.initQueue(myString1);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF when the activity is hidden; the countdown is not paused by this.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        Pause_15 activity = Pause_15.this;
        // Back behaves like the exit button: it shows the confirmation dialog and pauses instead
        // of leaving directly.
        new DialogCerrarRutina(activity);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled and call finish and
     * startActivity; the constructor shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The layout must contain buttonCerrar, buttonSalir and buttonContinuar, because each
            // is used without a null check.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the running timer stops on its next tick
                    // and its onFinish returns, and cannot open the exercise screen after this
                    // exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown resumes only through
                    // the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Bottom Banner Setup and Loading
     */
    private void setUpBottomBanner() {
        // Create an ad request that serves test ads on the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Loads the request into the banner view assigned in onCreate; the listener set after it
        // has empty callbacks.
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
        // The banner is resumed and paused together with the activity, with a null check in case
        // it was never assigned.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the current timer from ticking or finishing after the activity is
        // gone; only cTimer is held, because any earlier timer was cancelled when it was replaced.
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
