/*
 * Runs a 35-second rest countdown before the next exercise of this workout, then opens
 * MainActivity6. onCreate shows that exercise's name and looping animation, hides the unused step
 * markers and starts a CountDownTimer that drives the seconds label and the progress bar. Pause,
 * info, details, share, close and back set isPaused; the running timer then cancels itself on its
 * next tick, while timeRemaining keeps its last value so Continue can start a fresh timer from
 * there. The left and right arrows jump straight to MainActivity5 or MainActivity6, and the
 * preference keys "pito" and "voz" switch the whistle and the spoken names on or off.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;

    private GifImageView gifImageView;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Shared by both timers and every button handler; while true, a running timer cancels itself
     * on its next tick and its onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer cTime;
    /**
     * Set only when this screen is being left (arrows or the exit dialog), so a timer still
     * running cannot open MainActivity6 afterwards; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name holds the previous exercise's name, spoken by the left arrow; the other four
     * describe the upcoming exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused halts the countdown as well as the animation, so the rest does
                // not run out while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 dialogInfoClases6Nivel1Entreno8 = new DialogInfoClases6Nivel1Entreno8(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name, read below and also passed on to the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened, the view
            // stays without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView p6 = findViewById(R.id.ejer6);
        // Marks the current step in the progress strip with the red-tinted exercise icon.
        p6.setImageResource(R.drawable.ic_ejercicios);
        p6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView gif = findViewById(R.id.image);
        gif.setImageResource(R.drawable.clases_06);

        // Copied into locals so the click listener below captures fixed values.
        String titu = ejercicioName,
                desc = ejercicioDesc,
                gi = ejercicioGif,
                vid = ejercicioVideo;
        LinearLayout detail = findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not finish and move on while the detail
                // screen is in front.
                Intent myintent = new Intent(Pause_6.this, DetailActivityClases.class);
                myintent.putExtra("titulo", titu);
                myintent.putExtra("desc", desc);
                myintent.putExtra("gif", gi);
                myintent.putExtra("video",vid);
                startActivity(myintent);
            }
        });

        // Only ejer6 is shown, tinted red, as the current step. The other markers in this layout
        // are hidden.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom banner ad and attaches its listener.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timers and the progress formula both depend on it.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar by half a turn.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, because onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // 35 * 1000L = 35000 ms in total, with a tick every 100 ms.
        cTime = new CountDownTimer(duration * 1000L, 100L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division floors, so 1999 ms shows as 1.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Divisor is duration * 10 = 350, so the value falls from 100 to 0 over the
                    // rest: 35000 / 350 = 100, 17500 / 350 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every unpaused tick, so a later pause keeps the last value seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returns early if the screen was paused or left, so a timer whose end still
                // arrives does not move on.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(String.valueOf(string));
                }
                // Empties the bar, since the last tick may have left a small non-zero value.
                progressBar.setProgress(0);
                Intent myintent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity6 does not land on this pause screen again.
                Pause_6.this.finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing keeps the rest from ending
                // behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system share chooser with a plain-text store link to the app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while paused, so a tap during the countdown neither speaks nor
                // restarts anything.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(string));
                }
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                if (cTime != null) {
                    // Cancels the old timer in case it has not yet reached its self-cancelling
                    // tick.
                    cTime.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                cTime = new CountDownTimer(timeRemaining, 100L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Same formula as the first timer, based on the full duration rather
                            // than timeRemaining, so the bar picks up where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                        if(sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(String.valueOf(string));
                        }
                        progressBar.setProgress(0);
                        Intent myintent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(myintent);
                        overridePendingTransition(0, 0);
                        Pause_6.this.finishAffinity();
                    }
                }.start();
            }
        });
        // Pause only sets the flag; the timer stops itself on its next tick, at most about 100 ms
        // later.
        ImageView pausa_ = findViewById(R.id.pausa);
        pausa_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(string));
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // never reaches onFinish. Without them it would go on to open MainActivity6 after
                // this screen is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since this goes back to MainActivity5.
                    String string = ejercicio0Name;
                    ttsManager.initQueue(String.valueOf(string));
                }
                Intent myintent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                Pause_6.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and goes straight to MainActivity6; the flags keep
                // the old timer from opening it a second time.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(String.valueOf(string));
                }
                Intent myintent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(myintent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish, so only this screen closes.
                Pause_6.this.finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation when the screen becomes visible again; it does not restart the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back asks through the exit dialog instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Builds the request with the test device id and loads the banner right away.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner, which is null-checked as the other
            // lifecycle methods do.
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
        // Stops the timer so no tick or finish runs against a destroyed screen.
        if (cTime != null) {
            cTime.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation shown from its constructor; it can be closed with the close icon, the
     * continue button or, because it is cancelable, by tapping outside or pressing back.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until Continue is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the running timer so its onFinish cannot open MainActivity6 after the
                    // routine was left.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_6.this.finish();
                    // Leaves the exercise flow and returns to the workout's overview screen,
                    // Clase6Nivel1Entreno8.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away but the screen stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
