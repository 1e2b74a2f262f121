/*
 * Counts down ten seconds while showing an exercise title, its animated GIF read from assets, a
 * text timer and a draining progress bar. When the countdown ends, it can play a whistle and speak
 * the exercise name, then hands off to MainActivity3. Two flags shared by every handler drive the
 * timer. While isPaused or isCanceled is set, a running timer cancels itself on its next tick, and
 * its onFinish returns without moving on. timeRemaining keeps the last unpaused tick, so the
 * continue button can build a fresh timer from that point. A bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {


    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private AdView mBottomBanner;

  /**
   * Set once in onCreate. ejercicioName is the title and the name spoken when the countdown ends
   * or next is pressed, while ejercicio0Name is spoken by the previous button.
   */
  String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private TTSManager ttsManager = null;
    /**
     * Set by info, share, close, pause, back and the screen-leaving buttons. Only the continue
     * button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a new timer each time continue resumes the countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the previous, next and leave-routine actions so that a timer still ticking never
     * finishes into MainActivity3. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its
     * replacement timer from this value, and it is 0 before any tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds, and also the scale used to turn remaining milliseconds into
     * progress.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;



    private TextView textView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not recreated on rotation and the timer
        // is not restarted.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



//-----------------------------INFO-CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and pauses the countdown before opening the info dialog. The
                // continue button resumes both.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(Pause_3.this);
            }
        });
        // ------------------------EJERCICIOS_DATA--------------------------
        ejercicio0Name = getResources().getString(R.string.trx_15);
        // Title and description are read from the same string resource, and the GIF below is
        // loaded from assets by this file name.
        ejercicioName = getResources().getString(R.string.trx_15);

        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        // Passed unchanged to the detail screen as the video extra.
        ejercicioVideo = "1vX7DHlMyOo";


        // TEXTVIEW EJERCICIOS_NAME
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        // ------------------------GIF-----------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the view. An IOException leaves the view
        // without frames and the rest of the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // ------------------------SALTAR_EJERCICIO-------------------------------
        ImageView buttonEjercicios = findViewById(R.id.ejer3);
        buttonEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // Añadir Color
        buttonEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        // IMAGE_ALL
        ImageView imageAll= findViewById(R.id.image);
        imageAll.setImageResource(R.drawable.clases_b_06);

        // Final locals so the info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

// ===========================INFO_ACTIVITY===================================================
        LinearLayout buttonInfo = findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused while the detail screen is in front, so it cannot run
                // out and navigate away meanwhile.
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
// =============================================================================================
        //---------------------------------------Ads---------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // -------------------------------PAUSE_TITLE-----------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // -------------------------------Init_shared_preferences-----------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 10 here.
        String eValue = "10";
        duration = Integer.parseInt(eValue);
        //---------------------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar shrinks from the opposite end as the value falls.
        progressBar.setRotation(180);
        //----------------------------------TIMER----------------------------------------
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Built with duration * 1000 = 10000 and a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // --------------PAUSE-TIMER----------------------------------------
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 100 down to 0. With
                    // duration 10, 10000 ms gives 100 and 4500 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself instead of updating the
                    // screen, leaving timeRemaining at the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that lands after the last tick still keeps the screen from
                // advancing.
                if (isPaused || isCanceled) return;
                // iniciar--------------PITO----------------------------------------
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // iniciar--------------VOZ----------------------------------------
                    String toRead = ejercicioName;
                    ttsManager.initQueue(toRead);
                }
                // --------------PROGRESS-BAR----------------------------------------
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task with the
                // same affinity, so back from MainActivity3 does not return here. The zero
                // transitions switch screens without animation.
                finishAffinity();
            }
        }.start();

//------------------------------------BUTTON-CLOSE------------------------------
        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused whatever the user then picks in the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //------------------------------SHARE------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown cannot expire while the system chooser is open,
                // then offers a plain-text message.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //------------------------CONTINUAR--------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // iniciar--------------VOZ----------------------------------------
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clears both flags, so this also revives a countdown stopped by info, share,
                // close or back.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // --------------PAUSE-TIMER----------------------------------------
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so resuming at 4500 ms
                            // puts the bar back at 45 rather than refilling it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
if (isPaused || isCanceled) return;
// iniciar--------------VOZ----------------------------------------
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toRead = ejercicioName;
                            ttsManager.initQueue(toRead);
                        }
                        // --------------PROGRESS-BAR----------------------------------------
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//------------------------PAUSE--------------------------------
        ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag. The timer itself stops on its next 100 ms tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // iniciar--------------VOZ----------------------------------------
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

//---------------------------------EJERCICIO-ANTERIOR--------------------------------
        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the still-running timer stops on its next tick and never
                // reaches its onFinish hand-off after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // iniciar--------------VOZ----------------------------------------
                    String toEntrenoLibre0 = ejercicio0Name;
                    ttsManager.initQueue(toEntrenoLibre0);
                }

                // Goes to MainActivity2 and finishes only this activity, unlike the end of the
                // countdown, which uses finishAffinity.
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
//-------------------------------EJERCICIO-SIGUIENTE-----------------------------------
        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown straight to MainActivity3, speaking the same
                // name the countdown's end would but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // iniciar--------------VOZ----------------------------------------
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, paired with the stop in onStop.
        // The countdown itself is not resumed here.
        gifImageView.startAnimation();


    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // BOTON DE VOLVER ATRAS EN EL TELEFONO
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. The leave dialog is shown and the countdown paused
        // instead of closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
//**************************************************************************************************

    // Dialog to confirm leaving the routine
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create an instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close and continue buttons
            // do.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // ------------------IMAGE-------------------------
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // ------------------BOTON--CLOSE---------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown waits until the screen's
                    // own continue button is pressed.
                    dialog.dismiss();
                }
            });
            // ------------------LEAVE--*********************************************************************************************************
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the paused timer's onFinish from opening MainActivity3 after the
                    // routine has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The dialog is dismissed before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
                }
            });
            // ------------------CONTINUAR--**************************************************************************************************---
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }




    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device, and the listener attached below does
        // nothing on load or close.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
        // Ad Listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }


        });


    }


    // --------------------------BANNER-ZONA----------------------------------------
    @Override
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null) {
            // The banner pauses and resumes together with the activity.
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so its callbacks cannot start another screen once this activity
            // is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //**************************************************************************************************

}
