/*
 * Runs a 50-second countdown before an exercise, showing that exercise's title and looping GIF,
 * and opens MainActivity6 when the countdown ends. A CountDownTimer updates the timer text and
 * progress bar and saves timeRemaining on each tick that runs. The shared flags isPaused and
 * isCanceled make a tick cancel its timer and make onFinish return early. The pause, info, share
 * and close controls only set isPaused, and the continue control builds a new timer from
 * timeRemaining. The left and right controls jump straight to MainActivity5 or MainActivity6, and
 * the exit dialog leaves for Clase6Nivel2Entreno2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in fields so the anonymous timers and click listeners made in onCreate
 * share it; isPaused and isCanceled are read on every tick and in onFinish, and timeRemaining
 * carries the countdown's position across a pause.
 */
public class Pause_6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, and also the base of the progress divisor (duration * 10), so
     * both timers depend on it being nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; a tick that sees it cancels the timer, and
     * only the continue control sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit button) so that no
     * later tick or onFinish acts; continue resets it to false.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; it starts at 0 and is
     * the starting length of the timer that continue builds.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name spoken when the left control goes back to MainActivity5, while ejercicioName is spoken
     * on finishing or on the right control.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait means a rotation does not recreate the activity, which would run
        // onCreate again and start a new full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // This listener only stops the GIF and sets isPaused; nothing here restarts the countdown,
        // which is left to the continue control.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno2 dialogInfo = new DialogInfoClases6Nivel2Entreno2(Pause_6.this);
            }
        });

        // Title, description and spoken name all come from one string resource, while the GIF
        // asset name and video value are passed unchanged to DetailActivityClases by the info
        // panel.
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        final TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array before the view gets it; an
        // IOException leaves the view with no image data and the rest of the screen still sets up.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Highlights the ejer6 icon: SRC_IN keeps the drawable's shape and replaces its colors
        // with colorRojo.
        ImageView ej6 = findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_ejercicios);
        ej6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous listener below read the values as they stand at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses and opens DetailActivityClases with the four extras; coming back from it does not
        // restart the countdown by itself.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Indicators ejer11 to ejer15 are set to GONE, so they take no space in the layout.
        ImageView ej11 = findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        // The banner view must be found before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textSiguiente = findViewById(R.id.textPausa);
        textSiguiente.setText(R.string.preparate);

        // Default shared preferences hold the pito and voz switches read by onFinish and by the
        // controls.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 50 seconds; the timer below starts at 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it upside down, so as the progress value falls the
        // fill shrinks toward the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is set up here, before any listener or onFinish can queue speech with
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        // The timer gets 50000 and 100; each running tick shows whole seconds left and a progress
        // of millisUntilFinished / 500, so 37600 ms shows "37" and progress 75, and the start
        // value 50000 gives 100.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that sees either flag cancels the timer instead of updating, so
                // timeRemaining keeps the value from the last tick before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The guard means a pause or exit during the last tick cannot play the whistle or
                // open the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the spoken exercise name
                // stay on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String say = ejercicioName;
                    ttsManager.initQueue(say);
                }
                progressBar.setProgress(0);
                // Opens the next screen without a transition animation, then finishAffinity closes
                // this activity and those beneath it in the task that share its affinity.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // Close and back both show DialogCerrarRutina and pause; the dialog's own close and
        // continue buttons only dismiss it.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before handing a plain-text share to the system chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so pressing continue while the countdown runs does not
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field. The new timer starts from the remaining time
                // saved by the last running tick, while its ticks keep updating the field through
                // Pause_6.this.
                long timeRemaining = Pause_6.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press of continue cancels the earlier timer and starts a fresh one for the
                // remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick rule as the first timer: with 12400 ms left it shows "12" and
                    // progress 24.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            Pause_6.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a pause or exit near the end still
                        // stops the jump to MainActivity6.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String say = ejercicioName;
                            ttsManager.initQueue(say);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick, and the
        // sn_pause phrase is spoken when voz is on.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
            }
        });

        // Goes back to MainActivity5 speaking ejercicio0Name; finish() closes only this activity,
        // unlike the finishAffinity used when the countdown ends.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running timer on its next tick, so it cannot launch
                // MainActivity6 after this screen has left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = ejercicio0Name;
                    ttsManager.initQueue(say);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the wait and opens MainActivity6 at once, speaking the same name as a
        // normal finish.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward cancels the countdown first, so its onFinish will not start
                // MainActivity6 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = ejercicioName;
                    ttsManager.initQueue(say);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    //dialogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Building the object is all a caller does: the constructor sets up a titleless,
         * cancelable dialog with a transparent window background and shows it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled before leaving so no later tick or onFinish of the paused timer
            // opens MainActivity6, then finishes this screen and opens Clase6Nivel2Entreno2.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    startActivity(i);
                }
            });
            // Dismissing leaves isPaused set, so the countdown stays stopped until the screen's
            // continue control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //ciclo de vida de la actividad
    @Override
    protected void onStart() {
        // The GIF restarts whenever the activity becomes visible, whatever isPaused holds; onStop
        // stops it while the screen is hidden.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //boton back
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the same way the close
        // control does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Banner de Anuncio
    private void setUpBottomBanner() {
        // Builds the ad request and loads it into the banner; both listener callbacks are empty.
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottomBanner);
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
        // The banner is resumed and paused together with the activity.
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

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still held so it is stopped along with the activity, and the banner is
        // destroyed after it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
