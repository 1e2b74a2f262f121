/*
 * Runs the 60-second rest shown before the next exercise in this workout. It displays that
 * exercise's name and GIF, counts down on a text view and a rotated progress bar, and when time
 * runs out plays a whistle and speaks the exercise name, depending on preferences, before opening
 * MainActivity8. The timer and every button share the isPaused, isCanceled and timeRemaining
 * fields. Buttons only set the flags, the running timer cancels itself on its next tick, and the
 * continue button builds a fresh timer from timeRemaining. The arrows jump at once to
 * MainActivity7 or MainActivity8, while the close button and system back open a dialog that can
 * leave for Clase6Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Plays the exercise GIF loaded from assets. Each pausing action stops it, and the continue
     * button and onStart restart it.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set once in onCreate. Both timers also use it as the full-scale
     * value when turning remaining milliseconds into progress, as millis / (duration * 10).
     */
    private int duration;

    /**
     * ejercicioName and its description, GIF and video describe the exercise opened next.
     * ejercicio0Name is only spoken when the left arrow goes back to MainActivity7.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, pause and arrow actions and by system back. The
     * running timer sees it on its next tick and cancels itself. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left. onFinish checks it so that a timer ending anyway does
     * not also open MainActivity8. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the starting length of the timer that the
     * continue button creates. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so requests from that device are marked as
     * test ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept. The countdown stays paused afterwards until the
                // continue button is pressed.
                new DialogInfoClases6Nivel1Entreno5(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset can't be opened or read, the IOException is ignored and the screen runs
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //CONFIGURAR EL WORKOUT ICON
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        //SET IMAGE NUM
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //DETALLE DEL EJERCICIO
        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //CONFIGURAR ANUNCITO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, giving a 60-second rest, so the first timer runs for 60 * 1000 =
        // 60000 ms.
        String secondsString = "60";
        int seconds = Integer.parseInt(secondsString);

        duration = seconds;

        progressBar = findViewById(R.id.progressBar);

        // Rotated 180 degrees so the bar drains from the opposite end as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //START TIMER
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long milisUntilFinish) {
                // Buttons only set the flags, so the timer stops itself here. timeRemaining is not
                // updated on this tick and keeps the last unpaused value for the continue button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milisUntilFinish / 1000));

                    int progress = (int) (milisUntilFinish / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = milisUntilFinish;
                }
            }

            @Override
            public void onFinish() {
                // Ignores a finish that arrives after the rest was paused or left, so only an
                // uninterrupted countdown advances to the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set, so the whistle and the spoken
                // exercise name play unless they are turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, not only this screen.
                finishAffinity();
            }
        }.start();

        //DETENER PAUSA Y CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the dialog pauses the rest. Its close and continue buttons only dismiss
                // it, so the countdown resumes only through the screen's continue button.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a press during a running countdown does not start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so only one timer updates the
                // views and can finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, but progress still divides by the full duration.
                // With 30000 ms left it shows 30000 / 600 = 50, matching the bar's position before
                // the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milisUntilFinish) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milisUntilFinish / 1000));

                            int progress = (int) (milisUntilFinish / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = milisUntilFinish;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSE
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer stops itself on its next tick, and
                // timeRemaining keeps its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        //BACK
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Cancel is set before navigating so the running timer stops instead of also
                // opening MainActivity8 when it ends.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this rest screen, unlike the finishAffinity call used when
                // the timer ends.
                finish();
            }
        });

        //FORWARD
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flags as the left arrow, so the running timer can't also open MainActivity8
                // when it ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after the
        // detail screen or the share chooser. The countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // System back does not leave the screen. It opens the same close dialog as the close
        // button and pauses the rest.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //GOOGLE ADS ANUNCITO
    private void setUpBottomBanner() {
        // Initiate a generic mBottomBanner ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the adView with the ad request.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so ad loads and closes change nothing on this
            // screen.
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
        // The banner's resume and pause follow the activity's own lifecycle, and the null checks
        // guard the calls.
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
        // Cancelling here stops timer callbacks from touching views or opening MainActivity8 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOGS
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless confirmation dialog. Creating the object is all a caller
         * needs to do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch closes it just like its close button,
            // leaving the rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before leaving so that any timer still ticking cancels itself and never
                    // opens MainActivity8.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
