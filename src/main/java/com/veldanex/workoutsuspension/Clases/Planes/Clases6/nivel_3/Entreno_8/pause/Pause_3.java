/*
 * Runs a 30-second "get ready" countdown before an exercise, showing that exercise's name, looping
 * GIF and a link to its details, then opens MainActivity3. A CountDownTimer ticking every 100 ms
 * drives the seconds text and progress bar. The pause, info, details, share, close and back
 * actions never stop the timer directly; they set the isPaused flag. Previous, next and the close
 * dialog's exit also set isCanceled, and the next tick sees these flags and cancels the timer.
 * Continue builds a new timer from timeRemaining, the last value a tick saved. If a timer finishes
 * while not paused, it whistles and speaks the exercise name according to the "pito" and "voz"
 * preferences, then starts MainActivity3 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous timers and click listeners all read and write the flags and timeRemaining fields
 * below, so they share one state.
 */
public class Pause_3 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Total countdown length in seconds; the progress formula divides by it, so it must stay above
     * zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by every action that stops the countdown for the user; only the Continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, so a timer that is still ticking cancels itself and
     * its onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, so it can trail the real value by up to one 100 ms
     * interval; Continue restarts from it.
     */
    private long timeRemaining = 0L;


    /**
     * Builds the whole screen in one pass and starts the countdown immediately, before any button
     * handlers are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation cannot recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DialogInfoClases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; nothing in the dialog resumes it, so the
        // user must press Continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno8 infoClases6Nivel3Entreno8 = new DialogInfoClases6Nivel3Entreno8(Pause_3.this);
            }
        });

        //VARIABLES
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // EJERCICIO
        TextView ejercicioText = (TextView) findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If opening or reading it throws, the view
            // keeps no image and the screen still works.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ICONO
        ImageView ejerIco = (ImageView) findViewById(R.id.ejer3);
        ejerIco.setImageResource(R.drawable.ic_ejercicios);
        ejerIco.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN
        ImageView imgClases = (ImageView) findViewById(R.id.image);
        imgClases.setImageResource(R.drawable.clases_06);

        // LINK PANTALLA INFORMACIÓN
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        // The extras are copied into final locals so the listener can capture them; the details
        // screen reads them by these four keys.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent startActivity = new Intent(Pause_3.this, DetailActivityClases.class);
                startActivity.putExtra("titulo", titulo);
                startActivity.putExtra("desc", desc);
                startActivity.putExtra("gif", gif);
                startActivity.putExtra("video", video);
                startActivity(startActivity);
            }
        });

        // OCULTAR EJERCICIOS 9 A 15
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        // This shared layout has slots for fifteen exercise icons; this session shows only the
        // first eight.
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Requires mBottomBanner to be set on the line before; otherwise loadAd would be called on
        // null.
        setUpBottomBanner();

        // PREPARATE
        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // PROGRESS BAR
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as it drains from 100 towards 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // 30 s × 1000 = 30 000 ms, passed as the timer's total, with a tick every 100 ms.
        int secondsInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(secondsInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer is never cancelled directly from the pause buttons; they only set these
                // flags, and the next tick (at most 100 ms later) sees them and cancels this timer.
                // The current timeRemaining is therefore the value from the last tick before the
                // pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progreso de 0 a 100 respecto a la duración total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that were not paused, so a pause freezes the value
                    // Continue will use.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Needed because the timer can end before another tick runs. If pause comes inside
                // the final 100 ms, the screen stays put; Continue then runs a new timer of that
                // short remainder, which finishes and moves on.
                if (isPaused || isCanceled) return;
                // Both settings default to on when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                // No transition animation. finishAffinity then closes this activity and those
                // below it in the task, so Back from the exercise does not return here.
                Intent startActivity = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(startActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // BOTÓN SALIR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses at once. Dismissing the dialog without exiting
        // leaves the countdown paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina DCR = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown while the chooser is open. Coming back does not resume it;
        // only the Continue button does.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // BOTÓN CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against starting a second timer while one is running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: after a pause with 12 340 ms left, the new timer runs 12 340 ms. The
                // progress formula still divides by the full 30 s, so the bar resumes at 12 340 /
                // 300 = 41 and not at 100.
                long secondsInMillis1 = timeRemaining;
                // The old timer has usually already cancelled itself on its first paused tick.
                // Cancelling again makes sure it cannot keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(secondsInMillis1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progreso de 0 a 100 respecto a la duración total
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same early exit as the first timer, for a pause or navigation that comes
                        // after the last tick.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);
                        Intent startActivity = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(startActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTÓN PAUSA
        ImageView stop = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The running timer notices it on its next tick and cancels itself,
        // and timeRemaining keeps the value from before the pause.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        //BOTÓN IZQUIERDO O ANTERIOR
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise screen and announces its name from the ejercicio0Name
        // string.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels on its next tick instead
                // of starting MainActivity3 behind the new screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                Intent startActivity = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(startActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //BOTÓN DERECHO O SIGUIENTE
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause. It opens the same MainActivity3 as the timer's finish, but
        // closes only this activity with finish(), not the whole task.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent startActivity = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(startActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * Restarts only the GIF when the screen becomes visible again; the countdown stays paused
     * until Continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }


    /**
     * Stops the GIF while hidden. The timer keeps running unless a flag was set before leaving.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back never closes the screen directly. It opens the same exit dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina DCR = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog at once; callers
     * never use the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Setting isCanceled makes sure a timer still ticking cancels itself instead of
            // opening the next exercise after the user has left. It then returns to the session's
            // Clase6Nivel3Entreno8 screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });
            // Dismissing here does not clear isPaused, so the countdown stays stopped until the
            // screen's own Continue button is used.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //****************************************************************************************************
    //*********************************************** AD_MOB *********************************************
    //****************************************************************************************************


    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device and loaded as soon as
        // the banner is set up. The listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The banner is resumed and paused together with the activity; the null checks cover a banner
     * that was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels the current timer so it cannot tick or start another activity after this one is
     * destroyed, and releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
