/*
 * Runs a 30-second rest countdown before exercise z38 of this level and shows that exercise's
 * title, looping GIF and a link to its detail screen. When time runs out, it opens MainActivity6
 * and clears the task behind it. A CountDownTimer ticks every 100 ms to update the seconds text,
 * the progress bar and timeRemaining. Every tick and the finish check the shared flags isPaused
 * and isCanceled, so any button that sets one stops the timer at its next tick and blocks the
 * finish navigation. Only the continue button clears the flags, and it replaces the stopped timer
 * with a new one started from timeRemaining. The "voz" and "pito" preferences switch the spoken
 * cues and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise z38; when the countdown ends it goes on to MainActivity6, and
 * the arrows step back to MainActivity5 or forward to MainActivity6.
 */
public class Pause_6 extends AppCompatActivity {
    /**
     * Title of the upcoming exercise. It is shown in the header, spoken at finish or on the right
     * arrow, and sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title of the previous exercise (z23 here), spoken only when the left arrow goes back.
     */
    String ejercicio0Name;
    /**
     * Created and initialised in onCreate before any cue is queued.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also scales the progress value, so the bar always runs from
     * 100 down to 0 whatever the length.
     */
    private int duration;

    /**
     * Set by info, detail, share, close, back, pause and both arrows. A running timer cancels
     * itself on its next tick while this is true, and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * The current timer, either the first one from onCreate or the replacement made by continue;
     * onDestroy cancels whichever is held.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or the dialog's exit button) so no later timer
     * callback can update the views or navigate.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick. Continue restarts from it, so the resumed
     * count begins at the last value shown.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom banner; its lifecycle is forwarded from onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    /**
     * Exercise animation; stopped whenever the rest is interrupted and restarted by continue and
     * onStart.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the level info dialog also pauses the countdown, and the rest stays
                // stopped until continue is pressed.
                new DialogInfoClases9Nivel2(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken on the left arrow; the other four values describe the exercise
        // that follows this rest.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset name read below and also sent to the detail screen under "gif".
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is ignored and the GIF view stays
        // empty while the rest of the screen still works.
        try {
            // Abre el archivo GIF desde la carpeta "assets".
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Lee el archivo GIF como una matriz de bytes.
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Establece los bytes del archivo GIF en el objeto GifImageView.
            gifImageView.setBytes(bytes);

            // Inicia la animación.
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo, marking the ejer6 slot.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView thumbnail = findViewById(R.id.image);
        thumbnail.setImageResource(R.drawable.clases_07);

        // Final copies that the anonymous listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen pauses the countdown too. When this screen returns, onStart
                // restarts the GIF, but the timer stays stopped until continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the previous line.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches, both
        // read as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 30 seconds, giving a 30 000 ms countdown below.
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar shrinks from the opposite side as its value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set the initial countdown time to ms.
        long remainingTimeMillis = duration * 1000L;

        // Create the CountDownTimer.
        countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {

            // Runs every 100 ms. While unpaused, it shows whole seconds left, so 29 999 ms shows
            // 29. It sets progress to millis / (30 × 10), so 30 000 ms gives 100 and 15 000 gives
            // 50. Once either flag is set, the timer cancels itself, so a pause takes effect at
            // the next tick.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time.

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress of the ProgressBar.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    // Updated only on unpaused ticks, so it keeps the value continue resumes from.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands just before the end skips the cues and navigation
                // entirely.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Set the ProgressBar to zero progress.
                progressBar.setProgress(0);

                Intent main = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity6 cannot return to this rest screen.
                finishAffinity();
            }
        }.start();

//******************************************************************************************************

        // Close Button.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; dismissing the dialog does not resume the
                // countdown.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button.

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing pauses as well, then offers a plain-text store address through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

//***********************************************************************************************************

        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only on a paused screen, so a press while counting does nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingTime = timeRemaining; // Get the time remaining.
                if (countDownTimer != null) {
                    // The old timer has usually cancelled itself on a paused tick already; this
                    // also stops one that has not ticked since the pause.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from timeRemaining.
                // Paused at 12 400 ms, it runs 12 400 ms, the text resumes at 12 and the bar at
                // 41.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time.

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress of the ProgressBar.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Set the ProgressBar to zero progress.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer: whistle, name, empty bar,
                        // MainActivity6 and finishAffinity.
                        finishAffinity();

                    }
                }.start();
            }
        });

//**********************************************************************************************************

        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer halts at its next tick; the spoken pause cue depends on "voz".
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

//**********************************************************************************************************

        ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel itself and keeps its onFinish
                // from opening a second screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, this uses finish(), so only this activity closes.
                finish();

            }
        });

        ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause and opens MainActivity6 at once, announcing the
                // coming exercise.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible, including after the detail screen or
     * the share chooser, without changing isPaused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Continua la animación.
        gifImageView.startAnimation();
    }

    /**
     * Only the animation stops while hidden. The countdown keeps running unless a button paused
     * it, and can still open MainActivity6.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Pausa la animación.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built and shown entirely in its constructor; the created instance is not
     * kept. The close icon and continue button only dismiss, leaving isPaused set, while the exit
     * button cancels the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it with the countdown still paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                @Override
                public void onClick(View v) {
                    // Set first so a tick arriving before the activity is gone cancels instead of
                    // updating views or navigating.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase9ActivityNivel_2 from the application context after finish() has
                    // been requested.
                    startActivity(new Intent(getApplicationContext()
                            , Clase9ActivityNivel_2.class));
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

//******************************************************************************************************

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the banner with DEVICE_ID as a test device; the listener set afterwards has empty
        // callbacks and changes no behaviour.
        mBottomBanner.loadAd(adRequest);

        // Optionally use an ad listener to take action when an ad finishes loading.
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
            // Forwards the activity's resume and pause to the banner, as the ad view's lifecycle
            // methods expect.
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
        // Cancels the current timer so no tick or finish runs against a destroyed activity, then
        // releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
