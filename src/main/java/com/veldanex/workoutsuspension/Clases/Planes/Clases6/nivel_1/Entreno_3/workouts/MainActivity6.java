/*
 * Runs one timed exercise screen. It shows the exercise's name and looping GIF, counts down 20
 * seconds with a number and a progress bar, then moves on to a pause screen. The info, detail,
 * pause, share, close and back actions only set the shared isPaused flag. The running timer sees
 * that flag on its next tick and cancels itself; timeRemaining keeps the last tick, so the
 * continue button can build a fresh timer from that point. The left arrow opens Pause_6, while the
 * right arrow and a finished countdown open Pause_7; each closes this activity. Spoken prompts and
 * the whistle follow the "voz" and "pito" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    // Id unico de tu dispositivo de pruebas.
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";

    /*Datos de Ejercicio*/
    String ejercicioName;
    /**
     * Spoken after the pause prompt when the right arrow is pressed or the countdown ends; the
     * left arrow speaks ejercicioName instead.
     */
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /*TextoView y GifImagenView*/
    private TextView textView;
    private GifImageView gifImageView;

    /*AdMob*/
    private AdView mBottomBanner;

    private ProgressBar progressBar;

    /**
     * Length of the countdown in seconds. It also scales the progress bar: with 20 s, 15000 ms
     * left gives 15000 / (20 * 10) = 75.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /* TTs */
    private TTSManager ttsManager = null;

    /* Timer*/
    private boolean isPaused = false;
    /**
     * Replaced by the continue button on each resume, so it always refers to the most recent
     * timer; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a late tick or finish cannot trigger a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every unpaused tick and stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses; nothing resumes automatically when it
                // closes, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(MainActivity6.this);
            }
        });

        // Informaiones de ejercicio
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif  = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        /*********Imagen referencial de seccion*********/
        ImageView imageSection = (ImageView) findViewById(R.id.image);
        imageSection.setImageResource(R.drawable.clases_06);
        /*******************************************************/
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If it fails, the view stays empty and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // el gif no se pudo cargar; se ignora
        }


        /******************Seccion Ejercicios**********************************/

        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView imageBox6 = (ImageView) findViewById(R.id.ejer6);
        imageBox6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout box6   = (LinearLayout) findViewById(R.id.info);
        box6.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise's title, description, GIF file name and video id to the
                // detail screen under the keys that screen reads.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});
        /******************Seccion Ejercicios**********************************/


        /*AdMob*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20 seconds.
        duration = Integer.parseInt("20") ;
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer runs, so two timers never count at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, not from the full duration.
                long startTime = timeRemaining;
                // Cancels the old timer in case it has not yet reached a tick that would cancel it
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This is how pausing works: the timer checks the flags on each 100 ms
                        // tick and cancels itself, leaving the last shown value on screen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause or cancel that arrives after the last tick still blocks the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // Missing preference counts as true, so voice prompts are on by default.
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });


        // Button pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops only the animation; the timer halts on its next tick, at most about 100 ms
                // later, once isPaused is set below.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String voz  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cannot fire
                // onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz  = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The prompt and the exercise name are joined with no separator added here.
                    ttsManager.initQueue(voz+name);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Zero resources turn off the transition animation between exercise and pause
                // screens.
                overridePendingTransition(0, 0);
                // Removes this screen from the back stack, so back from the pause screen does not
                // return to a stale timer.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String voz  = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(voz+name);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirmation dialog; the timer pauses while it is open.
                new DialogCerrarRutina(MainActivity6.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite side as time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts; the listeners above use it only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 * 1000 = 20000 ms, ticking every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 19999 ms shows as 19 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Restarts the GIF whenever the screen becomes visible, whatever isPaused says; the timer
        // itself stays as it was.
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Botón para volver atras.
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the dialog instead of finishing the activity.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* CountdownFinish */
    private void onCountdownFinish() {
        // Reset because the last tick can leave the bar slightly above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String voz  = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(voz+name);
        }
        // Same destination as the right arrow: the next pause screen.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /********** Ads Functions *********************/
    /**
     * Configura y crea el bottom banner.
     */
    @SuppressWarnings("deprecation")
    private void setUpBottomBanner() {
        // Marks the listed device as a test device; the builder method is deprecated, hence the
        // suppression.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Llamo al adRequest correspondiente al dispositivo.
        mBottomBanner.loadAd(adRequest);
        // Listener del adView.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // no code.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuma el AdView.
        if (mBottomBanner != null) {
            // Keeps the banner in step with the activity lifecycle, as onPause does in reverse.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pausa el AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Sobreescribe el método destroy de la actividad.
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops callbacks from updating views or starting activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destruye el adView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    /**
     * The constructor builds and shows the dialog. The object itself is not kept; the listeners
     * hold the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can also dismiss it, leaving the exercise paused.
            dialog.setCancelable(true);
            // Transparent so the dialog layout's own background and shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the exercise stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any pending tick or finish from navigating while the routine is being
                    // left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // then the routine's overview screen starts as the new root.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: dismiss only, the timer stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
