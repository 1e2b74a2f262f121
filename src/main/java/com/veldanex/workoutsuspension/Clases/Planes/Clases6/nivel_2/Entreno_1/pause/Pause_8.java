/*
 * Shows the exercise whose name, description and GIF come from the z37 resources, with a 40-second
 * countdown that then opens MainActivity8. The left and right arrows jump at once to MainActivity7
 * or MainActivity8. A CountDownTimer ticking every 100 ms updates a text label and a progress bar,
 * and it records timeRemaining. The isPaused and isCanceled flags are set by the pause, info,
 * share, close and back controls, and they make the running timer cancel itself on its next tick.
 * Resuming builds a new timer from timeRemaining, and the voice and whistle cues are gated by the
 * "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.Clase6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.DialogInfoClases6Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the progress divisor base, so changing it rescales
     * both the timer length and the bar values.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Exercise data fixed in onCreate: ejercicio0Name is spoken only when going back with the left
     * arrow, ejercicioName on forward navigation or when the countdown ends, and the rest fill the
     * detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioVideo, ejercicioDesc, ejercicioGif;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    /**
     * Set by every control that covers or leaves the screen; the tick handlers cancel their timer
     * when they see it, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks a stop for navigation: the arrows and the exit dialog set it so that neither further
     * ticks nor a finish handler act afterwards; continue resets it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 until a tick records
     * it, and it becomes the length of the timer built on resume.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses: the flag makes the running timer cancel itself
                // on its next tick, and the countdown resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Settings
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the GIF view empty; the IOException is swallowed so
        // the rest of the screen still builds.
        try {
            InputStream gifImageInputStream = getAssets().open(ejercicioGif);
            byte[] imageBytes =  IOUtils.toByteArray(gifImageInputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();

        } catch (IOException e)
        { }

        // Set color
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Set Imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Intent Info Exercise
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final String desc = ejercicioDesc;
        final String titulo2 = ejercicioName;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this,DetailActivityClases.class);
                i.putExtra("titulo",titulo2);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar half a turn, so its fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // datos necesarios para TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. With 23450 ms left the label shows "23" (integer division by 1000)
        // and progress is 23450 / (40 * 10) = 58, so the bar value runs from 100 down toward 0.
        timer = new CountDownTimer(duration*1000,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Paused or canceled: this timer stops itself, and timeRemaining keeps the
                    // last unpaused value for the continue button.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against flags set after the last tick, so a paused or abandoned screen
                // does not play cues or navigate.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so MainActivity8 is left without this chain behind it.
                finishAffinity();

            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing the dialog leaves the countdown
                // paused until continue is tapped.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses, and returning from the chooser does not resume the
                // countdown by itself.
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
            @Override
            public void onClick(View v) {
                // Resumes only from a paused state, so repeated taps while running never create a
                // second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak10 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak10);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so only the new one updates the label and bar.
                if (timer != null) {
                    timer.cancel();
                }
                // The new timer starts from timeRemaining, while progress still divides by
                // duration * 10, so the bar continues where it stopped; for example, 18000 ms left
                // resumes at 45.
                timer = new CountDownTimer(timeRemaining,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard, cues and navigation as the first timer's onFinish; a change
                        // to one must be mirrored in the other.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this,MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };

                timer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag: the timer stops itself on its next tick, and the
                // continue button later rebuilds it from timeRemaining.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak11 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak11);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the timer can neither keep ticking nor
                // finish into MainActivity8 after going back to MainActivity7; finish() closes
                // only this activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_8.this,MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow: the countdown is stopped first so only this navigation
                // opens MainActivity8.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused; the
        // countdown state is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Evita que se cierre sin que se de Aceptar
    @Override
    public void onBackPressed() {
        // No call to super, so back never closes the screen directly; it opens the exit dialog and
        // pauses, as the close button does.
        new Pause_8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up the bottom banner ad
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Add the device id from the logcat to it can receive test ads
        adRequestBuilder = adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequestBuilder.build());
        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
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
            // Forwards the activity lifecycle to the banner; the null check covers a call before
            // the view is found.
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

    /**
     * Make sure we destroy all the ads and dispose of their instances.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the activity is destroyed, so it is not left running after the
        // views are gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the dialog; callers don't keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the screen's continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the running timer cancel itself on its next tick,
                    // so it cannot start MainActivity8 after the user has left the routine.
                    isCanceled =  true;
                    dialog.dismiss();
                    // finish() only schedules this activity's close, so the plan screen can still
                    // be started from it on the next line.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this does not resume the timer; isPaused stays true.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
