/*
 * Shows a timed rest screen before the next exercise: the screen shows its title, its looping GIF
 * from assets and a 60-second countdown with a progress bar. When the countdown ends, it
 * optionally whistles and speaks the title, then opens MainActivity9 and closes the stacked
 * activities. The isPaused and isCanceled flags are shared by every button handler and both timer
 * instances. onTick cancels the running timer once either flag is set, and timeRemaining keeps the
 * last remaining time, so the continue button can start a replacement timer from that point. The
 * left, right and close-dialog exits set isCanceled so that a finish callback after leaving does
 * not navigate.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {


    /**
     * Holds the default preferences, read for the "pito" (whistle) and "voz" (voice) switches,
     * both treated as on when absent.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the first timer's length and is the divisor base for
     * the progress value in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * When true, the next onTick cancels the running timer and onFinish skips navigation; only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set by the navigation exits so a late tick or finish does nothing; unlike isPaused, only the
     * continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Spoken when the user steps back to the previous screen, while ejercicioName is spoken when
     * moving forward or when the rest ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Last millisUntilFinished seen while running; it starts at 0, so pausing before the first
     * tick and then continuing starts a zero-length timer.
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
            public void onClick(View view) {
                // Stops the GIF and marks the screen paused before the info dialog opens, so the
                // countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno5(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif"; // nombre gif
        ejercicioVideo = "s-ImSgX1Fl4"; // codigo del video youtube

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // LLAMAMOS AL GIF E INICIAMOS
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset is missing or unreadable, the empty catch leaves the view without frames
        // and the rest of setup still runs.
        try {
            // Especificar el nombre del gif en "" ******
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints the icon's opaque pixels in the red colour, keeping only its shape.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // DESCRIPCION DE EJERCICIO Y FOTO

        ImageView imageFoto = findViewById(R.id.image);
        imageFoto.setImageResource(R.drawable.clases_b_06);  // nombre imagen

        // Copies into effectively final locals so the anonymous click listener below can capture
        // them.
        String title =ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video =ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then hands the title, description, GIF asset name and video code
                // to the detail screen under the keys it reads.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);// Añade los datos que deseas enviar a la segunda Activity
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // TIEMPO DE PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "60", giving a 60-second rest: 60 × 1000 = 60000 ms for the timer,
        // ticking every 100 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its filled part runs from the opposite edge.
        progressBar.setRotation(180.0F);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper is initialised once here; later handlers queue phrases on this same
        // instance.
        ttsManager.init(this);

        mCountDownTimer =
                new CountDownTimer(duration * 1000 , 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds: 59999 ms shows 59, and 999 ms
                            // shows 0.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Divides by duration × 10 = 600 to get a 0–100 scale: 60000 ms gives
                            // 100, 30000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // This guard keeps a paused or exited screen from whistling, speaking or
                        // opening the next activity when its timer ends.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) {  // SONIDO
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {   // VOZ
                            String speakWords = ejercicioName; // ejercicioName LO LEE EN VOZ ALTA EL TITULO DEL EJERCICIO
                            ttsManager.initQueue(speakWords);
                        }

                        progressBar.setProgress(0);

                        //Intent da paso a la siguiente activity :
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class); //SIGUIENTE ACTIVITY
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity finishes this activity and the ones below it in the same
                        // task, so back from the next screen does not return to this rest.
                        finishAffinity(); //  cierra las actividades

                    }
                };
        mCountDownTimer.start();


        // CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only for its effect: its constructor shows it, and the
                // reference is not used again.
                DialogCerrarRutina dialogo = new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the rest, then opens the system chooser to send a plain-text link to the
                // app's store page.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot stack timers while one is
                // running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {   // VOZ
                    String speakWords = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWords);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Inicia un nuevo CountDownTimer con el tiempo restante
                if (mCountDownTimer != null) {
                    // The old timer is cancelled before replacement so that two timers cannot both
                    // drive the display.
                    mCountDownTimer.cancel();
                }
                mCountDownTimer =
                        new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText("" + millisUntilFinished / 1000);
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }
                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                // Same finish sequence as the first timer: an optional whistle,
                                // optional speech of the title, then the move to MainActivity9.
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {   // VOZ
                                    String speakWords = ejercicioName;
                                    ttsManager.initQueue(speakWords);
                                }

                                progressBar.setProgress(0);
                                //Intent da paso a la siguiente activity :
                                Intent intent = new Intent(Pause_9.this, MainActivity9.class); //SIGUIENTE ACTIVITY
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity(); //  cierra las actividades
                            }
                        };
                mCountDownTimer.start();
            }
        });




        ImageView bpausa = findViewById(R.id.pausa);
        bpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the countdown itself stops when the next onTick sees
                // it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {   // VOZ
                    String speakWords = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWords);
                }
            }
        });

        // ATRAS
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving stops this timer on its next tick and blocks
                // its finish callback from also launching MainActivity9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {   // VOZ
                    String speakWords = ejercicio0Name;
                    ttsManager.initQueue(speakWords);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class); //ACTIVITY ANTERIOR
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is removed when
                // stepping back to MainActivity8.
                finish(); // this kills the current activity and doesn't return when you press the back key
            }
        });


        // ADELANTE
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: it halts this timer and moves straight to
                // MainActivity9, announcing the exercise title if voice is enabled.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {   // VOZ
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class); // SIGUIENTE ACTIVITY
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // this kills the current activity and doesn't return when you press the back key
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, without checking
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it pauses the rest and asks
        // through the close dialog instead.
        DialogCerrarRutina dialogo = new Pause_9.DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the close-routine dialog from its constructor; while it is open the rest
     * stays paused, since callers set isPaused.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context ctx) {

            final Dialog dialog = new Dialog(ctx);

            // The title bar must be removed before setContentView, and the transparent window
            // background lets the layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss, leaving the rest paused
            // until the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TERMINAR ACTIVITY Y PANTALLA VOLVER A CLASES -----------------

                    isCanceled = true; // Detiene el temporizador

                    //Intent da paso a la siguiente activity :
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase6Nivel1Entreno5 screen; it is started from the
                    // application context after finish() has been called.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // CONTINUAR CLASES
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        /* ad */
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request registers DEVICE_ID as a test device, and the banner loads once when the
        // activity is created.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad close and load events cause no action.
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
        // Forwards activity resume and pause to the banner, as the AdView lifecycle methods
        // require.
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
        // Cancels whichever timer is current, either the first one or the one made by continue,
        // before the banner is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
