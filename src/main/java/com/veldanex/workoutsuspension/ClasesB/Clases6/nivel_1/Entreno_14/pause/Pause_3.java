/*
 * A rest screen between workout exercises. It shows the next exercise's title and looping GIF and
 * counts down 55 seconds with a number and a progress bar. When the countdown ends it plays a
 * whistle and speaks the exercise name, if those preferences are on, and then opens MainActivity3.
 * The countdown callbacks and the buttons coordinate through three shared fields: isPaused,
 * isCanceled and timeRemaining. Every pause is cooperative: a button sets a flag, and the running
 * timer cancels itself on its next tick, leaving timeRemaining for Continue to restart from.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    //VALORES
    private int duration;
    /**
     * Every button that leaves the countdown or opens something else sets this. The timer's next
     * onTick then cancels the timer, and onFinish skips navigation. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen through back, next or the exit dialog. Like isPaused, it stops
     * the timer, and Continue is the only place that resets it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished that a tick recorded, and Continue restarts from this
     * value. It stays 0 until the first tick, so resuming before then starts a zero-length timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //BANNER
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog also pauses, so the countdown does not run out and
                // navigate away while the dialog is shown.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 dialogCerrarRutina = new DialogInfoClases6Nivel1Entreno14(Pause_3.this);
            }
        });

        // ejercicio0Name is spoken when going back. ejercicioName is the title, and it is spoken
        // on finish or next. The description reads the same string resource as the name.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejer11 = findViewById(R.id.ejer11);
        // ejer11 to ejer15 are set to GONE, so they take no layout space. The other exercise icons
        // keep their layout visibility.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes. If it can't be read, the IOException is
        // swallowed and the view stays empty while the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo and keeps only its alpha shape.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // These locals are snapshots of the fields, captured by the anonymous listener and passed
        // as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner    = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO PREPARATE
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);

        // Sets the rest length to 55 seconds. The progress formula below divides by this value.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it fills and drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // Iniciar cuenta atrás
        long totalMillis = duration * 1000L;

        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer stops itself here instead of being stopped from the buttons. The field
                // countDownTimer is still cancelled from Continue and onDestroy.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Update progress bar and timer text
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // The divisor is duration × 10 = 550, so 55000 ms gives 100, 27500 gives 50
                    // and 0 gives 0, a percentage of the full rest.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that ends after a pause or cancel must not start the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {;
                    String textExercise = ejercicioName;
                    ttsManager.initQueue(textExercise);
                }
                progressBar.setProgress(0);

                Intent next = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // finishAffinity clears every activity in this task below as well, so back from
                // MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //CERRAR ACTIVITY
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing pauses the countdown while the exit dialog is open. Only its exit button
                // actually leaves.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        //CONTINUAR
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only after a pause, because timeRemaining is up to date only once
                // the old timer has stopped ticking.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {;
                    String textExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textExercise);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar cuenta atrás con el tiempo restante
                long totalMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // Update progress bar and timer text
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // This matches the first timer's onFinish: whistle, voice, then
                        // MainActivity3 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textExercise = ejercicioName;
                            ttsManager.initQueue(textExercise);
                        }
                        progressBar.setProgress(0);

                        Intent next = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(next);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough. timeRemaining keeps the last tick's value for
                // Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {;
                    String textExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textExercise);
                }

            }
        });

        //ATRÁS
        final ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself and its onFinish never
                // navigates after this activity is finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {;
                    String textExercise = ejercicio0Name;
                    ttsManager.initQueue(textExercise);}

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead stops the countdown the same way as going back. It then opens
                // MainActivity3 directly, using finish instead of finishAffinity.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textExercise = ejercicioName;
                    ttsManager.initQueue(textExercise);
                }

                Intent next = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible, even if isPaused is true.
        // The countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It pauses and asks
        // through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * It builds and shows a transparent, untitled exit dialog as soon as it is constructed, and
     * the instance is only a holder for that work. As an inner class it writes the activity's
     * isCanceled flag.
     */
    private class  DialogCerrarRutina {

        private DialogCerrarRutina (Context contex){
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // user presses Continue on the screen.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finish so a timer whose cancel hasn't taken effect
                    // yet cannot fire onFinish and navigate.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }}

    //FUNCIÓN BANNER
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the bottom banner. The
        // listener's callbacks do nothing.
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
        // These null checks keep the banner calls from throwing if the AdView is not in the
        // layout.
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
        // The timer is cancelled here so its callbacks cannot touch views or start activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
