/*
 * Runs a 60-second countdown on a screen that shows one exercise, with its title, an asset GIF and
 * a link to a detail screen, and then hands over to MainActivity6. A helper CountDownTimer ticks
 * every 100 ms and updates three things: the remaining-seconds text, a 0–100 progress bar and
 * timeRemaining. The click handlers and the timer callbacks share two flags, isPaused and
 * isCanceled; once either is set, the timer cancels itself on its next tick and onFinish returns
 * early. Pausing only sets isPaused. Resuming discards the old timer and starts a new one from
 * timeRemaining. Leaving by left, right, the close dialog or the end of the countdown starts
 * another screen and finishes this one; the countdown, left and right do so without transition
 * animation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the exercise shown by MainActivity6. It counts down 60 seconds, then moves on
 * to that exercise. Left and right jump to the previous or next exercise without waiting.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Default shared preferences. The boolean keys "pito" and "voz" gate the whistle and the
     * spoken text, and both count as on when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Stops whenever a handler pauses the countdown, and play starts it again.
     */
    private GifImageView gifImageView;

    // AdMob visitas
    private AdView mBottomBanner;

    /**
     * Filled from 0 to 100 as a share of the full duration; onTick gives the arithmetic.
     */
    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Created and initialised in onCreate before the countdown starts, because onFinish and the
     * buttons queue speech through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It sets the first timer's length (duration * 1000 ms) and is
     * the progress divisor on every tick, including on resumed timers.
     */
    private int duration;

    /**
     * Set by pause, info, detail, share, close and back, and cleared only by play. While it is
     * true, the timer cancels itself on its next tick and onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or the dialog's exit button. Play clears it
     * again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, which play uses as the new timer's length. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Loaded from R.string.z38. It is only spoken when the left button moves to MainActivity5 and
     * is never shown here.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name. It is used both to load the GIF here and as the "gif" extra for
     * DetailActivityClases.
     */
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so turning the device does not recreate the activity and restart the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown and nothing here resumes it, so the user
                // must press play afterwards.
                gifImageView.stopAnimation();

                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView tituloEj = (TextView) findViewById(R.id.titulo);
        tituloEj.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the GIF from assets
        try {
            // IOUtils reads the whole asset into memory, and GifImageView decodes from that byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the view simply stays empty
        }

        // Marks the sixth position indicator. SRC_IN keeps the icon's shape and replaces its
        // colour with red.
        ImageView ej_act = (ImageView) findViewById(R.id.ejer6);
        ej_act.setImageResource(R.drawable.ic_ejercicios);
        ej_act.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies, so the anonymous detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout externalInfo = findViewById(R.id.info);
        externalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen gets title, description, GIF file and video as string extras
                // under these four keys. This screen stays underneath it, paused.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AdMob Visitas
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Progress
        String durationString = "60";
        // Parsed from a fixed string, so duration is 60 and the first timer runs 60000 ms in 100
        // ms ticks.
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn from the opposite side as the value drops.
        progressBar.setRotation(180);

        // Timer
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        // init needs this activity as context; onFinish and the button handlers below queue speech
        // through the manager.
        ttsManager.init(this);

        // Duración de la cuenta regresiva en milisegundos
        long startTime = duration * 1000;

        // Interval 0,1 segundos
        final long interval = 100;

        // Crear un objeto CountDownTimer
        countDownTimer = new CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long l) {
                // Verificar si la cuenta regresiva está pausada
                if (isPaused || isCanceled) {
                    // Each tick checks the flags, so a pause or cancel takes effect within one 100
                    // ms interval, and onFinish does not run after cancel().
                    cancel();
                } else {
                    //Muestra el tiempo restante
                    textView.setText("" + l / 1000);

                    // Actualiza el progressBar
                    int progressValue = (int) (l / (duration * 10));
                    // Progress is the remaining time as a percentage of the full duration. With
                    // duration 60 the divisor is 600, so 45000 ms gives 75 and 59950 ms gives 99,
                    // while the text shows 59950 / 1000 = 59.
                    progressBar.setProgress(progressValue);

                    // Only running ticks store this value, so after a pause it holds the last time
                    // shown before the pause.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Returns when the countdown ends while paused or after leaving, so MainActivity6
                // is not started a second time.
                if (isPaused || isCanceled) return;
                // Sonido final
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    // Announces the exercise by name as the next screen opens.
                    ttsManager.initQueue(tts);
                }

                // Progress a cero
                progressBar.setProgress(0);

                // Ejecuta MainActivity6
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // A zero transition swaps screens without animation. finishAffinity then closes
                // this activity together with the activities below it in the task that share its
                // affinity, whereas left and right close only this screen.
                overridePendingTransition(0, 0);

                // Cierra las actividades de la tarea
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown. Only the dialog's exit button
                // leaves; otherwise play must be pressed to go on.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView shareApp = (ImageView) findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Sharing pauses first, so the screen is still paused when the user returns from
                // the chooser.
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts on a paused countdown, so pressing it while the timer runs cannot
                // start a second timer.
                if (!isPaused) return;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Duración de la cuenta regresiva en milisegundos
                long startTime = timeRemaining;

                // The old timer may have cancelled itself already. Cancelling it again covers a
                // pause whose next tick has not yet run, so two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un objeto CountDownTimer
                countDownTimer = new CountDownTimer(startTime, interval) {
                    @Override
                    public void onTick(long l) {
                        // Verificar si la cuenta regresiva está pausada
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Muestra el tiempo restante
                            textView.setText("" + l / 1000);

                            // Actualiza el progressBar
                            int progressValue = (int) (l / (duration * 10));
                            // The divisor still uses the full duration, so progress keeps its
                            // scale after resume: 25000 ms left gives 25000 / 600 = 41.
                            progressBar.setProgress(progressValue);

                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A resumed timer ends like the first one, with the same guard and the
                        // same move to MainActivity6.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        // Progress a cero
                        progressBar.setProgress(0);

                        // Ejecuta MainActivity6
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // Cierra las actividades de la tarea
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pause only sets the flag. The running timer sees it on its next tick and
                // cancels, and timeRemaining keeps the last value.
                isPaused = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot fire
                // onFinish after this screen hands over to MainActivity5.
                isPaused = true;
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces ejercicio0Name, the name loaded only for this button.
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                // finish() closes only this screen, so the activities below it in the task stay.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped the same way before skipping forward, so MainActivity6 is
                // not started a second time by onFinish.
                isPaused = true;
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces the same name the end of the countdown would.
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    /**
     * Starts the GIF each time the screen becomes visible, even while the countdown is still
     * paused.
     */
    @Override
    protected void onStart(){
        super.onStart();

        // Reanudar animación del gif
        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF while the screen is hidden; the countdown flags are not touched.
     */
    @Override
    protected void onStop(){
        super.onStop();

        // Pause animación del gif
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen. Like the close button, it opens the close dialog and pauses.
     */
    @Override
    public void onBackPressed(){

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Dialog Cerrar Rutina
     */
    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog in the constructor, so callers only create an instance. The
         * handlers use the enclosing activity's flags and finish.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without changing any flag, so the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves isPaused true; only play restarts the timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the timer before leaving, so the countdown cannot open MainActivity6
                    // after the routine was exited.
                    isCanceled = true;

                    dialog.dismiss();
                    // This activity finishes first, and the routine screen Clase6Nivel2Entreno12
                    // is then started from the application context.
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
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

    // Método para cargar el Banner de AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads the bottom banner ad; onCreate calls it once, after mBottomBanner is found.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the AdMob SDK.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        AdListener listener = new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

        };

        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(listener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view, since findViewById returns null
        // then.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground; the countdown flags are
        // left as they are.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer when the activity is destroyed, whatever the flags hold.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
