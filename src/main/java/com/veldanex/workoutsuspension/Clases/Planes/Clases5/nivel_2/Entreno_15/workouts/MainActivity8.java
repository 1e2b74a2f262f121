/*
 * Shows the exercise step that follows Pause_8, with its own exercise strings, GIF asset and
 * equipment slot, and times it with a 35-second countdown refreshed every 100 ms. The handlers and
 * timer instances share isPaused and isCanceled: handlers set or clear them, and a timer that sees
 * either on a tick cancels itself, leaving the last remaining time in timeRemaining for the
 * continue button to resume from. An undisturbed finish calls onCountdownFinish, which leads to
 * Pause_9. The left button returns to Pause_8 and the right button skips ahead to Pause_9. The
 * bottom banner ad is loaded in onCreate and then follows onResume, onPause and onDestroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Used in this class only by setUpBottomBanner, as the argument to addTestDevice.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Raised by info, detail, pause, close, share, left, right and the back key, and cleared only
     * by the continue button. Raising it does not stop the timer directly; the timer cancels
     * itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the close dialog's exit. It also stops onFinish from
     * calling onCountdownFinish, so no second navigation to Pause_9 follows one already made.
     */
    private boolean isCanceled = false;
    /**
     * Holds the value of the last tick that ran while unpaused, and is the length of the countdown
     * that continue starts. Example: paused at 8,300 ms left, continue runs 8,300 ms more.
     */
    private long timeRemaining = 0;

    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Seconds for this exercise, used for the initial milliseconds and as the progress scale.
     */
    private int duration;

    /**
     * ejercicioNext is heard only on moving forward, from the right button or the finish.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    //Adview
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información del ejercicio
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation stops now; the countdown stops itself on its next tick once
                // isPaused is true.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno15 dialogInfoClases5Nivel2Entreno15 = new DialogInfoClases5Nivel2Entreno15(MainActivity8.this);
            }
        });

        //Variables
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);

        //Image & Titulo
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the full GIF asset as bytes. A failed read is swallowed, so the screen runs
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Información del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView buttonMaterial8 = (ImageView) findViewById(R.id.ejer8);
        buttonMaterial8.setImageResource(R.drawable.ic_tool_8);

        //Información del ejercicio
        LinearLayout buttonActualizadoInfo = (LinearLayout) findViewById(R.id.info);
        buttonActualizadoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Starts DetailActivityClases with four extras; this screen stays paused beneath
                // it until continue is pressed.
                Intent detailIntentDialog = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailIntentDialog.putExtra("titulo", titulo);
                detailIntentDialog.putExtra("desc", desc);
                detailIntentDialog.putExtra("gif", gif);
                detailIntentDialog.putExtra("video", video);
                startActivity(detailIntentDialog);
            }
        });

        //Añadimos sharedpreferences y parse the string of seconds to an integer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 35, giving 35,000 ms for the countdown and 350 as the progress divisor.
        String string = "35";
        duration = Integer.parseInt(string);

        //Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found first, since setUpBottomBanner uses it without a null check.
        setUpBottomBanner();

        //Botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps two timers from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy shadowing the field; ticks update the field through
                // MainActivity8.this.
                long timeRemaining = MainActivity8.this.timeRemaining;
                // The previous timer may not have ticked since the pause and so may still be
                // scheduled; it is cancelled before the reference is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent-style progress of the remaining time: 35,000 / 350 = 100 at
                            // the start and 7,000 / 350 = 20 with 7 seconds left.
                            progressBar.setProgress((int) (millisUntilFinished /( duration * 10)));
                            MainActivity8.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Spoken unless "voz" is stored as false, the default for every cue here.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The pause is announced, then the flag is set; the countdown notices it on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        //Botón atrás
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags first silences any pending tick or finish. The announcement
                // names the current exercise, whereas the right button names the next one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String title = ejercicioName;
                    ttsManager.initQueue(pausa + title);
                }

                // Returns to Pause_8 without transition animation and finishes so this screen does
                // not stay on the back stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead like a completed countdown but without the whistle, announcing the
                // next exercise and replacing this screen with Pause_9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String title = ejercicioNext;
                    ttsManager.initQueue(pausa + title);
                }

                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog displays itself when constructed and is not kept; pausing afterwards
                // stops the countdown on its next tick while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser; the exercise
                // remains paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Barra
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so it drains toward the other end as the
        // value drops.
        progressBar.setRotation(180);

        // Assigned only after the listeners; the ticks and clicks that use them run after onCreate
        // returns.
        textView = (TextView) findViewById(R.id.timer);

        // Click handlers registered earlier call it only after onCreate has returned, so creating
        // it here is in time.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Tiempo
        long MILLIS_IN_FUTURE = (long) (1000 * duration);

        // Each 100 ms tick refreshes the label, the bar and timeRemaining, or, if either flag is
        // set, cancels this timer.
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division: 4,999 ms left shows 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished /( duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Finishes after a pause or cancel do nothing, so only an uninterrupted countdown
                // advances automatically.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, such as after the detail
        // screen, while the countdown still waits for continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses the exercise instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor. X and continue just dismiss
     * it, so the exercise stays paused until the screen's continue button is pressed. Exit sets
     * isCanceled, finishes this activity and those below it with the same affinity, and opens
     * Clase5Nivel2Entreno15.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can also dismiss the dialog, with the same effect as the X button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before closing, so no later tick or finish of this screen's timer acts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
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

    /**
     * Called only from an onFinish that found neither flag set. It empties the bar, whistles
     * unless "pito" is stored as false, announces the next exercise and moves to Pause_9 with no
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String title = ejercicioNext;
            ttsManager.initQueue(pausa + title);
        }

        Intent next = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    //Admob
    private void setUpBottomBanner() {
        // Every request includes DEVICE_ID. The listener's overrides are empty, so ad events
        // trigger nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest timer so its ticks stop touching views; earlier ones were already
        // cancelled by the continue handler.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
