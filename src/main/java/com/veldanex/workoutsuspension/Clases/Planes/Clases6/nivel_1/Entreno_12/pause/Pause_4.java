/*
 * Runs a 65-second rest countdown before the exercise named by string z01, showing its title, a
 * looping GIF, a seconds label and a draining progress bar. The timer callbacks and every button
 * share one CountDownTimer field plus the isPaused, isCanceled and timeRemaining fields. Actions
 * that pause only raise a flag, the running timer cancels itself on its next tick, and Continuar
 * builds a new timer from timeRemaining. A count that reaches zero untouched whistles and speaks
 * according to preferences, then opens MainActivity4. The arrows jump to MainActivity3 or
 * MainActivity4, and close or back ask through DialogCerrarRutina before returning to
 * Clase6Nivel1Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    // Verificacion de dispositivos de prueba
    // Solo colocar el id del dispositivo, el cual se crea al iniciar la app y solo toca buscar el codigo
    // y agregarlo aqui
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //------------- Variable Globales ----------------------------
    private AdView mBottomBanner;

    /**
     * textView shows whole seconds left and progressBar shows the same time scaled by duration.
     * Both are written from the timer's onTick, and the bar is set to zero in onFinish.
     */
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It is the base of the progress divisor (duration * 10), so it must
     * stay above zero or the first tick throws ArithmeticException.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * ejercicio0Name is spoken when going back to MainActivity3. ejercicioName is the screen
     * title, the text spoken on finish or skip, and the title passed to DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * The GIF asset name and the video string are both sent as extras to DetailActivityClases, and
     * the GIF is also read from assets in onCreate.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    //variable que voz
    private TTSManager ttsManager = null;

    //timer state
    private boolean isPaused = false;
    /**
     * Only one timer is referenced at a time: Continuar cancels the stored one before replacing
     * it, and onDestroy cancels whatever is stored.
     */
    private CountDownTimer countDownTimer;
    /**
     * isPaused marks a stop the user can undo with Continuar, while isCanceled marks that the
     * screen is being left (arrows or Salir). Either flag makes onTick cancel the timer and makes
     * onFinish return without acting.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick and becomes the length of the timer that Continuar creates.
     */
    private long timeRemaining =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientacion vertical
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every view id looked up below must exist in activity_clase_ejercicio, because the
        // results are used without null checks.
        setContentView(R.layout.activity_clase_ejercicio);

        //Information Button Dialog Clases
        ImageView getInfo = findViewById(R.id.buttonInfoClases);
        getInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Se cancela la animacion de la imagen
                gifImageView.stopAnimation();
                isPaused = true;
                // Within this class only Continuar clears isPaused, so the countdown stays stopped
                // after the info dialog goes away.
                new DialogInfoClases6Nivel1Entreno12(Pause_4.this);
            }
        });


        // Strings z78, z01 and Desc_z01 supply the previous exercise's spoken name, this
        // exercise's name and its description.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // The GIF name must match a file in the app's assets, since it is opened through
        // getAssets() just below.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        final TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);




        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory and handed to the GifImageView as bytes. If the
            // asset can't be opened or read, the IOException is swallowed, the view stays empty
            // and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) { }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Imagen = findViewById(R.id.image);

        Imagen.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous listener below capture the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // INFO PANTALLA GRANDE

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // Se cancela la animacion de la imagen
                gifImageView.stopAnimation();

                // Opening the detail screen pauses the count the same way the pause button does.
                // When this activity returns, onStart restarts the GIF but the timer waits for
                // Continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must already be assigned here, because setUpBottomBanner loads the ad into
        // it.
        setUpBottomBanner();

        //get and set text top
        TextView textTop = findViewById(R.id.textPausa);
        textTop.setText(R.string.preparate);

        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length comes from this fixed literal. sharedPref is consulted only for the pito
        // and voz switches.
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS initialization
        ttsManager = new TTSManager();
        // The TTS manager is created before the timer starts, because onFinish and the buttons
        // call initQueue on it.
        ttsManager.init(this);

        //start the duration timer
        long mDuration = (long) duration * 1000;
        // The first run takes 65 * 1000 = 65000 ms and is built with an interval argument of 100.
        countDownTimer = new CountDownTimer(mDuration, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress is the percentage left. At 65000 ms it is 65000 / 650 = 100, at
                    // 32500 ms it is 50, and it reaches 0 below 650 ms. The label uses integer
                    // division, so 32500 ms shows 32.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This value is saved on every running tick so that a later Continuar restarts
                    // from here.
                    timeRemaining = millisUntilFinished;
                }
                else {

                    // Pausing never touches the timer directly; this self-cancel on the next tick
                    // is what stops it. timeRemaining keeps the value from the previous running
                    // tick.
                    cancel();
                }

            }

            public void onFinish() {
                // If the timer ends while paused or after the screen was left, this returns early,
                // so the whistle, speech and navigation happen only for a count that truly ran
                // out.
                if (isPaused || isCanceled) return;
                // Both preference switches default to on when their keys have never been written.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String toSay = ejercicioName; //get value of the string
                    ttsManager.initQueue(toSay); //<--pass to TTS to speak aloud
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // The next exercise screen opens with no transition animation before this task's
                // activities are finished.
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();


        //------------------------Button Close-----------------

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // Constructing DialogCerrarRutina shows the dialog at once; the instance is not
                // kept.
                new Pause_4.DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                // The flag is raised here, so dismissing the dialog without leaving keeps the
                // countdown stopped until Continuar.
                isPaused = true;
            }
        });

        //------------------Button Share--------------------------------------------

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                gifImageView.stopAnimation();
                isPaused = true;
                // A fixed store link is shared as plain text through the system chooser. The count
                // is paused first and stays paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //------------------Button Continuar--------------------------------------------

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSay = getResources().getString(R.string.sn_weiter); //get value of the string
                    ttsManager.initQueue(toSay); //<--pass to TTS to speak aloud
                }

                // Both flags are cleared before the new timer starts so its first onTick is
                // treated as running. Resetting isCanceled lets a resumed count finish normally.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //start the duration timer
                long mDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have reached the tick that cancels it since the pause,
                    // so it is cancelled explicitly before the field is overwritten.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(mDuration, 100) {
                    // Same tick rules as the first timer, so pausing again stops this one in the
                    // same way.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSay = ejercicioName; //get value of the string
                            ttsManager.initQueue(toSay); //<--pass to TTS to speak aloud
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //------------------Button Pause--------------------------------------------

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                gifImageView.stopAnimation();
                // Only the flag changes and the timer stops on its next tick. When voice is on,
                // sn_pause is spoken.
                isPaused =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSay = getResources().getString(R.string.sn_pause); //get value of the string
                    ttsManager.initQueue(toSay); //<--pass to TTS to speak aloud
                }
            }
        });

        //------------------Button Left--------------------------------------------

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                isPaused = true;
                // isCanceled is raised as well so that the old timer cancels and its onFinish
                // cannot open MainActivity4 after this screen has moved to MainActivity3.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, loaded from z78.
                    String toSay = ejercicio0Name; //get value of the string
                    ttsManager.initQueue(toSay); //<--pass to TTS to speak aloud
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this screen, unlike the finishAffinity used after a
                // completed count.
                finish();

            }
        });

        //------------------Button Right--------------------------------------------

        ImageView buttonRight = (ImageView) findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // Skipping forward cancels the timer first so its onFinish cannot launch
                // MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSay = ejercicioName; //get value of the string
                    ttsManager.initQueue(toSay); //<--pass to TTS to speak aloud
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();


        // The GIF restarts whenever the activity becomes visible, including after returning from
        // the detail screen or the share chooser. The countdown is not resumed here.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The GIF is stopped while the activity is hidden; the timer keeps whatever state the
        // flags give it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the close-routine dialog and never calls super.onBackPressed, so the system
        // back action does not leave the screen.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Logica del Banner Inferior
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the ad loads. The
        // listener's overrides are empty, so load and close events do nothing.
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

    //region For bottom banner ads
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's resume and pause follow the activity's own lifecycle callbacks.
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
        // The stored timer is cancelled so its callbacks stop when the activity is destroyed,
        // including after finish() from the arrows or Salir.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirm-close dialog from its constructor. As an inner class it can set
     * the activity's isCanceled and call its finish and startActivity.
     */
    private class DialogCerrarRutina {


        /**
         * Create dialog to confirm closing the routine
         * @param mActivity
         *            the Activity
         */
        private DialogCerrarRutina(Context mActivity) {


            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back dismisses it. Like Cerrar and Continuar, that
            // leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops a late onFinish from opening MainActivity4 after this
                    // screen is gone.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // finish() only schedules the close, so startActivity still runs and opens
                    // Clase6Nivel1Entreno12.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


}
