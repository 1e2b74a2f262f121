/*
 * Runs a fixed 40-second rest countdown before the exercise whose name, description, GIF and video
 * are set in onCreate, then opens MainActivity4. Each tick of the CountDownTimer updates a number,
 * a circular ProgressBar and timeRemaining. The shared flags isPaused and isCanceled make a
 * running timer cancel itself on its next tick and keep onFinish from navigating. The pause, info,
 * share and close controls only set isPaused, while Continue replaces the timer with a new one
 * started from timeRemaining. The arrows set both flags and jump to MainActivity3 or
 * MainActivity4, and the ad banner follows the activity's resume, pause and destroy calls.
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Read for the "pito" and "voz" booleans, each treated as true when unset; the countdown
     * length does not come from it.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate; it is also the base of the progress
     * divisor, so it must stay non-zero.
     */
    private int duration;
    private ProgressBar progressBar;

    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts the countdown; the timer checks it on each tick and in
     * onFinish, and Continue is ignored unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog; like isPaused it stops the timer, and Continue clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue starts its replacement timer
     * from this value, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Spoken by the left arrow before returning to MainActivity3.
     */
    String ejercicio;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Texts and asset names for the exercise that follows this rest; ejercicioGif names a file
        // under assets and ejercicioVideo is only forwarded as an extra.
        ejercicio = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; an IOException is swallowed, leaving the view
            // without frames while the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer4);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies captured by the listener below, so the extras carry the values assigned
        // above.
        final String fTitulo = ejercicioName;
        final String fDesc = ejercicioDesc;
        final String fGif = ejercicioGif;
        final String fVideo = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen counts as a pause: the next tick sees isPaused and
                // cancels the timer, and the user resumes with the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", fTitulo);
                intent.putExtra("desc", fDesc);
                intent.putExtra("gif", fGif);
                intent.putExtra("video", fVideo);
                startActivity(intent);
            }
        });

        ImageView info3 = (ImageView) findViewById(R.id.buttonInfoClases);
        info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses both the countdown and the GIF.
                new DialogInfoClasesM7NoEquip(Pause_4.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Must run after mBottomBanner is found, since it loads the ad into that view.
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is the literal "40", so parsing gives duration = 40 seconds.
        String defaultValue = "40";
        String strDuration = defaultValue;
        duration = Integer.parseInt(strDuration);

        //barra circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The circular bar is drawn rotated by half a turn.
        progressBar.setRotation(180);

        //cuenta atras - timer
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Initialised before the timer starts so onFinish and the buttons can queue speech through
        // it.
        ttsManager.init(this);

        // 40 s becomes 40000 ms; the timer is built with that total and a 100 ms interval.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag cancels the timer from inside its own tick, so pausing needs no
                // direct reference to the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 39999 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    //aqui se cambia el tiempo de la barra
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only updated while running, so after a pause it holds the last shown value
                    // for Continue.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Returning here keeps a paused or cancelled timer from whistling, speaking or
                // opening the next exercise.
                if (isPaused || isCanceled) return;
                // Whistle and voice each default to on when the preference was never written.
                boolean shouldPlayWhistle = sharedPref.getBoolean("pito", true);
                if (shouldPlayWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so the next exercise starts without this pause screen behind it.
                Intent siguienteEj = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(siguienteEj);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //cerrar rutina
        ImageView boton_cerrar = (ImageView) findViewById(R.id.buttonClose);
        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; dismissing the dialog leaves isPaused set, so
                // the countdown stays stopped until Continue is tapped.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the workout and sends a plain-text store link through the system
                // chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView playimg = (ImageView) findViewById(R.id.continuar);
        playimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; left set, its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be live if no tick has cancelled it since the pause,
                    // so it is cancelled before the replacement starts.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the total is the saved
                // remainder; progress still divides by duration * 10, so 20000 ms left resumes the
                // bar at 50 rather than 100.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //aqui se cambia el tiempo de la barra
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent siguienteEj = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(siguienteEj);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausar
        ImageView stopimg = (ImageView) findViewById(R.id.pausa);
        stopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer cancels itself on its next tick
                // and timeRemaining keeps its last value.
                isPaused = true;

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //flecha izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep its onFinish from also opening MainActivity4
                // after this jump.
                isPaused = true;
                isCanceled = true;

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = ejercicio;
                    ttsManager.initQueue(text);
                }
                Intent previousEj = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(previousEj);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish, closing only this screen.
                finish();
            }
        });

        //flecha derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause and opens the same next exercise that onFinish
                // would.
                isCanceled = true;

                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent nextEj = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nextEj);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; onStop halts it while hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back also dismisses it without resuming the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeRutina  = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitRutina  = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar  = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continuar button only dismiss, so the workout stays paused.
            closeRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled before leaving, so a pending onFinish cannot
                    // navigate onward.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the routine for Clase1ActivityMusculo1 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle is forwarded so the ad view resumes and pauses with the activity.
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
        // Cancels the countdown and frees the banner when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
