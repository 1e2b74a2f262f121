/*
 * Counts down 20 seconds before one exercise of a level-3 routine, showing its title, a GIF from
 * the assets and a red marker. When the timer's onFinish runs, it whistles, speaks the name and
 * opens MainActivity7, clearing the task. Handlers and timer callbacks coordinate through
 * isPaused, isCanceled and timeRemaining: a raised flag makes the live timer cancel itself on its
 * next tick, and continue rebuilds a timer from the milliseconds last saved. The arrows go to
 * MainActivity6 or MainActivity7 at once, while back and close open a dialog whose exit leads to
 * Clase3ActivityNivel_3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.DialogInfoClases3Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen shown before the exercise that MainActivity7 opens; when the timer runs out it
 * moves on to that screen by itself.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only by the left arrow on its way to MainActivity6. ejercicioName
     * serves as the title, the final spoken cue and a detail extra. ejercicioGif names the asset
     * read below and travels in the detail intent together with ejercicioVideo.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Initialised in onCreate before the timer and the listeners exist, so every speech call
     * afterwards finds it ready.
     */
    private TTSManager ttsManager = null;

    /**
     * Raised by every button that interrupts the count and by back, and lowered only by continue.
     * While it is raised, the next tick cancels the timer and onFinish exits early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only by the arrows and the dialog's exit button; it has the same effect on the timer
     * as isPaused and is also reset by continue.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last unpaused tick, and stays at 0 until one runs;
     * continue builds its timer from it.
     */
    private long timeRemaining = 0;

    //BANNER_______________________________________________________________________________________
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Null-checked in each lifecycle method before the banner's pause, resume or destroy is
     * called.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //CUADRO DE DIALOGO CON LA INFORMACION DE LA RUTINA
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the count first, so it stays stopped behind the dialog
                // until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3Nivel3 cuadroDialogo = new DialogInfoClases3Nivel3(Pause_7.this);
            }
        });

        // Previous exercise trx_04 is kept only for the left arrow's spoken cue, and trx_05 names
        // this screen.
        this.ejercicio0Name = getResources().getString(R.string.trx_04);
        this.ejercicioName = getResources().getString(R.string.trx_05);
        this.ejercicioDesc = getResources().getString(R.string.trx_05);

        this.ejercicioGif = "trx_05.gif";
        this.ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into a byte array. An IOException is swallowed, so no
            // bytes reach the view and onCreate goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //MARCA EL ICONO DEL EJERCICIO ACTUAL_________________________________________________________

        ImageView ejer7 = findViewById(R.id.ejer7);
        // Marker seven takes the exercise icon, and SRC_IN keeps the icon's outline while painting
        // it red.
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies that the detail listener's anonymous class captures into its extras.
        final String titulo2 = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen is opened paused, and nothing clears the flag on return, so
                // continue must be tapped to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Markers 9 through 15 are removed from the layout for this routine.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // "pito" gates the whistle and "voz" gates every spoken cue, and both are read with true
        // as the default.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CONTADOR
        this.duration = Integer.parseInt("20");
        this.progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling value empty it toward the other end.
        this.progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);
        // With duration 20, the first timer receives 20000 ms and an interval argument of 100.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive while a flag is up call cancel() and skip the timeRemaining
                // update, keeping the last unpaused value for continue.
                if (!isPaused && !isCanceled) {
                    // Se, continue o timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The bar value is millis / (20 * 10), that is millis / 200. For example,
                    // 12000 ms gives 60 and 199 ms gives 0, while the text shows whole seconds, so
                    // 7999 ms reads 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A flag raised after the final tick still blocks the cues and the navigation
                // below.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    // Speaks the name of the exercise about to start, queued through the TTS
                    // helper.
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                //SIGUIENTE ACTIVITY
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                // Opens the exercise without a transition. finishAffinity then also closes the
                // activities below this one in the task that share its affinity, so back from
                // MainActivity7 does not reach this countdown.
                startActivity(intent);
                //QUITA LA ANIMACIÓN DE TRANSICIÓN
                Pause_7.this.overridePendingTransition(0, 0);
                //CIERRA EL ACTIVITY ACTUAL
                finishAffinity();
            }
        }.start();

        //BOTONES_____________________________________________________________________________________

        ImageView cerrar = findViewById(R.id.buttonClose);
        // Constructing the dialog shows it, and the GIF and count are then stopped behind it.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CERRAR RUTINA
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share stops the count and offers a fixed plain-text message through the chooser; the
        // count stays paused after returning.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so it never starts a second timer next to a running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                // Both flags must be down before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                // For example, if the pause came at 12000 ms, the new timer is given 12000 ms, and
                // the bar resumes at 12000 / 200 = 60.
                long millisInFuture = timeRemaining;
                // Stops the old instance before the field is overwritten, since with the flags
                // cleared it would otherwise run and finish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, ending in MainActivity7.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Se, continue o timer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        //SIGUIENTE ACTIVITY
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        //QUITA LA ANIMACIÓN DE TRANSICIÓN
                        Pause_7.this.overridePendingTransition(0, 0);
                        //CIERRA EL ACTIVITY EXERCISE
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Pause raises the flag, stops the GIF and speaks the pause cue; cancelling happens on the
        // timer's next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        //FLECHA IZQ
        ImageView left = findViewById(R.id.left);
        // Raises both flags to stop the timer for good, speaks the previous exercise's name and
        // goes to MainActivity6.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                // The arrows call finish(), which closes only this screen, unlike the timer's
                // finishAffinity.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                //QUITA LA ANIMACIÓN DE TRANSICIÓN
                Pause_7.this.overridePendingTransition(0, 0);
                //CIERRA EL ACTIVITY ACTUAL
                finish();
            }
        });

        //FLECHA DER
        ImageView right = findViewById(R.id.right);
        // Ends the countdown early: it stops the timer through the flags, speaks this exercise's
        // name and opens MainActivity7 directly.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                //QUITA LA ANIMACIÓN DE TRANSICIÓN
                Pause_7.this.overridePendingTransition(0, 0);
                //CIERRA EL ACTIVITY ACTUAL
                finish();
            }
        });
    }

    /**
     * Starts the GIF whenever the screen becomes visible, paused or not, and onStop stops it
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back is fully replaced: it opens the exit dialog and pauses instead of calling super.
     */
    @Override
    public void onBackPressed() {
        //CERRAR RUTINA
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The constructor builds and shows the exit dialog. Only the exit button raises isCanceled and
     * navigates; close and continue just dismiss it, leaving the count paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses it without touching either flag.
            dialog.setCancelable(true);
            // A transparent window lets the custom layout appear without the default dialog
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raising isCanceled means the paused timer can no longer reach its
                    // navigation; the screen is then finished and Clase3ActivityNivel_3 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //BANNER_______________________________________________________________________________________

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device before it is loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad events have no effect here.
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

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Only the banner is paused; the countdown keeps running while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer currently held, whether the original or the one built by continue, and
     * then destroys the banner.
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
