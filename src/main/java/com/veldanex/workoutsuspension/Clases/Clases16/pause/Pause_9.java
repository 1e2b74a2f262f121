/*
 * Runs a 40-second rest countdown before one exercise of a class routine, then opens
 * MainActivity9. onCreate loads the exercise GIF from assets and wires every control, and a
 * CountDownTimer ticking every 100 ms updates the seconds label and progress bar and saves
 * timeRemaining. The isPaused and isCanceled flags are shared by the timer, all click handlers and
 * the exit dialog: either one makes the next tick cancel the timer and makes onFinish skip
 * navigation. Resuming builds a new timer from the saved timeRemaining. The banner ad is resumed,
 * paused and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private TextView textView;
    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13,ejer14, ejer15;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; only the continue handler clears it, so the
     * countdown stays stopped until that control is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving this screen by skip, previous or exit, so a tick still queued cancels the
     * timer and onFinish never opens a second activity.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds. The continue handler starts a new timer from this value,
     * so it is only accurate to the 100 ms tick interval.
     */
    private long timeRemaining = 0;

    /**
     * Restarts the GIF whenever the activity becomes visible again, even if the countdown is still
     * paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: instead of leaving, it pauses the countdown and asks
     * for confirmation through DialogCerrarRutina.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * ejercicio0Name is spoken when moving back to MainActivity8; the other four describe the
     * exercise that follows this pause and feed the title, the detail screen and the
     * announcements.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";ejercicioVideo = "8XToAM3I8YE";

        // Hides the slots from ejer11 to ejer15 in the shared layout.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView. If the asset cannot be opened, the
        // exception is ignored and the screen simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException unused) {
        }

        // Highlights the ejer9 slot with the exercise icon tinted red, using an SRC_IN filter so
        // only the icon's shape takes the colour.
        ImageView ejercicio = findViewById(R.id.ejer9); ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_16);

        // Final copies so the anonymous info listener can capture them.
        final String titulo1=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout button0 = findViewById(R.id.info);
        button0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(Pause_9.this);
            }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds. It is also the divisor base for the progress value, so changing
        // it keeps the bar scaled to 0 to 100.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms. The product is int arithmetic, which is fine for durations below
        // about 24 days.
        long milliseconds = duration * 1000;
        timer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisecondsremaining) {
                // Pausing does not cancel the timer directly; the next tick sees the flag and
                // cancels it, leaving timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 12,345 ms shows "12".
                    textView.setText("" + millisecondsremaining / 1000);
                    // Percentage of time left: ms / (40 × 10) = ms / 400, so 40000 ms gives 100
                    // and 20000 ms gives 50.
                    int progress = (int) (millisecondsremaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisecondsremaining; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish arriving after a pause or navigation, which would
                // otherwise start MainActivity9 twice.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name both default to on when the "pito" or
                // "voz" preference has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sayText = ejercicioName.toString();
                    ttsManager.initQueue(sayText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task that
                // share its affinity, so back from MainActivity9 cannot return here.
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            //on click functionality
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses the countdown and offers the app's store link as plain text through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while running, so a second tap cannot create a parallel timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear el temporizador con el tiempo restante antes de la pausa
                long remainingTime = timeRemaining;

                // Stops any old timer before replacing it, so only one timer can tick.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time. The progress divisor still uses the full duration, so the bar
                // continues from where it stopped rather than refilling.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisecondsremaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisecondsremaining / 1000);
                            int progress = (int) (millisecondsremaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisecondsremaining; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sayText = ejercicioName.toString();
                            ttsManager.initQueue(sayText);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        // Stops the GIF and sets isPaused; the timer itself is cancelled on its next tick.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sayText);
                }
            }
        });

        // Goes back to the previous exercise screen, MainActivity8. Only this activity is
        // finished, unlike the automatic finishAffinity at the end of the countdown.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayText = ejercicio0Name.toString();
                    ttsManager.initQueue(sayText);
                }
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens MainActivity9 at once, announcing the same name
        // the countdown would.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayText = ejercicioName.toString();
                    ttsManager.initQueue(sayText);
                }
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Builds and shows its dialog in the constructor, so callers only need to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogInicio = new Dialog(context);
            dialogInicio.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves
            // isPaused true.
            dialogInicio.setCancelable(true);
            dialogInicio.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogInicio.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCancel = dialogInicio.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialogInicio.findViewById(R.id.buttonSalir);
            final Button buttonContinue = dialogInicio.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInicio.dismiss();
                }
            });

            // Sets isCanceled before finishing, so any pending tick stops the timer and onFinish
            // cannot navigate after the exit.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialogInicio.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                }
            });

            // Both the close icon and this button only dismiss the dialog; the countdown resumes
            // only through the continue control.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInicio.dismiss();
                }
            });
            dialogInicio.show();
        }
    }


    /**
     * Registers DEVICE_ID as a test device, requests one banner ad and attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded () {
            }

            @Override
            public void onAdClosed () {

            }
        });
    }


    @Override
    public void onResume () {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the countdown so a timer still running cannot fire onFinish and start MainActivity9
     * after this activity is gone.
     */
    @Override
    public void onDestroy () {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
