/*
 * Runs a 60-second rest countdown before the exercise named by ejercicioName, showing its animated
 * GIF, its title and a banner ad. When the count reaches zero it gives the enabled cues and moves
 * on to MainActivity14. Every control affects the countdown only through the shared isPaused and
 * isCanceled flags. When either flag is set, the running timer cancels itself on its next tick and
 * its onFinish does nothing. Pausing keeps timeRemaining at the last unpaused tick, and the
 * continue button replaces the stopped timer with a new one that starts from that value. The
 * whistle follows the "pito" preference and spoken cues follow "voz"; both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    /**
     * ejercicio0Name is spoken only when the left arrow goes back to MainActivity13. The other
     * four fill the title and the extras sent to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown: info, details, close, share, pause, back
     * and both arrows. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, by either arrow or the dialog's exit button. Like
     * isPaused it stops the timer and blocks onFinish, so the screen cannot open a second one.
     * Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue starts its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        // The description extra reads the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView tv = findViewById(R.id.titulo);
        tv .setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read from the app's assets into memory. If the asset cannot be opened,
        // the exception is ignored and the view stays empty, but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejerImage = findViewById(R.id.ejer14);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clasesImage = findViewById(R.id.image);
        clasesImage.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so it does not finish and open
                // MainActivity14 while the details are shown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Preferences are read again at each cue, so a setting changed during the countdown still
        // takes effect.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. The timer length, the seconds label and the progress divisor all
        // derive from it.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it drains toward the opposite side as the
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /* TTS manager */
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(Pause_14.this);

        // 60 * 1000 = 60000 ms, counted down in 100 ms ticks.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms maps to 100 and 30000 ms to
                    // 50. The bar therefore runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A set flag ends this timer, so a paused or left screen will not later open
                    // MainActivity14 from onFinish.
                    cancel();
                }
            }
            public void onFinish() {
                // Covers a flag set after the last tick but before the finish.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task, so only
                // MainActivity14 is left. The left and right buttons call finish() and close only
                // this screen.
                finishAffinity();
            }
        }.start();

        // Close only opens the exit dialog and pauses. If the dialog is dismissed without exiting,
        // isPaused stays true and the count resumes only through the continue button.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only resumes a countdown stopped by one of the pausing controls.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A paused timer cancels itself only at its next tick, up to 100 ms later. Without
                // this explicit cancel, a quick continue would clear the flags in time for the old
                // timer to keep running beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 42300 ms, the new timer runs 42.3 s, its first ticks show 42,
                // and the bar resumes at 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only raises the flag. The timer notices it within one tick and cancels
                // itself, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the timer before this screen hands over to MainActivity13,
                // announcing ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String out1 = ejercicio0Name;
                    ttsManager.initQueue(out1);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the remaining rest. It opens MainActivity14 at once with no whistle, and announces
        // ejercicioName if "voz" is on.
        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused holds. The
        // countdown is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops. An unpaused timer keeps counting while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the exit dialog and
        // pauses.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built entirely in its constructor, so creating an instance shows it. Only
     * the exit button leaves, for Clase6Nivel2Entreno5. The close icon, the continue button and
     * cancelling all just dismiss it and leave isPaused set.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarSesion = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarSesion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The flag is set before finishing so that the timer stops at its next tick
                    // and cannot open MainActivity14 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the banner. The
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the AdView so the banner pauses and resumes with
        // the screen.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onFinish and opening MainActivity14
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }
}
