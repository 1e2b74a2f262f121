/*
 * Loads the z49 exercise's name, description, GIF and video. It runs the same 40-second,
 * flag-driven countdown as Pause_5, with the same pause, continue and skip buttons. When the
 * countdown ends or the user skips forward, it opens MainActivity6. Going back opens MainActivity5
 * and speaks z43, the exercise that Pause_5 leads into, so the two screens chain in order. The
 * first timer is started inside its assignment to countDownTimer. Continue cancels whatever timer
 * that field holds and starts a new one from timeRemaining. Exiting through DialogCerrarRutina
 * returns to Clase6Nivel1Entreno19.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise opened by MainActivity6. It runs a 40-second countdown,
 * then moves on to that exercise. Pause, continue, skip back and skip forward are driven by the
 * isPaused and isCanceled flags, which every running timer checks on each tick.
 */
public class Pause_6 extends AppCompatActivity {

    //************************************* ANUNCIOS **************************************** //
    private AdView mBottomBanner;
    /**
     * Handed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //**************************************************************************************** //

    //***************************** VARIABLES DE GIF + TIEMPO + SONIDO ************************** //
    private SharedPreferences sharedPref;
    /**
     * Given the z49 GIF bytes in onCreate. It is started and stopped by onStart, onStop and every
     * pause or continue action.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Seconds of rest. Progress math divides by duration * 10, so each progress point is 400 ms.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Checked by every tick and finish of whichever timer is running. Continue is the only code
     * that resets it to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the dialog's exit so that no later tick or finish acts on this
     * screen. Continue also clears it.
     */
    private boolean isCanceled = false;
    /**
     * The last remaining time a live tick stored. It is 0 until the first unpaused tick, and
     * Continue uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;

    //******************************************************************************************** //

    //********************************************* VARIABLES ********************************************** //
    String ejercicio0Name;
    /**
     * Spoken when the countdown ends and when skipping forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Sent unchanged to the detail screen as the "video" extra.
     */
    String ejercicioVideo;
    //******************************************************************************************************* //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // BOTON INFO + FUNCIÓN
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before the info dialog is built. Only the on-screen
        // Continue button starts the countdown again.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(Pause_6.this);
            }
        });

        // z43 is Pause_5's exercise. The left button speaks it while returning to MainActivity5.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the file cannot be opened, the empty catch
            // leaves the view without bytes and setup goes on.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Highlights the ejer6 slot, where Pause_5 highlights ejer5.
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so that the anonymous detail listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. Returning does not resume the count,
                // though onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //******************************* ANUNCIOS *************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //******************************************************************************

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "pito" and "voz" flags. Every read passes true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // time and duration both end up as 40. The timer length is built from time, and the
        // progress math uses duration.
        int time = Integer.parseInt("40");
        duration = time;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees and set from the remaining time, so it drains from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // Must be initialized before any initQueue call. Those calls come only from clicks or from
        // onFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, with a tick every 100 ms.
        long millisInFuture = time * 1000;
        long countDownInterval = 100;
        // countDownTimer receives the result of start(). Continue and onDestroy cancel whatever
        // this field holds.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The label truncates, so 7900 ms shows "7". The progress below gives 7900 /
                    // 400 = 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Cambiar Progreso Circular
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //Pausar
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer outright instead of skipping one tick, so resuming always
                    // needs a new timer.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A countdown that ends while paused or after the user has left does nothing.
                if (isPaused || isCanceled) return;
                // The whistle plays only if "pito" is true or missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                //Resetea barra de progreso
                progressBar.setProgress(0);

                //Nueva activity para el proximo ejercicio
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task. The skip buttons call plain
                // finish() instead.
                finishAffinity();
            }

        }.start();


        //*************************************************************************************************************
        //                                        BUTTONS
        //*************************************************************************************************************

        // BOTON CERRAR + FUNCION
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. The dialog's close and continue buttons only dismiss
        // it, so the count stays stopped until the on-screen Continue button is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then shares the store link as plain text through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //BOTON CONTINUAR + FUNCION
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused countdown can be resumed. A tap while it is running returns here,
                // so no second timer starts.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // This local shadows the field ejercicioName only inside this block. The
                    // onFinish below still speaks the field's exercise name.
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, so a resume after a skip or exit flag would also count
                // again.
                isCanceled = false;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancels the previous timer in case it is still scheduled and has not yet
                    // seen the flag on a tick.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. For example, paused at 7900 ms, the new timer runs
                // for 7900 ms and progress resumes at 19, not 100, because duration is still 40.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Cambiar Progreso Circular
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Pausar
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Same rule as the first timer: seeing either flag ends this timer.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A replacement timer that ends while paused also neither sounds nor
                        // navigates.
                        if (isPaused || isCanceled) return;

                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Speaks the field's exercise name, the one MainActivity6 is opened for.
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                                ttsManager.initQueue(name);
                        }


                        //Resetea barra de progreso
                        progressBar.setProgress(0);

                        //Nueva activity para el proximo ejercicio
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: opens MainActivity6 and closes the task's
                        // activities.
                        finishAffinity();
                    }

                }.start();
            }
        });

//BOTON PAUSA + FUNCION
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets flags. The running timer cancels itself on its next tick, within about
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

//BOTON IR ATRAS + FUNCION
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well makes the running timer stop on its next tick.
                // Without it, the timer's onFinish could still open MainActivity6 after leaving
                // this screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The same name Pause_5 speaks when it opens MainActivity5.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes only this screen, unlike the countdown's finishAffinity.
                finish();
            }
        });

//BOTON IR AL SIGUIENTE + FUNCION
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skip forward: pauses so the timer's next tick cancels it.
                isPaused = true;
                // Cancels the countdown so its onFinish does not open MainActivity6 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Opens the next exercise at once, without waiting for the countdown.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //*************************************************************************************************************
    //                                          DIALOGOS
    //*************************************************************************************************************

    // DIÁLOGO PARA CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog. Callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it, which leaves
            // the countdown paused just as close and continue do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so a pending finish cannot open MainActivity6
                    // after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this screen, then starts the plan screen, still using this activity
                    // to launch it.
                    Pause_6.this.finish();
                    startActivity(new Intent(Pause_6.this.getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown immediately from the constructor.
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back cannot leave directly. It opens the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //*************************************************************************************
    //                                ANUNCIOS * BANNER
    //*************************************************************************************

    private void setUpBottomBanner() {
        // Requests from the listed test device receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and its callbacks are empty, so load results change
        // nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}

        });
    }

    //***************************************************************************
    //               ACTIVAR / PAUSAR LOS ANUNCIOS DE BANNER
    //***************************************************************************

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner with the activity, and onPause pauses it.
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
        // Cancels the live timer on teardown. Earlier timers were already canceled by Continue
        // before being replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
