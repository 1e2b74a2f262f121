/*
 * Runs the 40-second rest before the next exercise, showing that exercise's name, its GIF from
 * assets, a countdown label, a progress bar and a bottom ad banner. When the countdown ends
 * undisturbed, it plays the whistle and speaks the name if those preferences allow. It then opens
 * MainActivity14 and closes the earlier screens of the task with finishAffinity. Apart from
 * Continue, the buttons don't cancel the timer themselves: they raise isPaused or isCanceled, and
 * the timer's next tick cancels it. Continue resumes from timeRemaining with a fresh timer. The
 * arrows jump to MainActivity13 or MainActivity14, and the close button or Back ask before
 * returning to Clase6Nivel3Entreno18.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.Clase6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.DialogInfoClases6Nivel3Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_18.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, share, close, Back and the arrows, and lowered only by Continue.
     * While it is raised, the timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left. It is raised only by the arrows and the exit dialog's
     * leave button, and Continue lowers it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time a running tick saw, in ms. It becomes the length of the timer Continue
     * builds, and stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Pause length in seconds, and also the scale for the progress bar, so changing it changes
     * both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Test device identifier given to the ad request builder.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name spoken when the left arrow leads to MainActivity13.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View style) {
                gifImageView.stopAnimation();
                // Raising isPaused is what stops the countdown while the info dialog is up; it
                // stays stopped until Continue.
                isPaused = true;
                DialogInfoClases6Nivel3Entreno18 dialogInfoClases = new DialogInfoClases6Nivel3Entreno18(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Asset file name loaded below; the same string is handed to the detail screen.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array for setBytes. An IOException leaves the view
            // without an image and is otherwise ignored.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejercicioActual = (ImageView) findViewById(R.id.ejer14);
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals captured by the listener below, holding the values set above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown. Back here, onStart restarts
                // the GIF, but the countdown waits for Continue.
                isPaused = true;

                Intent p = new Intent(Pause_14.this, DetailActivityClases.class);
                p.putExtra("titulo", titulo1);
                p.putExtra("desc", desc1);
                p.putExtra("gif", gif1);
                p.putExtra("video", video1);
                startActivity(p);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once; the lifecycle methods below resume, pause and destroy it.
        setUpBottomBanner();

        final TextView textoPausa = (TextView)findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        // 40 seconds, parsed from a fixed numeric string, so this parse doesn't fail.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Drawn rotated by 180 degrees, so the filled part runs from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish and the buttons call initQueue on it.
        ttsManager.init(this);

        // duration * 1000L is long arithmetic: 40 * 1000 = 40000 ms.
        long time = duration * 1000L;
        // With 100 ms ticks the label and bar refresh ten times a second.
        countDownTimer = new CountDownTimer(time, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly, so this check is how a pause stops
                // it. Cancelling can therefore lag the flag by up to one tick.
                if (!isPaused && !isCanceled) {
                    // Whole seconds by truncation: 12999 ms shows 12.
                    textView.setText(String.valueOf((millisUntilFinished / 1000L)));
                    // Share of the full pause still left, out of 100. The divisor is 40 * 10 =
                    // 400, so 30000 ms gives 75 and 100 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so a paused or cancelled tick never overwrites
                    // the resume point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Time can run out between a flag being raised and the next tick. This return
                // keeps onFinish from whistling, speaking or opening MainActivity14 in that case.
                if (isPaused || isCanceled) return;
                // The whistle and voice preferences both count as on when unset.
                boolean pitoOption = sharedPref.getBoolean("pito", true);
                if (pitoOption) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozOption = sharedPref.getBoolean("voz", true);
                if (vozOption) {
                    String say = ejercicioName;
                    ttsManager.initQueue(say);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those under it with the same affinity, so
                // MainActivity14 starts without the earlier routine screens behind it.
                finishAffinity();
            }
        };
        // The field already holds the timer before it starts, so Continue and onDestroy can cancel
        // it.
        countDownTimer.start();

        ImageView closeRoutine = findViewById(R.id.buttonClose);
        closeRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                // Shows the exit dialog and pauses; the dialog's own buttons decide whether the
                // screen is left.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View e) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so it doesn't finish and switch screens while the
                // chooser is open.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = ("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                // The chooser lets the user pick the app that receives the text; its title is
                // fixed as "Share with".
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                boolean vozOption = sharedPref.getBoolean("voz", true);
                if (vozOption) {
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }

                // The GIF restarts here because every pausing action stopped it.
                gifImageView.startAnimation();
                isPaused = false;
                // Flags are lowered before the new timer starts; a raised flag would make its
                // first tick cancel it.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the field is replaced, so a stale timer
                    // can't reach onFinish.
                    countDownTimer.cancel();
                }
                // Runs only the remaining time. Progress still divides by the full 40 s, so a
                // timer restarted at 20000 ms shows 50, the same as when it stopped.
                countDownTimer = new CountDownTimer(time, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000L)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end sequence as the first timer, guarded the same way against a
                        // late pause or cancel.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String say = ejercicioName;
                            ttsManager.initQueue(say);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is raised; the countdown stops itself on its next tick.
                isPaused = true;

                boolean vozOption = sharedPref.getBoolean("voz", true);
                if (vozOption) {
                    String say = getResources().getString(R.string.sn_pause);
                    // sn_pause is spoken only when the voice preference is on or unset.
                    ttsManager.initQueue(say);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused lets the running timer cancel itself on
                // its next tick after this activity has finished. Without it, that timer could
                // still fire onFinish and open MainActivity14.
                isPaused = true;
                isCanceled = true;

                boolean vozOption = sharedPref.getBoolean("voz", true);
                if (vozOption) {
                    String say = ejercicio0Name;
                    ttsManager.initQueue(say);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags go up before leaving, so the old timer cancels itself on its next
                // tick rather than later opening MainActivity14 again.
                isCanceled = true;

                boolean vozOption = sharedPref.getBoolean("voz", true);
                if (vozOption) {
                    String say = ejercicioName;
                    ttsManager.initQueue(say);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish rather than finishAffinity, so only this pause screen is removed.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground restarts the GIF. The paused flag is unchanged, so the
        // countdown stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops while hidden. An unpaused countdown keeps running and can still open
        // MainActivity14.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creates and shows the dialog in its constructor; callers don't keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: Back or an outside tap just dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View style) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View style) {
                    // isCanceled goes up first so a pending tick cancels the timer instead of
                    // letting onFinish run. The screen then closes and Clase6Nivel3Entreno18
                    // opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View style) {
                    // Dismissing does not resume the countdown; that still needs the screen's
                    // Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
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
        // Guarded in case the banner view lookup in onCreate returned null.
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
        // Stops any timer still scheduled so its callbacks don't run after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
