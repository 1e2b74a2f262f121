/*
 * Runs the ten-second rest screen shown before an exercise in a timed routine: it shows the
 * exercise title, a GIF read from assets, a countdown number and a rotated progress bar, and when
 * time runs out it whistles, speaks the exercise name and opens MainActivity6. A CountDownTimer
 * drives the countdown, and every callback reads the shared isPaused and isCanceled flags. Pausing
 * makes the running timer cancel itself on its next tick, and continue builds a fresh timer from
 * the last stored timeRemaining. The skip buttons, the close dialog and back set these flags
 * before leaving, so a pending timer cannot also navigate. Whistle and voice follow the "pito" and
 * "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Rest length in seconds and the base of the progress divisor: millis / (duration * 10) gives
     * 100 at full time for any duration.
     */
    private int duration;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Set by info, detail, share, pause, close, back and both skip buttons, and cleared only by
     * continue. While true, each tick cancels the timer instead of updating it, and onFinish
     * returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left through a skip button or Salir; continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, written by whichever timer is active; continue
     * resumes from it. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is announced when skipping back to MainActivity5, and ejercicioName is the
     * title and the announcement before MainActivity6. In this screen both hold the same string.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Registered as a test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /*      INFO-CLASES-3lv6e13          */
        final ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and freezes the countdown, so the user must press continue after
                // the info view is closed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno13(Pause_6.this);
            }
        });

        /*      DATOS-EJERCICIOS-3lv6e13        */
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read into the GIF view below and passed to the detail screen.
        ejercicioGif = "z15.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";


        /*      TITULO-3lv6e13       */
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        /*      GIF-3lv6e13       */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory. If opening or
        // reading fails, the exception is swallowed, the view shows no animation and the countdown
        // still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException ex) {
        }


        /*     ICON-3lv6e13              */
        final ImageView icono = (ImageView)findViewById(R.id.ejer6);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // Applies the red tint to the icon set on the line above.
        creator();

        /*     IMAGEN-3lv6e13         */
        final ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        /*      INFO-EJERCICIO-3lv6e13        */
        final String fTitulo = ejercicioName;
        final String fDesc= ejercicioDesc;
        final String fGif = ejercicioGif;
        final String fVideo = ejercicioVideo;


        LinearLayout datos = (LinearLayout)findViewById(R.id.info);
        datos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and navigating while
                // DetailActivityClases is on top; on return the countdown is still paused.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", fTitulo);
                intent.putExtra("desc", fDesc);
                intent.putExtra("gif", fGif);
                intent.putExtra("video", fVideo);
                startActivity(intent);
            }
        });


        /*      ADMOB      */
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        /*      TEXTO-PAUSA-3lv6e13     */
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        /*      PRECONFIGURACION-VOZ,SONIDO-TIMER-BARRA    */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 10 seconds, so the total is 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains the other way as progress falls from 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened; 10 seconds gives 10000.
        final long totalTime = duration * 1000;

        // Ticks every 100 ms, so the number and the bar refresh ten times a second.
        timer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 9950 ms shows 9, and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With a duration of 10 the divisor is 100, so 10000 ms gives 100 and 4350 ms
                    // gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved so continue can resume from this point after a pause.
                    timeRemaining = millisUntilFinished;


                } else {
                    // A paused or canceled countdown stops itself on its next tick. Resuming
                    // always uses a new timer built by continue.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against finishing after the user paused or left during the last tick
                // interval.
                if (isPaused || isCanceled) return;

                // Both preferences count as on when they were never set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());}

                if(sharedPref.getBoolean("voz", true)){
                    String enunciado = ejercicioName;
                    Pause_6.this.ttsManager.initQueue(enunciado);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the routine's earlier screens do not stay on the back stack.
                finishAffinity();
            }
        };
        timer.start();


        /*      CERRAR-RUTINA-3lv6e13     */
        final ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirm dialog and pauses. Only the dialog's Salir button actually
                // leaves.
                new Pause_6.DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*      COMPARTIR    */
        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page address as plain text through a system chooser. The
                // countdown stays paused afterward.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /*      CONTINUAR-3lv6e13     */
        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                // Announces the resume, then restarts the GIF and clears both flags so the new
                // timer's callbacks run.
                if(sharedPref.getBoolean("voz", true)){
                    String enunciado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(enunciado);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local final copy used as the new timer's length; the field keeps being updated
                // by the new timer's ticks. If the pause came before the first tick stored a
                // value, this is still 0.
                final long timeRemaining = Pause_6.this.timeRemaining;

                if (timer != null) {
                    // Cancels the earlier timer so it cannot run onFinish alongside the new one.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped: with 4350 ms left it resumes at 43.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_6.this.timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: the whistle, the announcement, then
                        // MainActivity6 with the task cleared below it.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String enunciado = ejercicioName;
                            ttsManager.initQueue(enunciado);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                // Kept in the field so the next continue and onDestroy cancel this timer, not the
                // old one.
                timer = countDownTimer;
            }
        });



        /*      PAUSA-3lv6e13     */
        ImageView pausa1 = (ImageView)findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only freezes the countdown; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value to resume from.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String enunciado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(enunciado);
                }
            }
        });

        /*      SKIP-3lv6e13     */
        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags before leaving stops the running timer's ticks and turns its
                // onFinish into a no-op, so it cannot open MainActivity6 after this screen is
                // gone.
                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String enunciado = ejercicio0Name;
                    Pause_6.this.ttsManager.initQueue(enunciado);
                }
                // Goes back to the previous exercise and announces its name; finish closes only
                // this screen.
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String enunciado = ejercicioName;
                    Pause_6.this.ttsManager.initQueue(enunciado);
                }
                // Skips the rest and opens the next exercise directly, announcing it as onFinish
                // would but without the whistle.
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }


    /**
     * Builds and shows the confirm-exit dialog in its constructor, so callers only create an
     * instance. As an inner class it reads and writes the activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it the way Cerrar and Continuar do, and the
            // countdown stays paused until continue is pressed.
            cerrarRutina.setCancelable(true);
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)cerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)cerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)cerrarRutina.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as abandoned so a late onFinish cannot navigate, then
                    // ends this screen and opens Clase6Nivel3Entreno13.
                    isCanceled=true;
                    cerrarRutina.dismiss();
                    Pause_6.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrarRutina.dismiss();
                }
            });
            cerrarRutina.show();
        }
    }

    /**
     * Tints the exercise icon with colorRojo; SRC_IN keeps the drawable's shape but replaces its
     * colors. Nothing happens if the layout has no such view.
     */
    private void creator() {
        final ImageView icono = (ImageView)findViewById(R.id.ejer6);
        if (icono != null) {
            final int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
            icono.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same confirm dialog as the close button and
        // pauses.
        new Pause_6.DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /*      ADMOB      */
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks are empty, so it changes no
        // behavior.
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
            // Resumes the banner along with the activity; onPause pauses it again.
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
        // Cancels the active timer so it cannot start MainActivity6 after this activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
