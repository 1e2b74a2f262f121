/*
 * Runs a ten-second countdown whose state lives in three fields shared with the click handlers.
 * isPaused and isCanceled decide whether a tick updates the screen or cancels the timer, and
 * timeRemaining keeps the milliseconds from the last live tick. Pausing only sets a flag, and the
 * timer cancels itself on its next 100 ms tick. The play button then drops that timer and starts a
 * new one from timeRemaining. The left, right and exit paths set isCanceled so that a late
 * onFinish returns before it can start MainActivity2, and the "pito" and "voz" preferences, both
 * true when unset, gate the whistle and the spoken names.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This is a timed rest screen before the trx_09 exercise. It counts down, then moves on to
 * MainActivity2, and offers pause, continue, skip forward or back, info, share and close.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set on each live tick to millisUntilFinished divided by duration times ten, so it runs from
     * 100 down to 0 over the countdown.
     */
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it sets the first timer's length and stays the divisor for
     * progress, including on ticks of a resumed timer.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before the timer starts, so the initQueue calls from the
     * timer callbacks and the handlers find it set.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Set by the pause, info, detail, share, close and back actions, and read by both kinds of
     * timer; the play button does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Only the play button clears this flag; the paths that leave the screen set it so that a
     * pending onFinish returns early.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; it is 0 until the first such tick and
     * becomes the length of the timer the play button creates.
     */
    private long timeRemaining = 0;

    /**
     * Used as the title and as the detail screen's title, and spoken when the countdown ends or
     * the right button skips ahead.
     */
    String ejercicioName;
    /**
     * Spoken only when the left button goes back to the previous exercise.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * sharedPref, textView, progressBar and ttsManager are all assigned before the timer is
     * started because its callbacks read them; nothing is saved to savedInstanceState, so the
     * timer state exists only in fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bloquear la orientación en modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoTabata = findViewById(R.id.buttonInfoClases);
        // The listener reads gifImageView, which is assigned further down; that works because
        // clicks are only delivered after onCreate has returned.
        buttonInfoTabata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown halts on its next tick and stays halted after the info dialog
                // until the play button is pressed.
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(Pause_2.this);
            }
        });

        // define strings de buttonGoBack
        ejercicio0Name = getResources().getString(R.string.trx_17);

        // define los strings
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // carga el gif desde assets
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // coloca el pequeño ícono encima del gif en ImageView ...
        ImageView ejer2 = findViewById(R.id.ejer2);
        // SRC_IN keeps the icon's shape but replaces all its colours with colorRojo.
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageVIew = findViewById(R.id.image);
        imageVIew.setImageResource(R.drawable.clases_b_04);

        // These final snapshots of the four strings, taken after they are set, are what the detail
        // listener below captures and sends.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // boton para cambiar de actividad a ejercicio trx_09
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from ending and leaving this screen while the
                // detail screen is open.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // anuncios de admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        // inicia TextView para descanso o pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // numero en ProgressBar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a first timer of 10 000 ms and a progress divisor of 10 × 10 = 100.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar drains toward the side opposite its default fill
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // leer el texto
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // cuenta atrás que al terminar cambia a MainActivity2
        final long myDuration = ((long) duration) * 1000;
        // Ticks every 100 ms over myDuration, which for ten seconds is 10 000.
        countDownTimer = new CountDownTimer(myDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 9 950 ms displays as
                    // 9.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 10 the divisor is 100, so 10 000 ms gives 100, 5 000 gives 50
                    // and 99 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it still holds the value the play
                    // button resumes from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause takes effect here: the flag set by a handler is seen on the next
                    // tick and the timer cancels itself, at most one 100 ms interval later.
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a flag set after the last tick, so neither the whistle nor the switch to
                // MainActivity2 happens once the user has paused or left.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when absent, so with untouched settings the
                // whistle plays and the name is spoken.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar explicitly instead of relying on the last tick, whose value
                // depends on when that tick fired.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's back stack, so MainActivity2 becomes the only
                // screen left and Back cannot return to this pause.
                finishAffinity();
            }
        }.start();

        // boton para bonton buttonClose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses; if the dialog is dismissed, the countdown stays stopped until the
                // play button is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton para bonton buttonShare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser; the countdown
                // was paused above and stays paused after the chooser closes.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // boton ImageButtonContinuar
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard, a tap while running would cancel the live timer and restart
                // it from timeRemaining, a value up to one tick old.
                if (!isPaused) return;

                // leer el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the new timer run even if an earlier path had set
                // it.
                isCanceled = false;

                // With 4 300 ms saved, the display resumes at 4 and the bar at 43.
                long remaining = timeRemaining;
                // Cancels the old timer in case it has not ticked since the pause and so has not
                // yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its length is only the remaining time, but the divisor still comes from
                // duration, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Repeats the first timer's finish path, including the guard that skips
                    // everything when a flag is set.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // leer el texto
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // boton para bonton ImageButtonPausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // timeRemaining is left as it was, so the play button resumes from the last
                // displayed value.
                isPaused = true;

                // leer el texto
                if (sharedPref.getBoolean("voz", true)) {
                    // sn_pause is announced only when "voz" is on; the flag above is set either
                    // way.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled is set as well as isPaused so a running timer stops on its next tick.
                // Without it, the timer could still reach onFinish and open MainActivity2 after
                // this screen has moved on.
                isPaused = true;
                isCanceled = true;

                // leer el texto
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken name matches the screen this button returns to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Opens MainActivity1 and then finishes only this activity, unlike the countdown's
                // end, which calls finishAffinity.
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This skips ahead to the same MainActivity2 the countdown would open. The flags
                // keep the running timer from opening it a second time.
                isPaused = true;
                isCanceled = true;

                // leer el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Speaks the same name the countdown's end would.
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // ciclo de vida de la actividad
    @Override
    protected void onStart() {
        // Starts the animation each time the screen becomes visible, for example after the detail
        // screen or the share chooser closes.
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops only the animation while hidden; the countdown is governed by the flags, not by this
     * callback.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses and shows the close dialog, so leaving goes through
     * that dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // cuadro de dialogo para ButtonClose
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog entirely in the constructor; callers create it with
         * new and keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it the same way the two
            // dismiss-only buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set, so the countdown stays stopped until the play button
            // is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The timer is cancelled first so it cannot fire onFinish and open
                    // MainActivity2 while the routine is being closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase4Nivel3Entreno4 from the application context after this screen
                    // has been asked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class));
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

    /**
     * Builds the request and loads it into mBottomBanner; both listener callbacks are empty, so
     * the load result changes nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * Resumes the banner along with the activity; the null check skips this if the view lookup in
     * onCreate found nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is paused; the countdown is not touched here.
     */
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
        // Cancels a timer that may still be counting, for example when left or right finish the
        // screen between ticks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
