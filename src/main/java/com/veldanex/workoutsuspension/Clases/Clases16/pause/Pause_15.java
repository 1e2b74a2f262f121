/*
 * Runs a 40-second get-ready countdown before an exercise, showing its title, gif and a progress
 * bar. When the count ends it plays a whistle or speaks the name, opens MainActivity15 and clears
 * the activities behind it. The timer and the buttons share three fields: isPaused and isCanceled,
 * which the timer checks on every tick before stopping itself, and timeRemaining, which holds the
 * last ticked value so the continue button can start a fresh timer from there. The info screens,
 * the share chooser, the pause button, back and the close dialog all set isPaused, and only the
 * continue button resumes counting. The left and right arrows jump straight to MainActivity9 or
 * MainActivity15 and set both flags, so the old timer cannot run its finish action.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * All five are set once in onCreate. ejercicio0Name is spoken by the left arrow; ejercicioName
     * is the title and is spoken at the end of the count and by the right arrow.
     */
    String ejercicio0Name;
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
     * Shared by every handler: each one that pauses stops this gif, and continue restarts it.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor that turns milliseconds into a
     * progress value.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Setting this does not stop the timer at once; the next tick (within 100 ms) sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the Salir button. Continue clears it too, but continue
     * only acts while isPaused is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it is the length of the resumed timer
     * and stays 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // The layout has fifteen position icons; this session uses ten, so icons 11 to 15 are
        // hidden.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes;
            // Same asset-to-bytes loading as the info dialog; an unreadable file leaves the gif
            // empty and the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN keeps the icon's alpha shape and fills it entirely with colorRojo.
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_16);

        // Copies captured by the listener, so the detail screen receives the values exactly as set
        // above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is on top; after returning, the
                // user must press continue.
                isPaused = true;
                Intent detalleClase = new Intent(Pause_15.this, DetailActivityClases.class);
                detalleClase.putExtra("titulo", titu);
                detalleClase.putExtra("desc", des);
                detalleClase.putExtra("gif", g);
                detalleClase.putExtra("video", v);
                startActivity(detalleClase);
            }
        });

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, and closing it does not resume the
                // timer.
                new DialogInfoClases16NoEquip(Pause_15.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read when the count ends and on each button: "pito" turns the whistle on and "voz" turns
        // speech on, and both default to true if never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised here, before any handler below can queue speech.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long duracionMillis = duration * 1000;
        countDownTimer = new CountDownTimer(duracionMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled tick touches neither the UI nor timeRemaining and cancels
                // the timer, so timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 39950 ms shows 39.
                    long seg = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seg));
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The flags are checked again here so that a paused or abandoned screen never
                // advances, even if the timer reaches its end.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back does not return to earlier screens; the (0, 0)
                // transition removes the animation.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself. Pausing happens whichever dialog button is chosen, and
                // its Continuar only dismisses, so counting resumes only through the continue
                // button.
                DialogCerrarRutina builder = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser with a plain-text message.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is never started alongside a running
                // one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // After a pause the old timer has usually cancelled itself on a tick; this also
                // covers the case where no tick has seen the flag yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seg = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seg));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same logic as the first timer's onFinish, so a change to one must be copied
                    // to the other.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself at its next tick, and the
                // sn_pause text is spoken if voice is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick and makes
                // onFinish return, so this countdown cannot open MainActivity15 after the user has
                // moved to MainActivity9.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent nextActivity = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the finishAffinity call at the end of the
                // count.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Reaches the same MainActivity15 as the natural end of the count, but with no
                // whistle and with finish instead of finishAffinity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent nextActivity = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible again, for example back from the
        // detail screen, while isPaused stays true, so the animation plays but the count waits for
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly: it pauses and asks through the close
        // dialog.
        DialogCerrarRutina builder = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device and loads into the banner found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call super, so the listener adds no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView; the banner is null only if the layout
        // lacks it.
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
        // Cancelled here so no tick or finish action runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its buttons can reach isCanceled, finish and startActivity of
     * the enclosing activity; its constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so any pending tick or finish of the countdown does
                    // nothing; then the screen closes and Clase16Activity opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown stays stopped until
                    // the continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
