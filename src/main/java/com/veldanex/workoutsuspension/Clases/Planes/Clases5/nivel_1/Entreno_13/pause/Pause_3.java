/*
 * Runs a 40-second rest countdown before an exercise, showing that exercise's name, looping GIF
 * and a link to its details while a number and a progress bar count down. onCreate builds the
 * screen, loads the GIF from assets, starts the countdown and wires every button. The flags
 * isPaused and isCanceled are shared by all handlers: each timer tick reads them, so any button
 * that sets one makes the running timer cancel itself on its next tick. The continue button then
 * builds a new timer from timeRemaining. An undisturbed countdown plays the whistle and speaks the
 * exercise name if the "pito" and "voz" settings allow, then opens MainActivity3 and closes the
 * task's activities; the arrows jump to MainActivity2 or MainActivity3 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Added to the ad request as a test device; read only by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private int duration; // duration in seconds
    private boolean isPaused = false; // flag for tracking pause state
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // flag for tracking cancel state
    /**
     * Written by each running tick, so it stays 0 until the first tick has run and afterwards
     * holds the last unpaused tick's value.
     */
    private long timeRemaining = 0; // time remaining in milliseconds

    //Declaración Textos

    String ejercicioVideo;

    /**
     * Spoken when the left arrow leads to MainActivity2, while ejercicioName is the title, is
     * spoken on finish and on the right arrow, and goes to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;


    /**
     * Only ejer11 to ejer15 are looked up below, and each of them is set to GONE.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Vista
        setContentView(R.layout.activity_clase_ejercicio);

        // Stopping the GIF and setting isPaused before the info dialog opens makes the timer
        // cancel itself on its next tick; only the continue button restarts it.
        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno13(Pause_3.this);

            }
        });


        //Declaración Textos
        final String titulo;
        // These copies are final so the anonymous detail-screen listener below can capture them.
        final String desc;
        final String gif;
        final String video;

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if opening or
        // reading fails, the exception is caught with no action and the view shows no animation.
        byte[] bytes = null;
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Portada
        ImageView images = (ImageView) findViewById(R.id.image);
        images.setImageResource(R.drawable.clases_05);

        // Pausing first keeps the countdown from finishing and leaving this screen while
        // DetailActivityClases shows the title, description, GIF asset name and video id passed as
        // extras.
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /********************************** START ADS ********************************************************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        /********************************** END ADS ********************************************************/

        /*****************************TIMER***********************************************************/

        TextView ready = (TextView) findViewById(R.id.textPausa);
        ready.setText(R.string.preparate);

        // ****** Time Seteado:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 40 seconds; the preferences loaded above are read only for
        // the whistle and voice switches.
        this.duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The manager is initialised with this activity before any handler or timer callback
        // queues speech.
        ttsManager.init(this);

        // Açao ao iniciar, o número dos segundos
        //Segundos x1000
        final long timeInMillis = this.duration * 1000;
        // Ticks every 100 ms. While neither flag is set, each tick shows whole seconds left and
        // the percentage of time remaining: duration × 10 is 400, so 40000 ms gives 100 and 10000
        // ms gives 25. A tick that finds a flag set cancels this timer instead, which is how
        // pause, info, share and the close dialog stop it.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update time remaining
                } else {
                    cancel(); // cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or skip must not play sounds or open
                // the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);


                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity3 does not return here; the zero arguments remove the
                // transition animation.
                Intent intent = new Intent(Pause_3.this , MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        /***************************** END TIMER *******************************************************/


        ImageView atras = (ImageView) findViewById(R.id.buttonClose);
        // After a plain dismiss of this dialog the countdown stays paused until the continue
        // button is pressed.
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Boton Atrás
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from running out while the share chooser or
                // another app is in front.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continua = (ImageView) findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so tapping it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                //Boton continuar

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last running tick: paused at 23400 ms, the new timer counts
                // 23400 ms down, and since progress still divides by duration × 10 the bar resumes
                // at 58.
                long timeInMillis = timeRemaining;
                // The old timer is cancelled here too, in case it has not yet met the pause flag
                // on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick rule as the first timer, so a later pause stops this one the same way.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                        cancel(); // cancel the timer if paused or canceled
                }
                }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }


                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Boton Pause
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick, up
                // to 100 ms later, and timeRemaining keeps the last value written before the flag
                // was set.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Pause the timer
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // Mirrors the left arrow but speaks the current exercise and opens MainActivity3; plain
        // finish() leaves earlier activities in the task, unlike the timer's finishAffinity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Pause the timer
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }




    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, whatever isPaused holds; the
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit confirmation and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /*******************BANNERS************************************************************/
    private void setUpBottomBanner() {
        // The request is marked for DEVICE_ID, and both listener callbacks are empty, so loading
        // and closing the ad trigger nothing here.
        AdRequest req = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(req);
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
        // Forwards the activity's resume to the banner, as AdView expects; onPause below does the
        // same for pause.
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
        // Cancelling here keeps a running timer from reaching onFinish and opening MainActivity3
        // after this activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the quit dialog inside its constructor, so creating it is enough; as an
     * inner class it can set the activity's isCanceled flag and call its finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back closes it like Cerrar and
            // Continuar, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar
                    dialog.dismiss();
                }
            });

            // Setting isCanceled stops any timer still running before this activity finishes and
            // Clase5Nivel1Entreno13 is opened.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
