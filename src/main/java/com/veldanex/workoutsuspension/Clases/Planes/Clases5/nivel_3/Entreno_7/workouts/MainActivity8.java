/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF read from assets, counts
 * down 45 seconds on a progress bar and a text timer, and then opens Pause_9. The flags isPaused
 * and isCanceled are shared by every click handler and by the countdown callbacks. Handlers only
 * set the flags, and the running timer cancels itself on its next tick once either is set.
 * Resuming builds a new timer from timeRemaining, which each tick keeps current. The arrows jump
 * to Pause_8 or Pause_9, and spoken prompts play only while the "voz" preference is on, which it
 * is by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance owns its own countdown and closes itself with finish() when it hands over to a
 * pause screen.
 */
public class MainActivity8 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Set once in onCreate; the first four are sent to the detail screen, and the name and the
     * next name are appended to spoken prompts.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13,ejer14,ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it is also the divisor that turns remaining milliseconds
     * into a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and the arrows; only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so that a pending onFinish does not open Pause_9 a
     * second time.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Written on every unpaused tick and read by the continue handler; after a pause it holds the
     * value from the last tick before the flag was seen.
     */
    private long timeRemaining = 0; // Variable para guardar el tiempo restante del temporizador

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**** BUTTON INFO ****/

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the timer and GIF without any spoken prompt; the dialog does not resume anything,
        // so the user must press continue afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno7(MainActivity8.this);
            }
        });

        /**** NAME Y DESC EJERCICIO ****/

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z75);

        /**** DRAWABLES EJERCICIOS ****/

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

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream=getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final local copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /**** BOTONES TOOL VACIO ****/

        ImageView toolEjer8 = findViewById(R.id.ejer8);
        toolEjer8.setImageResource(R.drawable.ic_tool_8);

        /**** INFORMACION EJERCICIO ****/

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses this one; onStart restarts the GIF on return,
                // but the countdown stays stopped until continue is pressed.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /**** SHARED PREFERENCED ****/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**** DURACION EJERCICIO ****/

        duration = Integer.parseInt("45");

        /**** BANNER ****/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up first, because setUpBottomBanner uses the field.
        setUpBottomBanner();

        /**** CONTINUAR ****/

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer next to the
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador desde el tiempo restante guardado
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 100 ms
                // The old timer is cancelled first; otherwise it could keep ticking and write
                // timeRemaining alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that sees either flag stops this timer; that is how pausing takes
                        // effect, within about one 100 ms interval.
                        if (!isPaused && !isCanceled) {

                            long secondsUntilFinished = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsUntilFinished));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 449 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked again here so a timer that reaches its end after a pause or exit
                        // does not advance the routine.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The preference defaults to true, so the prompt is spoken unless the user has
                // turned "voz" off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /**** PAUSA ****/

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the prompt is queued; the timer is not cancelled here but
                // stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer stops on its next tick and its
                // onFinish returns without opening Pause_9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String anterior = ejercicioName;
                    ttsManager.initQueue(text + anterior);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                MainActivity8.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same exit path as the left arrow, but it announces and opens the following pause
                // screen, the same one the countdown reaches on its own.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(text + siguiente);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                MainActivity8.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /**** BOTON CERRAR RUTINA ****/

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows first and the pause follows; closing or continuing from the
                // dialog leaves the exercise paused.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**** BOTON DE COMPARTIR RUTINA ****/

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /**** TEMPORIZADOR PROGRESSBAR ****/

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end, so it appears to drain
        // as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before any prompt can be queued, because click handlers only run after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /**** RUN PROGRESSBAR ****/

        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 100 ms
        // textView and progressBar are assigned above because onTick writes to them; 45 seconds
        // times 1000 gives 45000 ms, counted down in 100 ms steps.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    long secondsUntilFinished = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsUntilFinished));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante del temporizador
                    timeRemaining = millisUntilFinished;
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
    }
    /**** ACTIVAR GIF CUANDO APARECE EN LA PANTALLA ****/

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    /**** DETENER GIF CUANDO ESTA EN SEGUNDO PLANO ****/

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**** APARECE DIALOG BOX SI SE PRESIONA EL BOTON ATRAS ****/

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**** ACCIONES PROGRESS BAR ****/

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle follows "pito", which defaults to true, separately from the "voz" setting
        // for speech.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(text + siguiente);
        }
        // The natural end of the countdown leads to the same pause screen as the right arrow.
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        MainActivity8.this.overridePendingTransition(0, 0);
        finish();
    }

    /**** ANIADIR BANNER INFERIOR ****/

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded into the
        // banner.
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
        // The null checks cover the banner field not having been assigned yet; pause and resume
        // are forwarded so the ad view follows this activity's lifecycle.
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
        // Cancelling here stops a timer that is still running from firing callbacks after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the exit dialog entirely in its constructor; callers discard the object,
     * and the buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed with back or an outside touch, which
            // leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape from the custom layout show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton2 = dialog.findViewById(R.id.buttonSalir);
            Button dialogButton3 = dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true.
                    dialog.dismiss();
                }
            });

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the still-pending timer from advancing, and finishAffinity
                    // closes this activity together with the ones below it in the task before the
                    // entry screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
                }
            });

            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite its label, this only dismisses; the timer resumes only through the
                    // continue control on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
