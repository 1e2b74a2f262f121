/*
 * Runs a 50-second rest countdown that previews the upcoming exercise by showing its title and
 * looping its GIF from the app assets, then opens MainActivity8. One CountDownTimer drives the
 * progress bar and the seconds label. The isPaused and isCanceled flags, set by the info, share,
 * pause, close and navigation handlers, make the running timer cancel itself on its next tick, and
 * timeRemaining keeps the last ticked value so continue can build a fresh timer from it. An
 * unpaused finish plays the whistle and speaks the exercise name when the "pito" and "voz"
 * preferences allow, then clears the task's earlier screens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every click listener and both timer instances built in onCreate read and write the fields below,
 * so a flag set by one handler changes what the others and the timers do.
 */
public class Pause_8 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; the progress divisor is duration × 10, so this must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * True while the countdown must not advance: the first tick after it is set cancels the timer,
     * and onFinish returns early while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through left, right or the exit dialog, so a late tick or finish
     * cannot open the next screen; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last unpaused tick; continue starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when going back; the other four describe the previewed exercise and
     * feed both this screen and the detail activity.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    ImageView ejer7, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //*** BANNER ***
    private AdView mBottomBanner;
    /**
     * Marked as a test device in the banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //*** BANNER ***

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and start a new countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout is shared with the exercise screens, so controls this step does not use are
        // hidden below.
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                // Only constructed; the reference is not kept.
                DialogInfoClases5Nivel2Entreno9 dialogInfoClases = new DialogInfoClases5Nivel2Entreno9(Pause_8.this);
            }
        });

        // Name of the exercise before this rest, spoken when the left button returns to
        // MainActivity7.
        ejercicio0Name = this.getResources().getString(R.string.z102);

        ejercicioName = this.getResources().getString(R.string.z37);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        // Video identifier, passed to DetailActivityClases unchanged.
        ejercicioVideo = "rOmAC7jScvU";

        // Hides ejer11 to ejer15, which this step leaves unused.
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

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into a byte array before the view gets it; an IOException is
            // dropped, so a missing asset leaves the GIF unset while the countdown still starts.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        // The ejer8 slot gets the exercises icon; SRC_IN paints it entirely in colorRojo while
        // keeping the icon's shape.
        ImageView ejercicios = findViewById(R.id.ejer8);
        int color1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(color1, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening details means the countdown waits for continue after
                // returning, even though onStart restarts the GIF.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_8.this.startActivity(intent);
            }
        });

        //*** BANNER ***
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //*** BANNER ***

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        // The label shows the get-ready text, since this screen is a rest, not an exercise.
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest of 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill runs from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer and before any listener that calls initQueue can fire.
        ttsManager.init(this);

        // Computed in int and then widened: 50 × 1000 = 50000 ms.
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 25999 ms shows 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full rest: divisor 50 × 10 = 500, so
                    // 50000 ms gives 100 and 25000 ms gives 50.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here; timeRemaining keeps the value from the previous
                    // tick, which continue resumes from.
                    this.cancel();
                }
            }

            public void onFinish() {
                // A finish reached after pausing or leaving must not start the next screen.
                if (isPaused || isCanceled) return;
                // Whistle and voice default to on when the preference was never written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The previewed exercise name is spoken as the next screen opens.
                    String txtToSpeak = ejercicioName;
                    ttsManager.initQueue(txtToSpeak);

                }
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(nextActivity);
                Pause_8.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the next screen does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        // Describimos que se hace cuando clickamos el boton close.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The exit dialog pauses the countdown; dismissing it without leaving keeps the
                // pause until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Describimos que se hace cuando clickamos el boton compartir.
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the countdown before the system chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Describimos que se hace cuando clickamos el boton continuar.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtToSpeak = ejercicioName;
                            ttsManager.initQueue(txtToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(nextActivity);
                        Pause_8.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Describimos que se hace cuando clickamos el boton pausa.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtToSpeak);
                }
            }
        });

        // Describimos que se hace cuando clickamos el boton previo.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer and keep its onFinish from also opening
                // MainActivity8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = ejercicio0Name;
                    ttsManager.initQueue(txtToSpeak);
                }

                Intent leftIntent = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(leftIntent);
                Pause_8.this.overridePendingTransition(0, 0);
                // A plain finish closes only this screen, unlike the countdown's finishAffinity.
                finish();
            }
        });

        // Describimos que se hace cuando clickamos el boton siguiente.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flags keep the pending timer from opening MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = ejercicioName;
                    ttsManager.initQueue(txtToSpeak);
                }

                Intent rightIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(rightIntent);
                Pause_8.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility, not isPaused: it restarts whenever the screen returns, even
        // while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as close and continue do, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss; the countdown resumes only through the
                    // continue button on the screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the flow abandoned before finishing, so no timer callback opens the
                    // next screen, then returns to Clase5Nivel2Entreno9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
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

    //*** BANNER ***
    private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passes the activity's resume on to the banner.
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Passes the activity's pause on to the banner.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled together with the activity so its callbacks stop with the
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //*** BANNER ***
}
