/*
 * Runs a 40-second rest screen before a workout step. It shows the coming exercise's title, GIF
 * and a red marker on ejer4, and counts down on a text view and a flipped progress bar. At zero it
 * plays the whistle and speaks the title if the "pito" and "voz" preferences allow, then starts
 * MainActivity4 and calls finishAffinity. The isPaused and isCanceled flags are shared by all
 * handlers and both timers: a tick seeing either flag cancels itself, and onFinish returns early.
 * A pause leaves the last remaining time in timeRemaining for the continue button to resume from,
 * while the arrows lead to MainActivity3 or MainActivity4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.Clase6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.DialogInfoClases6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Handed to addTestDevice when the banner request is built, marking the device with this ID as
     * a test device for the ads library.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set to true by info, detail, share, close, pause, both arrows and the back key, and reset
     * only by the continue button; the next tick that sees it cancels the timer.
     */
    private boolean isPaused;
    /**
     * The current countdown; the continue button swaps in a new one built from timeRemaining, and
     * onDestroy cancels whichever is current.
     */
    private CountDownTimer countDownTimer;

    /**
     * Marks that the screen is being left through an arrow or the dialog's exit, so onFinish does
     * not also open MainActivity4; the continue button clears it.
     */
    private boolean isCanceled;

    /**
     * Remaining milliseconds saved by the last unstopped tick, and the start value for a resumed
     * timer; it is 0 until that first tick, so resuming earlier builds a 0 ms timer.
     */
    private long timeRemaining;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager;

    /**
     * Rest length in seconds, 40; the progress formulas divide by duration * 10, giving 40000 /
     * 400 = 100 at the start.
     */
    private int duration;

    /**
     * This screen's exercise title, shown in the header and spoken when the rest runs out or the
     * right arrow is used.
     */
    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    ImageView ejer8;

    ImageView ejer9;

    ImageView ejer10;

    ImageView ejer11;

    ImageView ejer12;

    ImageView ejer13;

    ImageView ejer14;

    ImageView ejer15;

    /**
     * Previous exercise's title, spoken only when the left arrow returns to MainActivity3.
     */
    String ejercicio0Name;

    private AdView mBottomBanner;

    /**
     * The screen starts unpaused, uncancelled and with no saved time; the TTS manager is made in
     * onCreate.
     */
    public Pause_4() {
        ttsManager = null;
        this.isPaused = false;
        this.isCanceled = false;
        this.timeRemaining = 0;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Stops the GIF and pauses the countdown before building the plan's info dialog; the timer
        // restarts only through the continue button.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno20 dialogo = new DialogInfoClases6Nivel2Entreno20(Pause_4.this);
            }
        });

        // Ejercicio Anterior
        ejercicio0Name = getResources().getString(R.string.z74);

        // Title, description, GIF file name and video id go into final locals so the info-panel
        // listener can pass them on in its intent.
        ejercicioName = getResources().getString(R.string.z55);
        final String titulo = ejercicioName;

        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        final String desc = ejercicioDesc;

        ejercicioGif = "z55.gif";
        final String gif = ejercicioGif;

        ejercicioVideo = "yadSyxuu0DA";
        final String video = ejercicioVideo;

        // Hides the image views ejer11 to ejer15 of the shared activity_clase_ejercicio layout.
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

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the GIF asset fully into memory for GifImageView; a failed open is ignored and
            // leaves the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Gives ejer4 the exercises icon in colorRojo; SRC_IN fills the icon's shape with that
        // colour.
        ImageView view = findViewById(R.id.ejer4);
        view.setImageResource(R.drawable.ic_ejercicios);
        view.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Starts DetailActivityClases with the title, description, GIF and video extras;
                // the countdown was paused first, so the rest does not run on while the detail
                // screen is open.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Found here because setUpBottomBanner calls loadAd on this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest fixed at 40 seconds; the parsed literal is simply 40.
        int duration = Integer.parseInt("40");
        this.duration = duration;
        progressBar = findViewById(R.id.progressBar);

        // flip countdown progress so it will be clock wise
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // initialize tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // initialize countdown timer
        long milliseconds = (duration * 1000);

        // 40 * 1000 = 40000 ms, counted down in 100 ms ticks.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked on every tick; cancelling here leaves timeRemaining at the
                // last saved value for a later resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // update timer textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Remaining ms divided by 400: 40000 gives 100, 20000 gives 50, and anything
                    // under 400 gives 0. The seconds text truncates the same way, so 19999 ms
                    // shows 19.
                    progressBar.setProgress(progress);

                    // save current timer state
                    Pause_4.this.timeRemaining = millisUntilFinished;
                }
            }

            // timer finish
            public void onFinish() {
                // Stops a timer that ran out after a pause, an arrow or an exit from starting
                // MainActivity4.
                if (isPaused || isCanceled) return;
                // play whistle sound
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" and "voz" settings both count as on when they were never stored.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    // Hands this screen's exercise title to the TTS manager to announce the step
                    // that follows.
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so MainActivity4 starts without the earlier screens behind it.
                finishAffinity();
            }

        };
        // The countdown starts at once in onCreate; the listeners below control it only through
        // the shared flags.
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing the dialog leaves isPaused set, so
                // time does not run again until continue is pressed.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then shares the store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming is allowed only from a paused state, so repeated taps never create a
                // second running timer.
                if (!isPaused) return;
                // announce resume
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(send);
                }

                gifImageView.startAnimation();

                isPaused = false;

                // Reset so the new timer's onFinish is not blocked by an earlier cancel flag.
                isCanceled = false;

                // A long local that shadows the int field and holds remaining milliseconds; the
                // progress formula below therefore uses Pause_4.this.duration to get the 40
                // seconds.
                long duration = timeRemaining;

                // restart countdown from the remaining time
                long milliseconds = (duration);

                // The previous timer is cancelled before the field is reassigned, so only one
                // timer ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time with 100 ms ticks; 12000 ms left restarts a 12000 ms
                // timer whose progress starts at 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // update timer textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // update progress bar
                            int progress = (int) (millisUntilFinished / (Pause_4.this.duration * 10));
                            progressBar.setProgress(progress);

                            // save current timer state
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // timer finish
                    public void onFinish() {
                        // Ends the rest the same way as the first timer: whistle, spoken title,
                        // empty bar, MainActivity4, finishAffinity.
                        if (isPaused || isCanceled) return;
                        // announce the next exercise
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();


            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the flag and stops the GIF; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last saved value.
                gifImageView.stopAnimation();
                isPaused = true;

                // announce pause
                if (sharedPref.getBoolean("voz", true)) {
                    String send = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(send);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before leaving, so the running timer stops at its next tick and
                // its onFinish does nothing.
                isPaused = true;

                isCanceled = true;

                // announce the previous exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Returns to MainActivity3 with no animation; finish closes only this screen,
                // unlike the finishAffinity used on timeout.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the back arrow: the flags stop the running timer so onFinish does not
                // start MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;

                // announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                // Skips the rest of the countdown and opens MainActivity4 without animation.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while paused; the countdown
        // itself stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog, since super is never called.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it builds and shows the dialog; the object keeps no fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside tap dismisses it like the close and
            // continue buttons do, keeping the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled is raised before finish so no pending timer callback can open
                    // MainActivity4 once the user leaves for Clase6Nivel2Entreno20.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    /**
     * Builds an ad request with DEVICE_ID as a test device and loads it into the bottom banner;
     * the listener methods do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;
            adRequest = new AdRequest.Builder()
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
        // Resumes the banner with the activity when the field is set.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner with the activity.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current countdown on destruction, then destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
