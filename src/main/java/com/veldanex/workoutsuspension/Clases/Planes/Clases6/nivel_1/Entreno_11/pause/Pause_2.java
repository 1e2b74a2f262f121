/*
 * Runs the rest screen shown before the next exercise of a workout: it shows that exercise's title
 * and animated GIF from assets, loads an ad banner, and counts down 45 seconds on a text timer and
 * a progress bar. When the countdown ends it may whistle and speak the exercise name, depending on
 * the "pito" and "voz" preferences, then opens MainActivity2 and calls finishAffinity. The info,
 * share, pause and close actions only set isPaused and stop the GIF. The running timer cancels
 * itself on its next tick, and the continue icon builds a fresh timer from timeRemaining. The left
 * and right icons also set isCanceled and jump to MainActivity1 or MainActivity2, and the inner
 * exit dialog can leave for Clase6Nivel1Entreno11.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. Besides setting the timer length, it is the base of the divisor
     * that maps remaining milliseconds onto the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the countdown and read by both timers' onTick and onFinish.
     * Only the continue icon clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen: the left icon, the right icon or the dialog's exit button.
     * Like isPaused it stops a timer and blocks its onFinish, and continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts the countdown from
     * this value, and it starts at 0 until a tick stores one.
     */
    private long timeRemaining=0;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the exercise that
     * follows this pause. ejercicio0Name is spoken only when the left icon is used.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private GifImageView gifImageView;

    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Stops the GIF and pauses the countdown before opening the info dialog. The countdown
        // then resumes only through the continue icon.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(Pause_2.this);
            }});

        //Ejercicios

        ejercicio0Name = getResources().getString(R.string.z63);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Name of a file in the app's assets folder, read as raw bytes below and also sent to the
        // detail screen as the "gif" extra.
        ejercicioGif = "z33.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "R4repvKqAmw";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for GifImageView. If opening or reading
            // throws, the exception is ignored and onCreate carries on without starting the
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the keys titulo, desc, gif and video. The countdown is
        // paused rather than cancelled, so continue can resume it after the user returns.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The pause length is fixed here, so duration is always 45.
        String timerval = "45";
        duration = Integer.valueOf(Integer.parseInt(timerval));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, computed in int and widened to long. The second argument, 100, is
        // the tick interval in milliseconds.
        final long temporizador = duration * 1000;
        countDownTimer = new CountDownTimer(temporizador, 100) {
            public void onTick(final long millisLeft) {
                // Every pause path only sets a flag and the next tick, at most 100 ms later,
                // cancels the timer. Continue cancels it directly before starting a new one.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // The text shows whole seconds, truncated, so 44999 ms reads 44. The progress
                    // is millisLeft / (45 * 10), which is 100 at 45000 ms, 50 at 22500 ms and 0
                    // below 450 ms.
                    textView.setText(String.valueOf(millisLeft / 1000));
                    int progress = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so after a pause it holds the value last
                    // shown.
                    timeRemaining = millisLeft;
                }
            }

            public void onFinish() {
                // Keeps a timer that reaches its end after a pause or a skip from whistling,
                // speaking or opening MainActivity2.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ptext = ejercicioName;
                    ttsManager.initQueue(ptext);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity. The left and right icons call only finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar =(ImageView)findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and halts the countdown. Dismissing the dialog does not
                // clear isPaused, so the timer stays stopped until continue is tapped.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =(ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing counts as a pause too, and the countdown does not resume by itself when
                // the chooser closes.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice cue, GIF restart and flag reset all happen before the replacement
                // timer is created, so its first tick does not see a stale flag and cancel itself.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ptext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ptext);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                final long temporizador = timeRemaining;
                // This cancel is needed because both flags were just cleared. A previous timer
                // that had not ticked since the pause would otherwise keep running alongside the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts from the saved time. For example, a pause at 30000 ms left
                // restarts a 30000 ms timer whose ticks set progress near 30000 / 450 = 66 and
                // show 29.
                countDownTimer = new CountDownTimer(temporizador, 100) {
                    public void onTick(final long millisLeft) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisLeft / 1000));
                            int progress = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisLeft;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ptext = ejercicioName;
                            ttsManager.initQueue(ptext);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, stops the GIF and speaks the pause cue. timeRemaining keeps
                // the last ticked value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ptext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ptext);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and keeps its onFinish from also
                // opening MainActivity2 after this screen has moved on to MainActivity1. The
                // spoken cue is ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ptext = ejercicio0Name;
                    ttsManager.initQueue(ptext);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView sig = (ImageView) findViewById(R.id.right);

        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause with the same flags as the left icon. It speaks
                // ejercicioName and opens MainActivity2 as onFinish would, but plays no whistle
                // and calls finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ptext = ejercicioName;
                    ttsManager.initQueue(ptext);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever isPaused says. The
        // countdown itself is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the activity is no longer visible, including while another screen
        // opened from here is in front.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog, so the back key never closes
        // this screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        //Creando el banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Requests a banner with DEVICE_ID marked as a test device. The listener set after the
        // request has empty callbacks.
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
        // The null checks guard the banner calls, which follow the activity's resume and pause.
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
        // Cancels whichever timer was created last, so it stops calling back into this activity
        // once it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, and callers keep no reference
     * to the instance. Its close icon and continue button only dismiss it, and because
     * setCancelable(true) is set, outside taps and back dismiss it the same way.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Acciones para cuando se da click en el botón salir.
                    isCanceled = true;
                    // isCanceled stops the countdown on its next tick and blocks its onFinish, so
                    // this screen can finish and hand over to Clase6Nivel1Entreno11 without
                    // MainActivity2 opening as well.
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acciones para cuando se da click en el botón continuar.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
