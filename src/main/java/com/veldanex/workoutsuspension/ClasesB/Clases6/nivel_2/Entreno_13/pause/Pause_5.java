/*
 * Runs a ten-second rest countdown before the next exercise, showing the exercise title, a looping
 * GIF, a draining progress bar and a whole-second counter. A CountDownTimer ticks every 100 ms.
 * Every control that pauses or leaves only sets isPaused or isCanceled, and the running timer
 * calls cancel() on itself at its next tick, while timeRemaining keeps the last remaining
 * milliseconds. Continue builds a new timer from timeRemaining, so resuming works by replacing the
 * timer rather than restarting the old one. A timer that finishes undisturbed may play a whistle
 * and speak the exercise name, depending on the "pito" and "voz" preferences, and then opens
 * MainActivity5; the arrows jump straight to MainActivity4 or MainActivity5, and back or close
 * shows a dialog that can exit to Clase6Nivel2Entreno13.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Text-to-speech helper for spoken cues; it is initialised in onCreate before the first timer
     * starts, so any later tick or click can queue speech.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress formula, remaining ms /
     * (duration * 10), which gives a percentage of the full countdown.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the countdown. It is read by onTick and onFinish of
     * whichever timer is current, and continue does nothing unless it is true.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer. Continue replaces it, so onDestroy cancels the one created last.
     */
    private CountDownTimer counter;
    /**
     * Set when this screen is being left, so that a still-running timer neither updates the views
     * nor opens the next activity. Only continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran while not paused; the resume timer starts
     * from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Builds the screen and starts the countdown straight away. The listeners share the flag and
     * timer fields, and gifImageView, sharedPref and textView are all assigned before the timer
     * starts or any listener can use them.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button stops the GIF and pauses the countdown before it opens the info
                // dialog; the countdown stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno13(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_15);

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened,
            // the exception is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer1 = (ImageView) findViewById(R.id.ejer5);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour resource.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final locals, so the anonymous listener captures these four values as they are now.
        final String titleText = ejercicioName, description = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;
        final LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown. Coming back does not resume it;
                // the user has to press continue.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Default preferences hold the "pito" and "voz" switches. Every read below defaults to
        // true when the key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a constant, so the countdown here is always ten seconds, which is 10 * 1000
        // = 10000 ms for the timer.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        counter = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Pausing or cancelling only sets the flags, and the timer stops itself on the next
                // tick, at most about 100 ms later. The last value of timeRemaining is kept so that
                // a resume can start from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Worked example with duration 10: at l = 7350 the divisor is 100, so progress
                    // is 73, and the text above shows 7350 / 1000 = 7.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that arrives after the last tick must still block the
                // transition, so the flags are checked again here.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // Moves on to MainActivity5 without a transition animation. finishAffinity also
                // closes the activities below this one in the task, so back cannot return here.
                Intent showCategoryIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(showCategoryIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        counter.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button behaves like back: it shows the exit dialog and pauses both the
                // GIF and the countdown.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other controls; after the chooser returns,
                // only continue resumes it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its first tick
                // checks them. Clearing isCanceled here also undoes an earlier cancel from the
                // exit dialog.
                isPaused = false;
                isCanceled = false;
                // The old timer already cancels itself at its next paused tick. Cancelling it here
                // also covers the case where that tick has not run yet.
                if (counter != null) {
                    counter.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                counter = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent showCategoryIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(showCategoryIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets the flag. The timer notices at its next tick and
                // stops, and timeRemaining keeps the value that continue will use.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView ejercicio = findViewById(R.id.left);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer neither updates views nor reaches
                // onFinish. finish() closes only this activity, unlike the finishAffinity used
                // when the timer ends naturally.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent showCategoryIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(showCategoryIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ejercicio = findViewById(R.id.right);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The right arrow speaks the current exercise name, while the left arrow
                    // speaks ejercicio0Name.
                    ttsManager.initQueue(ejercicioName);
                }
                Intent showCategoryIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(showCategoryIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; onStop stops it while the
        // screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen directly; it pauses and asks
        // through the exit dialog instead.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless dialog on a transparent background. The caller has already
         * paused the countdown.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown resumes only through the on-screen continue control.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer from ever finishing. This activity is
                    // closed and the routine's main screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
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
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads the bottom banner. Its listener callbacks are empty, so load and close events cause no
     * change on this screen.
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

    @Override public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            // Forwards the activity lifecycle to the banner; the null check covers the case where
            // the banner was never found.
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels the latest timer, so it stops running against a destroyed screen and cannot open
        // MainActivity5 afterwards.
        if (counter != null) {
            counter.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
