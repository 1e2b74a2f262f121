/*
 * Runs a ten-second countdown before an exercise in a suspension-training routine, showing the
 * exercise GIF from assets and a bottom ad banner, then opens MainActivity7 when the count reaches
 * zero. Every listener shares two flags that steer the timer. isPaused makes the next tick cancel
 * the timer, while timeRemaining keeps the last time seen, and the continue button builds a fresh
 * timer from that value. isCanceled marks that the user is leaving, so a late onFinish does
 * nothing. Info, share, pause, close and back each stop the GIF and set isPaused, halting the
 * count until continue is pressed, while the saved "pito" and "voz" settings switch the whistle
 * and spoken cues on or off.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Default preferences, read only for the "pito" and "voz" flags, each treated as on when it
     * was never saved.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 10 in onCreate; it also scales the progress value, so
     * changing it changes both the timer length and the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * The running timer only notices this flag at its next tick, up to 100 ms later, and then
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through left, right or the dialog's exit button, so that
     * onFinish returns without whistling, speaking or navigating.
     */
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    //Bottom banner
    private AdView mBottomBanner;

    /**
     * Spoken by the left button before MainActivity6 opens; here it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to the ad request as a test device, so ads shown on that device are test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Portrait only
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById call below, which otherwise finds no
        // views.
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //--------------------------------------------CLASES BODY--------------------------------
        //Boton info
        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        // Pauses the count and the GIF, then opens the routine's info dialog; the count stays
        // stopped after the dialog closes until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno13(Pause_7.this);

            }
        });

        //Data
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo ="1vX7DHlMyOo";

        //Set title
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Set Ejercicio
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory from assets; if the file cannot be read, the
        // IOException is ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7 =  findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of its visible pixels in colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Set Ejercicio Explanation
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        // Local copies capture the values as they are at this point, for the click listener below.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video ID
                // under these extra keys, which the receiving activity must read by the same
                // names.
                Intent i1 = new Intent(Pause_7.this, DetailActivityClases.class);
                i1.putExtra("titulo", titulo);
                i1.putExtra("desc", desc);
                i1.putExtra("gif", gif);
                i1.putExtra("video", video);
                startActivity(i1);
            }
        });

        //Ads-----------------------------------------------------------------------------------------------
        // Bottom banner.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //------------------------------------------------------------------------------------------------------

        //Pausa name
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Countdown


        duration = Integer.parseInt("10");

        progressBar =  findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so as its value falls it empties from the
        // opposite end to the default.
        progressBar.setRotation(180.0f);

        textView =  findViewById(R.id.timer);

        //
        ttsManager = new TTSManager();
        // TTS is initialised once here; every later initQueue call in this screen relies on it.
        ttsManager.init(this);
        //

        countDownTimer = (new CountDownTimer(duration * 1000, 100) {
            // Ticks every 100 ms. With duration 10 the divisor is 100, so at 7,300 ms left the
            // text shows 7 (integer division) and progress is 73; progress therefore runs from 100
            // down toward 0.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    // Cancelling from inside the tick is how a pause takes effect; after this the
                    // countdown survives only as the value in timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Runs only when the count ends while neither paused nor canceled. It whistles,
                // speaks the exercise name, empties the bar and opens MainActivity7 with no
                // transition animation; finishAffinity closes this activity and the ones below it
                // that share its affinity.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }

               progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }).start();
        //------------------------------------------------------------------------------------------
        //--------------------------------------------Boton cerrar----------------------------
        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirm dialog and pauses; its close icon and continue button only
                // dismiss it, so the count stays paused afterwards.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //------------------------------------------------------------------------------------------
        //---------------------------------------------Share------------------------------------------
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser, with the count paused first.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
//------------------------------------------------------------------------------------------
        //--------------------------------------Boton Continuar-------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless something paused the count, so presses while the timer runs
                // cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String weiter  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The clock restarts from the saved remaining time, but progress is still divided
                // by duration * 10, so the bar resumes where it stopped. For example, a pause at
                // 4,200 ms gives a 4,200 ms timer starting at progress 42.
                long remainingTime = timeRemaining; // get the remaining time

                // The old timer is cancelled before the new one is built, so only one timer drives
                // the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = (new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Same end-of-count steps as the first timer: whistle, voice, empty bar,
                        // then MainActivity7 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }).start();
            }
        });
        //------------------------------------------------------------------------------------------------
        //--------------------------------------Boton Pausa-------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick; the spoken sn_pause cue only plays when "voz"
                // is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pause  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        //------------------------------------------------------------------------------------------------
        //--------------------------Boton Left / Right---------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving makes the current timer cancel at its next
                // tick, and makes its onFinish a no-op if it still fires.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Goes back to the previous exercise screen; only this activity is finished, so
                // the activities beneath it stay in the stack.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips straight to the same screen that the end of the count opens, but without
                // the whistle and with finish instead of finishAffinity.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//------------------------------------------------------------------------------------------------

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it starts on onStart and stops on onStop, whatever isPaused
        // holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //---------------------------Back button-----------------------------
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of calling super, so the back key never leaves the
        // screen directly; it also pauses the count.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    //-------------------------Dialogo cerrar rutina-------------------------
    private class DialogCerrarRutina {

        /**
         * A cancelable, untitled dialog whose window background is transparent, so only the
         * layout's own drawing shows.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //Eventos------------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so a pending onFinish cannot also navigate; then
                    // this screen closes and the routine's Clase6Nivel3Entreno13 screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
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

    //-----------------------------------Bottom banner ------------------------------
    private void setUpBottomBanner() {//Ad code.
        // The request is built with the test device, then the banner loads; both listener
        // callbacks are empty, so load and close events change nothing here.
        final AdRequest adRequest = new AdRequest.Builder()//Test ads.
                .addTestDevice(DEVICE_ID)
                .build();
        //Load banners.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity; the null check covers a lifecycle
        // call reaching here before onCreate has set it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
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
        // Cancelling the timer on destroy stops later ticks from touching this screen's views, and
        // stops onFinish from opening MainActivity7 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //---------------------------------------------------------------------------------
}
