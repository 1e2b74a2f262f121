/*
 * Shows a timed rest screen before the next exercise of a workout sequence. A 35-second countdown
 * drives a text counter and a progress bar; when it ends it plays a whistle, speaks the next
 * exercise's title and opens MainActivity7. All timers and click handlers share the isPaused and
 * isCanceled flags: setting either makes the running timer cancel itself on its next tick and skip
 * its onFinish work. Pausing keeps timeRemaining, and the continue button builds a fresh timer
 * from it, while the side arrows and a close dialog leave the screen early.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every control that interrupts the countdown does so only by setting flags, so the timer
 * callbacks must keep checking them before touching views or navigating.
 */
public class Pause_7 extends AppCompatActivity {
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Total rest length in seconds, kept after startup because every tick scales its progress from
     * it.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back; cleared only by the continue button, so after any
     * of those the countdown stays stopped until continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer nextTimer;
    /**
     * Set when the user navigates away or exits, so a timer still running cannot start
     * MainActivity7 on top of the chosen screen.
     */
    private boolean isCanceled = false;
    /**
     * Last tick value in milliseconds, used as the start value of the timer built on resume; it
     * can lag the real remaining time by up to one 100 ms tick.
     */
    private  long timeRemaining = 0;
    private ProgressBar progressBar;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

        final ImageView Ejercicioinfo = findViewById(R.id.buttonInfoClases);
        Ejercicioinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(Pause_7.this);
            }
        });

        // The previous exercise's title is read only to be spoken when the left arrow is pressed.
        ejercicio0Name = Pause_7.this.getResources().getString(R.string.z43);
        ejercicioName = Pause_7.this.getResources().getString(R.string.z49);
        ejercicioDesc = Pause_7.this.getResources().getString(R.string.Desc_z49);

        ejercicioGif = "z49" + ".gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejer11 = findViewById(R.id.ejer11);
        // The hidden images keep the layout's extra exercise markers off this screen.
        ejer11.setVisibility(View.GONE); //ejer on Pause activity
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE); //ejer on Pause activity
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE); //ejer on Pause activity
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE); //ejer on Pause activity
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE); //ejer on Pause activity

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory; if the asset cannot be opened the
            // exception is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in the red colour.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String title;
        final String description;
        final String gif;
        final String video;

        title = ejercicioName;
        description = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        // Opening the detail screen also pauses the countdown, so the user must press continue
        // after returning.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailedIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                detailedIntent.putExtra("titulo", title);
                detailedIntent.putExtra("desc", description);
                detailedIntent.putExtra("gif", gif);
                detailedIntent.putExtra("video", video);
                Pause_7.this.startActivity(detailedIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String segundos = "35";

        // 35 seconds gives a 35000 ms timer below.
        duration = Integer.parseInt(segundos);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;

        // Ticks arrive every 100 ms, so a pause takes effect within about one tick.
        nextTimer = new CountDownTimer(time, 100) {
                @Override
                public void onTick(long l) {
                    // Each tick checks the flags and the timer cancels itself; after a pause the
                    // text, bar and timeRemaining keep their last values.
                    if (!isPaused && !isCanceled){
                        textView.setText(String.valueOf(l / 1000));

                        // Dividing by duration times 10 maps the remaining time onto 0 to 100:
                        // with 35 s, 35000 / 350 gives 100 at the start and 17500 / 350 gives 50
                        // halfway. The counter text truncates, so 34900 ms shows 34.
                        int progress = (int) (l / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = l;
                    } else {
                        cancel();
                    }
                }

            @Override
            public void onFinish() {
                    // A finish that races with a pause or a navigation must not open the next
                    // screen.
                    if (isPaused || isCanceled) return;
                    // Both sound preferences default to on when never set.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    progressBar.setProgress(0);
                    Intent i = new Intent(Pause_7.this, MainActivity7.class);
                    Pause_7.this.startActivity(i);
                    Pause_7.this.overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // going back from MainActivity7 does not return to this rest screen.
                    Pause_7.this.finishAffinity();
                }
            }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers choices; the countdown is stopped here by the flag, and
                // it stays stopped even if the dialog is dismissed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(Intent.EXTRA_TEXT, body);
                Pause_7.this.startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something has paused the countdown, which stops a
                // second timer from being started while one is running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first ensures only one timer at a time can drive the
                // views and reach onFinish.
                if (nextTimer != null) {
                    nextTimer.cancel();
                }
                // The new timer has the same tick and finish logic but starts from the saved
                // remaining time. Progress is still scaled by the full duration, so resuming at
                // 17500 ms puts the bar at 50, not 100.
                nextTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l / 1000));

                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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

                            progressBar.setProgress(0);
                            Intent i = new Intent(Pause_7.this, MainActivity7.class);
                            Pause_7.this.startActivity(i);
                            Pause_7.this.overridePendingTransition(0, 0);
                            Pause_7.this.finishAffinity();
                    }
                };
                nextTimer.start();
            }
        });

        final ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing leaves the timer object alive; its next tick sees the flag and cancels
                // itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish returns early, even though this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0);
                // Plain finish is used here rather than finishAffinity, so activities below this
                // one in the task stay in place.
                Pause_7.this.finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skipping forward opens the same screen the countdown would, but without the
                // whistle and without clearing the task.
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(i);
                Pause_7.this.overridePendingTransition(0, 0);
                Pause_7.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, whatever the pause state,
        // and onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and pauses the countdown the same way
        // the close button does.
        new Pause_7.DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener callbacks are empty, so
        // loading and closing have no effect on this screen.
        AdRequest adRequest =
                new AdRequest.Builder()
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

    @Override
    public void onResume(){
        super.onResume();
        // The banner is resumed and paused with the activity, and destroyed in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a pending timer from touching views or opening MainActivity7 after
        // the activity is gone.
        if (nextTimer != null) {
            nextTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Inner class so its buttons can set the activity's flags and finish it; constructing it
     * builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog Cerrar = new Dialog(context);
            Cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Cerrar.setCancelable(true);
            Cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Cerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = Cerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = Cerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = Cerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The top close image and Continuar both only dismiss, leaving isPaused set,
                    // so the countdown resumes only through the continue button.
                    Cerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes the still-running timer cancel and ignore onFinish before
                    // the activity finishes and the workout overview screen opens.
                    isCanceled = true;
                    Cerrar.dismiss();
                    Pause_7.this.finish();
                    Pause_7.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cerrar.dismiss();
                }
            });

            Cerrar.show();
        }
    }
}
