/*
 * Runs a 55-second get-ready countdown before the next exercise. The screen shows that exercise's
 * name, its looping GIF from assets and a reversed progress bar. When the countdown ends it
 * whistles, speaks the exercise name and opens MainActivity8. Both countdown timers are governed
 * by two shared flags, isPaused and isCanceled: buttons set them, and the running timer cancels
 * itself on its next tick instead of being stopped directly. timeRemaining keeps the last ticked
 * value so continuar can build a fresh timer for what is left. Left and right jump straight to
 * MainActivity7 or MainActivity8, and the exit dialog can leave for Clase4Nivel1Entreno2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the timer length and is also the divisor that scales
     * milliseconds into progress.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by the info, detail, close, share and pause buttons and by Back; only continuar clears
     * it. Each tick checks it, so setting it stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left; like isPaused, it makes the running timer cancel itself
     * and makes onFinish return without navigating. continuar clears it as well.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds from the last accepted tick; it stays 0 until a tick has run, and
     * continuar restarts from this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left button; ejercicioName is the title, spoken on
     * finish and by the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked before the layout is inflated; the layout is the same one the
        // exercise screens use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog stops the GIF and sets isPaused, so the timer cancels on its next tick
        // and only continuar resumes it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(Pause_8.this);
            }
        });

        // The exercise texts come from string resources; the GIF name is an asset file read below,
        // and the video id is only forwarded to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] gifBytes;
        // The whole GIF asset is read into memory and handed to the view; if the asset can't be
        // opened, the IOException is swallowed, the view stays empty and the rest of the screen
        // still works.
        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView descImage = findViewById(R.id.image);
        descImage.setImageResource(R.drawable.clases_04);

        // Final copies let the anonymous listener read the values captured at this point.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way the info button does; on
        // return, only continuar restarts it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Icons ejer11 to ejer15 are unused here; GONE removes them from the layout instead of
        // leaving blank space.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be found before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get user preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duration in seconds
        duration = Integer.parseInt("55");

        // Get ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so the filled part shrinks toward the
        // other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Start sound
        ttsManager = new TTSManager();
        // The TTS engine is initialised before the timer starts; the timer callbacks and every
        // button share this one instance.
        ttsManager.init(this);

        // Timer
        final long duration0 = duration * 1000L;

        // Ticks every 100 ms over 55 000 ms. Each tick shows whole seconds left, so l = 54 999
        // shows 54. Progress is l / (duration × 10): 55 000 / 550 = 100 at the start, 27 500 / 550
        // = 50 halfway, and it falls toward 0.
        countDownTimer = new CountDownTimer(duration0, 100) {
            @Override
            public void onTick(long l) {
                // Because the flags are checked on every tick, pausing only needs to set them; the
                // tick that sees them cancels without touching timeRemaining, which keeps the
                // value from before the pause.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Guards a pause or exit that lands after the last tick; without it, the screen
                // would still move on to MainActivity8.
                if (isPaused || isCanceled) return;
                // Check preferences
                boolean pito = sharedPref.getBoolean("pito", true);
                // Both pito and voz default to true when the user has never set them.
                if (pito) {
                    // Sound
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Sound
                    String sound = ejercicioName;
                    ttsManager.initQueue(sound);
                }

                // Set progres to 0
                progressBar.setProgress(0);

                // Start new activity
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                // The empty transition makes the switch instant, and finishAffinity closes this
                // activity together with those beneath it that share its affinity, not just this
                // one.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. If the dialog is dismissed with Cerrar or Continuar,
        // isPaused stays true and the timer stays stopped until continuar.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown; the chooser covers this screen, so onStop also stops the
        // GIF while it is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Share the app with friends
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the timer is running does nothing, so a second timer is never
                // started alongside the first.
                if (!isPaused) return;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }
                // Start gif animation and time
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a new timer from timeRemaining; the paused one is cancelled first if it
                // has not cancelled itself yet. Both flags are cleared first; otherwise this timer
                // would cancel itself on its first tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Progress is still scaled by the full duration, so a resumed timer
                            // continues from the same bar position: 27 500 ms left still gives 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish path as the first timer: whistle, voice, bar reset,
                        // MainActivity8 opened, and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Check preferences
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            // Sound
                            String sound = ejercicioName;
                            ttsManager.initQueue(sound);
                        }

                        // Set progres to 0
                        progressBar.setProgress(0);

                        // Start new activity
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause button
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value recorded before the press.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
            }
        });

        // Left button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer cancels itself on its next tick once these flags are set.
                // Without them it could still reach onFinish and open MainActivity8 after this
                // screen has been left.
                isPaused = true;
                isCanceled = true;

                // Check preferences
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Sound
                    String sound = ejercicio0Name;
                    // Announces the name of the previous exercise when going back to
                    // MainActivity7.
                    ttsManager.initQueue(sound);
                }

                // Start new activity
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                // Unlike the timer's finishAffinity, finish closes only this activity.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right button
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown: both flags stop the old timer so it can't open
        // MainActivity8 a second time, then MainActivity8 is opened directly.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Check preferences
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Sound
                    String sound = ejercicioName;
                    ttsManager.initQueue(sound);
                }

                // Start new activity
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Start Gif animation
    @Override
    protected void onStart() {
        // Restarts only the GIF; the countdown follows isPaused, so a paused timer stays paused
        // when the screen returns.
        super.onStart();
        // Start Gif animation
        gifImageView.startAnimation();
    }

    // Stop Gif animation
    @Override
    protected void onStop() {
        // Stopping the animation while hidden saves work; the timer keeps running unless a flag
        // was set.
        super.onStop();
        // Stop Gif animation
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't leave the screen; it shows the exit dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        // Show exit rutine dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this object builds and shows the dialog; the instance holds no state and
     * callers discard it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so Back or a tap outside closes the dialog, leaving the activity paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            // isCanceled is set before leaving so the timer can't navigate afterwards. This screen
            // then finishes and the plan screen Clase4Nivel1Entreno2 is started.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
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
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; the attached listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    // Resume AdView when app comes back from the background
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Lets the banner resume its refreshing work now that the screen is in the foreground.
            mBottomBanner.resume();
        }
    }

    // Pause AdView when the screen is no longer be visible
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Suspends the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    // Destroy AdView when the activity is destroyed
    @Override
    public void onDestroy() {
        // Cancelling the timer here stops its ticks and onFinish from touching views or starting
        // MainActivity8 after the activity is destroyed.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
