/*
 * Shows a 45-second rest countdown before the next exercise, with that exercise's name,
 * description, GIF asset and video id fixed in onCreate. Ticks update the seconds label, the
 * progress value and timeRemaining. Pausing sets shared flags that make the running timer cancel
 * itself on its next tick and keep onFinish from navigating. Continuing starts a fresh timer from
 * timeRemaining. An unpaused finish whistles and speaks the exercise name when the "pito" and
 * "voz" preferences allow, then opens MainActivity4; the arrow buttons jump to MainActivity3 or
 * MainActivity4 immediately.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress value, so it must not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, pause and arrow buttons and by back press, and
     * checked by every tick and by onFinish. Only the continue button resets it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit dialog. It halts the timer and blocks onFinish
     * just as isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It is the starting length of the timer built by
     * continue.
     */
    private long timeRemaining = 0;

    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9;

    /**
     * ejercicio0Name is spoken only by the left arrow. The rest describe the exercise in the
     * title, announced when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the info dialog opens lets the countdown halt on its next tick
                // while the dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_02);

        ejercicioName = getResources().getString(R.string.trx_01);
        // The description uses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Hides the ejer11 to ejer15 indicators; ejer4 is highlighted further down.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Loads the entire GIF asset as bytes. A failed open or read is swallowed, and the
            // screen continues without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon with colorRojo while keeping its outline, marking the ejer4 slot.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        LinearLayout info = findViewById(R.id.info);
        // Effectively final locals captured by the listener below.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise in the "titulo", "desc", "gif" and "video" extras. The
                // countdown is paused first so it cannot expire while the detail screen is open.
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Supplies the "pito" and "voz" switches, each treated as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, which becomes 45000 ms for the timer, ticking every 100 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before any initQueue call from a button or from onFinish.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // A set flag turns the tick into a self-cancel, leaving timeRemaining at the last
                // value written before the pause.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: 30500 ms shows 30, and progress is 30500 / 450 = 67. The
                    // value starts at 45000 / 450 = 100 and reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // No whistle, speech or navigation happens if the timer runs out while paused or
                // after leaving.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    // Speaks the name of the exercise about to begin.
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those under it in the task with the same
                // affinity. MainActivity4 is started first, with no transition.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons leave isPaused set, so the countdown
                // waits for the continue button.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then shares a plain-text store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView button1 = findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown is never doubled.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                // Clearing both flags first keeps the new timer's first tick from canceling it.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet ticked since the pause and
                    // would keep running beside the new one.
                    countDownTimer.cancel();
                }
                // CONTINUAR TEMPORIZADOR
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer, ending in MainActivity4 and
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer sees this flag on its next tick and stops. The GIF halts at once.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onFinish from also launching
                // MainActivity4 after this jump back. Only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the rest early and opens MainActivity4, speaking the same name onFinish
                // would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen returns to the foreground, paused or not.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the exit dialog and pauses instead of leaving.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the activity's resume and pause on to the banner when one exists.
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
        if (countDownTimer != null) {
            // Stops callbacks from reaching views or starting activities once the activity is
            // destroyed.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Only the constructor matters: it builds and shows the dialog, and the object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue merely dismiss the dialog, leaving the countdown paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Canceling stops the timer and blocks onFinish. The activity then finishes
                    // and opens Clase5Nivel3Entreno9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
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
}
