/*
 * Runs one timed rest screen in a workout sequence. It shows a looping exercise gif, a countdown
 * text and a progress bar, and spoken or whistle cues. onCreate loads the exercise data, wires the
 * buttons and starts a 45-second countdown. The isPaused and isCanceled flags are shared by every
 * handler and by the timer callbacks. A tick that sees either flag cancels its own timer, and
 * Continue restarts it from timeRemaining. When the countdown finishes, or the user presses an
 * arrow, the screen hands off to the next or previous workout activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    /**
     * Filled once in onCreate. ejercicioName serves as title, detail text and spoken cue, while
     * ejercicio0Name is spoken only when moving back.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner so that device gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause and back actions and cleared only by Continue;
     * the running timer stops at its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit choice in the close dialog so a pending finish cannot
     * also launch the next screen; cleared again by Continue.
     */
    private boolean isCanceled =false;
    /**
     * Holds the value from the last accepted tick and is the starting length of the timer Continue
     * creates; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog is built, so
                // the rest does not run out behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno15 mDialogInfoClases6Nivel3Entreno15 = new DialogInfoClases6Nivel3Entreno15(Pause_13.this);
            }
        });


        // The first value is spoken when going back with the left arrow; the second names the
        // upcoming exercise for the title, the finish cue and the right arrow.
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);

        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";

        // Título del ejercicio
        TextView textoTitulo = (TextView) findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        // Carga la imagen gif desde assets
        // Reproduce el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, which leaves the gif view empty but lets the rest of
        // the screen set up normally.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icono = findViewById(R.id.ejer13);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // Colorear icono imagen
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageBottom = findViewById(R.id.image);
        imageBottom.setImageResource(R.drawable.clases_b_06);


        /******************************************
         Al darle al botón de información se abre la pantalla de detalle
         con el nombre del ejercicio, etc
         ************************************************/

        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        // Opens the detail screen with the name, text, gif file and video id captured as finals
        // above, pausing first so the timer stops while it is shown.
        LinearLayout btnInformation = findViewById(R.id.info);
        btnInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before this call because setUpBottomBanner loads the
        // ad into it.
        setUpBottomBanner();




        //Coloca título pausa
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Read later for the "pito" and "voz" switches, both of which default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "45";

        // The rest length in seconds; the same value scales both the timer length and the progress
        // bar.
        duration = Integer.parseInt(dur);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down so it visually drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the countdown starts because onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        final int durat = duration;
        // For 45 seconds this is 45000 ms, ticking every 100 ms.
        long millisInFuture = durat * 1000;
        long countDownInterval = 100;


        // Clears any existing timer so only one countdown drives the shared text, bar and
        // timeRemaining.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {

                // Pause and cancel only raise flags; the timer itself is stopped here on its next
                // tick, and that tick does not overwrite the display or timeRemaining.
                if (isPaused || isCanceled) {
                    //cancelar
                    cancel();
                } else {

                    // Integer division truncates, so 44999 ms left shows "44".
                    String time = String.valueOf(millisUntilFinished / 1000);

                    textView.setText(time);

                    // Divides by durat times 10 to map the remaining milliseconds onto 0 to 100:
                    // 45000 / 450 = 100, and 22500 / 450 = 50.
                    int progress = (int) (millisUntilFinished / (durat * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // A timer that finishes after a pause or cancel must not cue or open the next
                // screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Opens the next exercise with no transition animation; finishAffinity then closes
                // this activity and the ones below it in the task.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        // Cerrar ejercicio
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue only acts after a pause, so pressing it while the timer runs cannot
                // start a second countdown.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built like the first timer and still scaled by durat, so the bar resumes at the
                // same level; for example 30000 ms left resumes at 30000 / 450 = 66.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            //cancelar
                            cancel();
                        } else {

                            String time = String.valueOf(millisUntilFinished / 1000);

                            textView.setText(time);

                            int progress = (int) (millisUntilFinished / (durat * 10));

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

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

        // Pause
        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Stopping the gif and raising the flag is enough; the countdown ends itself on
                // its next tick, and timeRemaining keeps the value needed to resume.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);

                }


            }

        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the running timer stops and its finish cannot also open
                // the next screen.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                // Goes back to the previous workout screen; unlike onFinish, only this activity is
                // finished.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the remaining rest and goes straight to the next exercise, speaking its name first
        // when voice is on.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;

                    ttsManager.initQueue(text);

                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the activity becomes visible again, for example on returning
        // from the detail or share screens.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is hidden; the countdown is governed by isPaused instead.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog, whose exit
        // button is the only path out from here.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds one request with the test device marked and loads it into the banner; both
        // listener callbacks are empty.
        final AdRequest bottomBannerRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Bottom banner ad is loaded
            }

            @Override
            public void onAdClosed() {
                // Bottom banner ad is closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard lifecycle calls that could arrive before onCreate has found the
        // banner.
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
        // Stops any live countdown so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor, which builds, wires and shows the dialog; callers
         * keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back or an outside tap dismisses it like the close and continue buttons;
                // isPaused stays true either way, so the countdown stays stopped until Continue is
                // pressed.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


                ImageView btn_cerrar = dialog.findViewById(R.id.buttonCerrar);
                Button btn_salir = dialog.findViewById(R.id.buttonSalir);
                Button btn_continuar = dialog.findViewById(R.id.buttonContinuar);


                btn_cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                btn_salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Raising isCanceled before finishing keeps any pending timer finish from
                        // opening the next exercise; the routine screen is then opened in place of
                        // this one.
                        isCanceled =true;
                        dialog.dismiss();
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));

                    }
                });

                btn_continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only closes the dialog; resuming the countdown still needs the Continue
                        // button.
                        dialog.dismiss();
                    }
                });


                dialog.show();


            }
        }
    }
}
