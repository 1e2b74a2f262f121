/*
 * Shows a rest screen with a gif, a link to the exercise details and a 60-second countdown that
 * ends in MainActivity14. onCreate loads an exercise's strings and asset gif, wires the buttons
 * and starts a timer whose ticks update the seconds text, the flipped progress bar and
 * timeRemaining. Pause, info, share, close and back set isPaused; the arrows and the dialog's exit
 * also set isCanceled; a tick that sees either flag cancels its own timer. Continue works only
 * while paused: it cancels the old timer, starts a new one from timeRemaining and keeps it in
 * timer so onDestroy can cancel it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 13. It counts down `duration` seconds, then opens
 * MainActivity14. The left and right buttons jump to MainActivity13 or MainActivity14 straight
 * away.
 */
public class Pause_14 extends AppCompatActivity {

    // Test Device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created in onCreate. It is handed the end-of-rest exercise name and the pause, resume and
     * arrow prompts whenever "voz" allows.
     */
    private TTSManager ttsManager = null;

    /**
     * Stopped by every pausing action and restarted by Continue and onStart; the countdown never
     * reads it.
     */
    private GifImageView gifImageView;

    // Banner
    private AdView mBottomBanner;

    //ProgressBar
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, truncated, so 59 950 ms shows "59".
     */
    private TextView textView;

    /**
     * Spoken only by the left arrow on the way back to MainActivity13.
     */
    String ejercicio0Name;
    /**
     * Used as the title text, the end-of-rest and right-arrow announcements, and the "titulo"
     * extra.
     */
    String ejercicioName;
    /**
     * Sent only as the "desc" extra.
     */
    String ejercicioDesc;

    //gif
    String ejercicioGif;

    //video
    String ejercicioVideo;

    /**
     * Seconds of rest. It sets the first timer's length and is the divisor for every progress
     * value.
     */
    private int duration;

    /**
     * Only Continue clears it, and every tick reads it.
     */
    private boolean isPaused = false;
    /**
     * Holds the latest countdown. Continue swaps in its new timer, so later Continue taps and
     * onDestroy cancel the live one.
     */
    private CountDownTimer timer;
    /**
     * Set when leaving through an arrow or the dialog's exit; the timers treat it like isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds at the last running tick, and 0 before the first tick. Continue
     * starts its timer from it.
     */
    private long timeRemaining = 0;

