/*
 * Runs a 40-second "get ready" countdown before an exercise, showing its name, a looping GIF read
 * from assets, the remaining seconds and a progress bar, then opens MainActivity13. The click
 * handlers and timer callbacks share the isPaused, isCanceled and timeRemaining fields: handlers
 * only set flags, and a running timer cancels itself on its next tick once a flag is set. Continue
 * rebuilds a timer from timeRemaining. The left and right arrows leave at once for MainActivity12
 * or MainActivity13, and the close button and back key open a confirmation dialog. The "pito" and
 * "voz" preferences decide whether the whistle and spoken cues play.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen for one exercise; all state lives in the fields below and is wired up in onCreate.
 */
public class Pause_13 extends AppCompatActivity {


    /**
     * Created and initialised in onCreate before any handler can speak through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by info, the info dialog, share, pause, close, back and the arrows; only the continue
     * button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button; continue clears it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a tick displayed; continue uses it as the length of the replacement
     * timer.
     */
    private long timeRemaining = 0L;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    /**
     * Countdown length in seconds; the progress math divides by duration * 10 so the bar reads on
     * a 0 to 100 scale.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // ejercicio0Name is spoken when stepping back with the left arrow, ejercicioName when the
        // countdown ends or the right arrow is used.
        ejercicio0Name = getResources().getString(R.string.z40);
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";


        TextView tituloClase = (TextView) findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // If the asset cannot be read the IOException is ignored, so the GIF view stays empty
            // while the title and timer still work.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();

            } catch (IOException ex) {
            }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all of it in the red colour resource.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the four extras and pauses the countdown; coming back
        // restarts the GIF in onStart, but the timer stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM7NoEquip(Pause_13.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Preferences are read at each event, so toggling "pito" or "voz" takes effect on the next
        // cue without restarting the screen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This local shadows the field; both hold 40, and the timers' anonymous classes capture
        // the local.
        int duration = Integer.parseInt("40");
        this.duration = duration;

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);

        // 40 * 1000 is computed in int and gives 40000 ms, with a tick every 100 ms.
        long duracion = duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millis) {

                // A pause or cancel does not stop this timer directly. It stops itself on its next
                // tick once either flag is set, which means a flag change takes effect within about
                // 100 ms.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millis / 1000));
                    // Example: millis 40000 / (40 * 10) = 100 at the start, 20000 / 400 = 50
                    // halfway, 0 at the end.
                    int timeVal = (int) (millis / (duration * 10));
                    progressBar.setProgress(timeVal);
                    timeRemaining = millis;
                } else {
                    this.cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set, so a pause or cancel
            // within the last tick does not move on to the next exercise. A timer that had already
            // cancelled itself does not reach it.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String linkTTS = ejercicioName;
                    ttsManager.initQueue(linkTTS);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this screen and the ones below it in the task, so back
                // from MainActivity13 does not land here.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();


        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, then the countdown is paused; it stops on its next
                // tick.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartirRutina = (ImageView) findViewById(R.id.buttonShare);
        compartirRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text; the countdown
                // stays paused afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause, so a tap while counting never replaces the
                // running timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String linkTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(linkTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused after a tick at 23400 ms, the new timer runs 23400 ms and the
                // bar resumes at 23400 / 400 = 58.
                final long initialTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have reached a tick since the pause, so it is
                    // cancelled here; otherwise it could keep updating the text and bar alongside
                    // the new one once the flags are cleared.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeVal = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeVal);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String linkTTS = ejercicioName;
                            ttsManager.initQueue(linkTTS);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags change here; the timer stops itself on its next tick and
                // timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String linkTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(linkTTS);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself and makes any onFinish
                // return early, so it cannot also open MainActivity13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String linkTTS = ejercicio0Name;
                    ttsManager.initQueue(linkTTS);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the end of the countdown, closes only this activity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String linkTTS = ejercicioName;
                    ttsManager.initQueue(linkTTS);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly; it opens the
        // confirmation dialog and pauses.
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER
    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device for this request.
        AdRequest request = new AdRequest.Builder()
                //Add test device here
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty; the banner loads and displays with no extra handling.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the ad lifecycle calls in case the banner view was not found in the layout.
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
        // Cancelling here keeps onTick and onFinish from firing after the activity is gone, where
        // onFinish would still start MainActivity13.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows its dialog entirely in the constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also closes it; every route except exit leaves
            // isPaused set, and the user must press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the countdown stays paused.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled guarantees a timer that has not yet stopped will not finish and
                    // open MainActivity13 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish and startActivity both take effect after this handler returns, so
                    // their order here does not change the result.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismiss only, with resuming left to the continue
                    // button.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }
}
