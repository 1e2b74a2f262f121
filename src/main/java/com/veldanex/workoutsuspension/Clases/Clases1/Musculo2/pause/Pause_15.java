/*
 * Shows a 40-second rest screen before the next exercise, with that exercise's looping GIF, a
 * countdown number and a progress bar, and opens MainActivity15 when the countdown runs out. The
 * countdown is a CountDownTimer that shares the isPaused, isCanceled, timeRemaining and
 * timerGeneration fields with the click handlers: pause, info, share, close and the arrow buttons
 * only set flags, and the running timer cancels itself when it sees them. The continue button
 * starts a new timer from timeRemaining and bumps timerGeneration so that any older timer stops
 * acting. The close button and the back key open a confirmation dialog, and a bottom banner ad is
 * resumed, paused and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * ejercicioName is shown as the title, spoken when moving on and sent to the detail screen;
     * ejercicio0Name is spoken only when going back to the previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the timer stop and is cleared only by the continue button; isCanceled is set
     * when leaving, so a finishing timer never opens the next screen after the user has already
     * navigated away.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time recorded by a running tick, in milliseconds. It stays 0 until the first
     * tick, and it is the starting value for the timer the continue button builds.
     */
    private long timeRemaining = 0;
    /**
     * Each timer copies this value when it is created and acts only while the two still match, so
     * bumping it disowns every older timer.
     */
    private int timerGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// ORIENTACION , MODO VERTICAL (1) / HORIZONTAL(0)
        setRequestedOrientation(1);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z18);
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen is still set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer15 =  findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour.
        int colorIcons = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer15.setColorFilter(colorIcons, PorterDuff.Mode.SRC_IN);

//IMAGEN MUSCULO
        ImageView img =(ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_01);

//INFO DETALLES DEL EJERCICIO
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses before opening the detail screen so the countdown stops; coming back does not
        // resume it, only the continue button does.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //INTENT DETALLES DEL EJERCICIO
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

//ANUNCIO GOOGLE ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
//ANUNCIO GOOGLE ADMOB

//TITULO DE LA RUTINA
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

//ACCEDER A LA CONFIGURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
//PROGRESS BAR
        String durac = "40";
        // Rest length in seconds; every time and progress value below is derived from it.
        duration = Integer.parseInt(durac);

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn so it is drawn flipped.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

//SINTETIZADOR DE VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

//COUNTDOWNTIMER TIEMPO MILESEGUNDOS
        long miliseg = duration * 1000;

//INFO CLASES
                ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
                // The dialog is built in its constructor, so creating the object is enough to show
                // it; the countdown stays paused until the continue button is used.
                buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Crear dialogo de informacion de la clase
                        DialogInfoClasesM2NoEquip dialogInfoClases = new DialogInfoClasesM2NoEquip(Pause_15.this);
                    }
                });

                // First timer, ticking every 100 ms; it copies timerGeneration while it is still
                // 0, and continue later raises it.
                countDownTimer = new CountDownTimer(miliseg, 100) {
                    private final int generation = timerGeneration;

                    public void onTick(long millisUntilFinished) {
                        // Every handler that pauses or leaves only sets the flags, and the timer
                        // stops itself on the next tick, within about 100 ms. It does not update
                        // timeRemaining on that tick, so the last value seen while running is kept
                        // for resuming.
                        if (!isPaused && !isCanceled && generation == timerGeneration) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Dividing by duration*10 turns milliseconds into a 0–100 value:
                            // 40,000 ms gives 100, 20,000 gives 50, and anything below 400 gives
                            // 0. The text shows whole seconds left, so 39,999 ms reads 39.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A paused, cancelled or outdated timer ends here without sound or
                        // navigation.
                        if (isPaused || isCanceled) return;
                        if (generation != timerGeneration) {
                            return;
                        }
                        // Both the whistle and the voice are on by default when the preference has
                        // never been saved.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer15text = ejercicioName;
                            ttsManager.initQueue(ejer15text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Closes this activity and the ones below it in the task, leaving
                        // MainActivity15 as the screen the user continues from.
                        finishAffinity();
                    }
                }.start();

        //EVENTOS CLICK
        ImageView buttonClose = findViewById(R.id.buttonClose);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       // The dialog shows at once; the flag stops the timer while it is open.
                       DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });
 //EVENTOS CLICK
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; pausing first keeps the countdown
                // from finishing while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

 //EVENTOS CLICK
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume by voice if enabled, then clears both flags before a new
                // timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador con el tiempo restante
                long timeRemainingMillis = timeRemaining;
                // The bump must come before the new timer copies the value, so the new timer holds
                // the newest generation and any older timer still ticking cancels itself on its
                // next tick.
                timerGeneration++;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time: paused at 25,300 ms, the new timer runs 25,300 ms
                // and the bar picks up at 25,300/400 = 63. The display and progress math match the
                // first timer because duration is unchanged.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    private final int generation = timerGeneration;

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled && generation == timerGeneration) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same ending as the first timer: whistle and spoken exercise name when
                        // enabled, then the next exercise screen.
                        if (isPaused || isCanceled) return;
                        if (generation != timerGeneration) {
                            return;
                        }
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer15text = ejercicioName;
                            ttsManager.initQueue(ejer15text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//EVENTOS CLICK
        ImageView pausa = findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only sets the flag; the running timer sees it within one tick and
                        // cancels itself, keeping timeRemaining for the continue button.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sn_pause);
                        }
                    }
                });
 //VOLVER AL EJERCICIO ANTERIOR

                ImageView left = findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting both flags makes the current timer cancel itself and keeps its
                        // onFinish from opening MainActivity15 after the user has gone back.
                        isPaused = true;
                        isCanceled = true;
                      if (sharedPref.getBoolean("voz", true)) {
                            String ejer0 = ejercicio0Name;
                            ttsManager.initQueue(ejer0);
                        }
                        Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Unlike the timer's ending, which uses finishAffinity, only this activity
                        // is finished here.
                        finish();
                    }
                });

  //SALTAR AL SIGUIENTE EJERCICIO

                ImageView right = findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips the rest of the pause; the flags stop the timer before the next
                        // exercise screen opens.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer15text = ejercicioName;
                            ttsManager.initQueue(ejer15text);
                        }
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the timer flags are left as they are.
        gifImageView.stopAnimation();
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; callers set isPaused themselves so the
         * countdown is already stopped while it is open.
         */
        private DialogCerrarRutina(Context context) {

// custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just like the close and
            // continue buttons, which leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest as cancelled so no timer can open the next exercise, then
                    // leaves this activity for Clase1ActivityMusculo1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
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

@Override
public void onBackPressed() {
    // Back opens the same confirmation dialog as the close button instead of leaving straight
    // away.
    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
    gifImageView.stopAnimation();
    isPaused = true;
}

//ANUNCIO GOOGLE ADMOB
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
//ANUNCIO GOOGLE ADMOB
    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so the null checks cover lifecycle calls made
        // before it is set.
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
        // Cancelling here stops any running timer from calling back into an activity that has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
