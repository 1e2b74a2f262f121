/*
 * Runs one timed step of a workout plan: it shows the exercise title, plays an animated GIF read
 * from the assets folder, and counts down from 40 seconds with a progress bar and the seconds
 * left. The pause, continue, previous and next buttons share the isPaused, isCanceled and
 * timeRemaining flags with the timer, which stops itself on its next tick once either flag is set.
 * When time runs out, or the user skips ahead, the screen can blow a whistle and speak the next
 * exercise, depending on the "pito" and "voz" preferences. It then opens the pause screen for the
 * next step and finishes itself. Leaving the routine goes through a confirmation dialog that
 * clears the activity stack and returns to the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    /**
     * Length of this step in seconds. The tick handlers also use it as the divisor that scales
     * milliseconds to a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private TextView textView;
    /**
     * Set by pause, info, share, close and back. The running timer checks it on every tick and
     * cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left, through previous, next or exit. It suppresses
     * onFinish navigation even if the timer has already run out; the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. The continue button starts a
     * fresh timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Passed to the ad request as a test device ID.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The current exercise's display data, plus the name of the exercise that follows, which is
     * spoken before moving on.
     */
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the timer but never restarts it; the user has to press
                // continue.
                new DialogInfoClases6Nivel2Entreno2(MainActivity6.this);
            }
        });

        /*RECURSOS*/
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        ejercicioNext = getResources().getString(R.string.z102);

        ImageView ii = findViewById(R.id.image);
        ii.setImageResource(R.drawable.clases_06);
        TextView tt = findViewById(R.id.titulo);
        tt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, which leaves the GIF view empty while the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below capture the values at this point and pass them
        // as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ////////LISTA DE EJERCICIOS////////
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(
                        MainActivity6.this,
                        DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Only one exercise icon is used on this screen, so the extra icon slots in the shared
        // layout are hidden.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize variables
        String durationStr = "40";
        // Fixed at 40 seconds, so the timer runs 40000 ms and each tick's progress is millis /
        // 400, giving 100 at the start and 0 at the end.
        duration = Integer.parseInt(durationStr);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ////////BOTONES////////
        //BOTON DE PAUSA
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Voice prompts are on unless the "voz" preference has been stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //BOTON DE CONTINUAR
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start several timers that all
                // write to the same views.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is normally already stopped by its own tick check, but it is
                // cancelled here as well so that only one is ever live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + milisUntilFinished / 1000);
                            // Example: with 20000 ms left and a duration of 40, 20000 / 400 = 50,
                            // so the bar is half full.
                            int progress = (int) (milisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Without this check a timer that reaches zero just as the user leaves
                        // would open the next screen a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        //BOTON DE PREVIEW
        ImageView isPrevious = findViewById(R.id.left);
        isPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the running timer cancels itself and its onFinish
                // does nothing once this activity is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    String text = textoPausa + ejerName;
                    ttsManager.initQueue(text);
                }
                // Moves back to the rest screen before this exercise. The prompt above announces
                // the current exercise's name, not the next one.
                Intent mainIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(mainIntent);
                // No transition animation, and finishing this activity keeps it off the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON DE SIGUIENTE
        ImageView isNext = findViewById(R.id.right);
        isNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // The prompt names ejercicioNext, the same text spoken when the countdown ends, so
                // skipping ahead and finishing sound the same.
                if(sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioNext;
                    String text = next + ejerName;
                    ttsManager.initQueue(text);
                }
                Intent homeIntent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity6 main = MainActivity6.this;
                // The dialog shows itself from its constructor, so creating it is all that is
                // needed here.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share message is a fixed text, handed to the system chooser as plain text.
                String sendMessage = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ////////CONTADOR REGRESIVO////////
        // Initialize vars
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        // Created after the listeners are set, but they can only fire once onCreate has returned,
        // so ttsManager is ready by then.
        ttsManager.init(this);

        // Calculate duration
        long durationMillis = duration * 1000;

        // Initialize countdown timer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            // Ticks every 100 ms. The seconds label uses integer division, so 39999 ms shows "39".
            @Override
            public void onTick(long milisUntilFinished) {
                // Check if isPause or isCanceled is true or not
                if (isPaused || isCanceled) {
                    // When is true
                    // Cancel countdown timer
                    cancel();
                } else {
                    // When is false
                    // Set remaining seconds on text view
                    textView.setText("" + milisUntilFinished / 1000);

                    //display progress
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //update remaing time
                    timeRemaining = milisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Same guard as the continue timer's onFinish: no whistle and no navigation if the
                // step was paused or left.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes the screen directly; it pauses and
        // asks for confirmation.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle and voice are both on by default and each one is turned off only by its own
        // stored false preference.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String next = getResources().getString(R.string.pausa);
            String ejerName = ejercicioNext;
            String text = next + ejerName;
            ttsManager.initQueue(text);
        }
        // The natural end of the step leads to the same pause screen as the next button.
        Intent mainIntent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Inner class so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back is allowed, and like the close and
            // continue buttons it leaves isPaused set, so the countdown stays stopped until the
            // continue button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the step as left so that a timer still in flight cannot navigate after
                    // the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it with the same affinity, so the
                    // plan screen started next does not sit on top of the finished workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        String deviceID = DEVICE_ID;
        AdRequest adRequest;
        // The ad request marks this device ID as a test device before the banner loads.
        adRequest = new AdRequest.Builder().addTestDevice(deviceID).build();

        // Load the banner ad.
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
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity lifecycle; the null checks cover a
        // call before onCreate has assigned the banner.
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
        // Cancelling here stops ticks from writing to the views or starting navigation after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