    /**
     * Read for "pito" and "voz", both of which default to true when unset.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Para que no gire la actividad
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait lock comes first because rotation would recreate the activity and run onCreate
        // again, starting a fresh 60-second countdown.
        setContentView(R.layout.activity_clase_ejercicio);

        // Boton info rutina
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);

        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // codigo para parar el gif
                gifImageView.stopAnimation();

                // Pausing before the dialog keeps the countdown stopped after it closes, until
                // Continue is pressed.
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno5(Pause_14.this);
            }
        });

        // Nombres y descripcion del ejercicio
        ejercicio0Name = getResources().getString(R.string.z49);
        // Kept apart from ejercicio0Name, which comes from a different resource and is used only
        // by the left arrow.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);

        // Gif del ejercicio
        ejercicioGif = "z43.gif";

        // Video
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView textViewEjercicio = findViewById(R.id.titulo);

        textViewEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // codigo para hacer funcionar los gifs
        try {
            // Reads the whole asset into bytes for GifImageView.setBytes. On IOException nothing
            // is shown, and the countdown carries on without a gif.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageEjer14 = findViewById(R.id.ejer14);
        imageEjer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints the whole icon shape in colorRojo and keeps its outline.
        imageEjer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageImage = findViewById(R.id.image);
        imageImage.setImageResource(R.drawable.clases_04);

        // datos del ejercicio para pasarlos a DetailActivityClases
        final String titulo = ejercicioName;
        // The listener captures these final copies, and they become the detail screen's four
        // extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codigo para parar el gif
                gifImageView.stopAnimation();

                // With isPaused set, returning from the detail screen finds the countdown still
                // stopped; onStart only restarts the gif.
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned just above, because setUpBottomBanner reads the field.
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "60" parses to 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // invertir el progressBar
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Inicio TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened: 60 × 1000 = 60 000 ms, well
        // within int range.
        final long milis = duration * 1000;

        // Ticks every 100 ms. The timer is built here and started separately below.
        timer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Text and progress change only while neither flag is set, so a pause freezes both
                // at their last shown values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 60 × 10 = 600: 60 000 ms gives 100, 30 000 ms gives 50, and
                    // anything under 600 ms gives 0.
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);
                    // Only running ticks store it, so after a pause it keeps the last value from
                    // before the tap.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A cancelled CountDownTimer never calls onFinish, so leaving by pause, close
                    // or the arrows does not trigger the jump to MainActivity14.
                    cancel(); // cancela el countdown timer
                }
            }

            @Override
            public void onFinish() {
                // If a flag was set after the last tick, finishing does nothing: no sound, no
                // speech and no navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // Pito Final del Timer
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The local variable shadows the field, so the field is read through
                    // Pause_14.this.
                    String ejercicioName = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName); // Voz
                }

                progressBar.setProgress(0);

                // Starts MainActivity14 with no transition animation.
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes every activity below this one in the same task, so going back from
                // MainActivity14 does not return to this rest screen.
                finishAffinity();
            }
        };
        // start() begins the countdown right away in onCreate.
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor. isPaused is set right after, and
                // none of the dialog's buttons clears it.
                new DialogCerrarRutina(Pause_14.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing keeps the countdown from running out while the share chooser is open.
                isPaused = true;

                //Compartir app
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the countdown runs, Continue does nothing, so a second timer is never
                // started over a running one.
                if (!isPaused) return;

                // The voice prompt is queued before the gif and the timer restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter); // Voz
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer exists, so its first tick counts as
                // running.
                isPaused = false;
                isCanceled = false;

                // Takes a snapshot of the remaining time before the old timer is cancelled.
                long counter = timeRemaining;

                // The flags are already clear, so a previous timer that has not ticked since the
                // pause would otherwise resume too; cancelling it leaves only timer2.
                if (timer != null) {
                    timer.cancel();
                }
                // Progress still divides by duration, so the bar picks up where it froze:
                // restarted with 30 000 ms left, it reads 50.
                CountDownTimer timer2 = new CountDownTimer(counter, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);
                            // Updating timeRemaining here lets a later pause and Continue resume
                            // from the right point again.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancela el countdown timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and exit as the first timer: it is skipped if a flag is set,
                        // and otherwise plays the whistle, queues the name and opens
                        // MainActivity14.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_14.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName); // Voz
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer2.start();
                // Storing timer2 in timer lets the next Continue and onDestroy cancel this one.
                timer = timer2;
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only the flag is set; the running timer cancels itself on its next tick. Each
                // tap queues the pause prompt again.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause); // Voz
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself rather than
                // finishing.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjer = ejercicio0Name;
                    ttsManager.initQueue(nameEjer); // Voz
                }

                // Going back stops this countdown first, through isCanceled, so its onFinish
                // cannot also open MainActivity14.
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish(), not finishAffinity(), so the activities beneath this one stay in
                // the back stack.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest time; setting the flags stops this screen's timer.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that MainActivity14 will show.
                    String nameEjer = ejercicioName;
                    ttsManager.initQueue(nameEjer); // Voz
                }

                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish() here, so unlike the timer's exit, the activities below this one
                // are kept.
                finish();
            }
        });
    }

    // animacion del gif solo mientras la actividad es visible
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so the gif animates again even while the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while hidden; the timer keeps its state.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
       // super.onBackPressed is not called, so Back never leaves directly; it pauses and asks
       // through the dialog.
       new DialogCerrarRutina(Pause_14.this);

        // parar el gif
        gifImageView.stopAnimation();

        isPaused = true;
    }

    //Dialog de Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, and nothing keeps a reference. As an inner
         * class it can set isCanceled and finish the activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Para quitar el titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back dismisses the dialog just like the close button, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // findViewById returns null for ids missing from cuadro_dialogo_cerrar_rutina, so the
            // listener setup below depends on all three existing.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing leaves the screen paused; only the screen's Continue button resumes
                    // the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer that still ticks from carrying on. finish() only
                    // schedules the close, so the startActivity after it still runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves the same as closing: the dialog is dismissed and the countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the matching device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events have no effect on this screen.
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

        if (mBottomBanner != null) {
            // Forwards the activity's resume to the AdView.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancels only the countdown held in timer; because Continue swaps each new one in,
            // this is the latest.
            timer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
