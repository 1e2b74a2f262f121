/*
 * Shows the rest screen before the next exercise, with that exercise's name and GIF. It counts
 * down 55 seconds on a label and a progress bar, then, depending on preferences, whistles and
 * speaks the exercise name, and opens MainActivity15 while closing the activities below it. Two
 * flags shared by every listener steer the timers: isPaused makes a timer stop at its next tick
 * while timeRemaining keeps the time left, and isCanceled marks that the screen is being left, so
 * no pending finish can launch the next activity. Continue builds a fresh timer from
 * timeRemaining, the left and right arrows jump to MainActivity9 or MainActivity15 at once, and
 * the close button and back key open an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Started and stopped by most controls and by onStart and onStop, so it must be assigned in
     * onCreate before any of those can run.
     */
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full rest length in seconds. Both timers use it as the progress scale, so it must stay the
     * full length even after a resume.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions. The timers read it on every tick and
     * cancel themselves, so pausing needs no direct reference to the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when leaving the screen (the arrows or the exit button). It stops a
     * still-running timer from firing onFinish and opening MainActivity15 on top of the chosen
     * destination.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the screen was not paused. Continue
     * restarts from this value, so the resumed countdown can be up to one 100 ms tick longer than
     * what was really left.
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
                // Pausing before the info dialog opens halts the countdown at its next tick.
                // Closing the dialog does not resume it; the user must press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(Pause_15.this);
            }
        });
        // ejercicio0Name is the previous exercise, spoken when moving left. ejercicioName is the
        // upcoming one, used as the title, spoken when the rest ends and sent to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // The tenth marker is tinted with colorRojo, and markers 11 to 15 are hidden below, which
        // fits a ten-exercise workout.
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView logoEjercicio = findViewById(R.id.image);
        logoEjercicio.setImageResource(R.drawable.clases_b_04);

        // The listener below captures final copies, because an anonymous class can only read
        // effectively final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail_activity = new Intent(Pause_15.this, DetailActivityClases.class);
                detail_activity.putExtra("titulo", titulo);
                detail_activity.putExtra("desc", desc);
                detail_activity.putExtra("gif", gif);
                detail_activity.putExtra("video", video);
                startActivity(detail_activity);
            }
        });

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio11.setVisibility(View.GONE);
        ejercicio12.setVisibility(View.GONE);
        ejercicio13.setVisibility(View.GONE);
        ejercicio14.setVisibility(View.GONE);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Set up bottom banner.
        setUpBottomBanner();
        TextView textPausa =findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 55 seconds, which is used for the timer length and the
        // progress scale alike.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // Ticks every 100 ms over duration * 1000 = 55000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 550, so 55000 ms left gives 100, 27500 gives 50, and
                    // anything under 550 gives 0. The bar goes from full to empty.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // On the first tick after a pause or cancel, the timer stops itself, and
                    // timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or after leaving does nothing, so neither
                // sounds nor navigation happen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true when unset, so the whistle and
                // the voice stay on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent run_workout = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(run_workout);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // going back from the next exercise cannot return to this rest screen or to
                // earlier ones.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens alongside the pause. Dismissing the dialog leaves isPaused
                // set, so the countdown stays stopped until Continue.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, because the chooser leads away from the screen; otherwise
                // the timer would keep running and could switch activities in the background.
                isPaused = true;
                String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // Continue does nothing while the countdown runs, so only one timer counts down.
        ImageView dialog_Continuar = findViewById(R.id.continuar);
        dialog_Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Get the saved timeRemaining
                long duration = timeRemaining;

                // The old timer has normally already cancelled itself on its paused tick.
                // Cancelling it again covers a pause that happened before any tick reached it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer with the duration left
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The field is named explicitly because the local duration shadows it.
                            // Scaling by the remaining milliseconds instead of the 55-second total
                            // would make the bar sit near zero.
                            int progress = (int) (millisUntilFinished / (Pause_15.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer, so any change to announcements or to the
                        // next activity must be made in both places.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent run_workout = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(run_workout);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView dialog_Pausa = findViewById(R.id.pausa);
        dialog_Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the running timer notices on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the live timer cancels itself and its
                // onFinish cannot also open MainActivity15 afterwards.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Going left opens MainActivity9 and finishes only this activity, unlike the end
                // of the countdown, which uses finishAffinity.
                Intent run_workout = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(run_workout);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and goes straight to the exercise that the countdown
                // would have opened.
                Intent run_workout = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(run_workout);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible again, for example after the
        // detail screen or the share chooser, even though the countdown stays paused until
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { //No vuelve atras
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer still alive cannot open
                    // MainActivity15 once the user has chosen to exit to Clase4Nivel1Entreno2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button only dismisses the dialog, so isPaused stays true and the
                    // countdown resumes only through the screen's Continue control.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //--------------------------------------------------
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device before the banner is loaded. The listener's
        // callbacks have empty bodies, so ad events change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //------------------------------------------------------------------------------------------
    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps these lifecycle calls from failing if the banner is not yet
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops further ticks and a late onFinish from touching views or
        // starting an activity after the screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
