/*
 * Runs a 40-second rest screen before the next exercise, showing that exercise's name, GIF and
 * description while a text timer and progress bar count down. One CountDownTimer at a time drives
 * the screen. The isPaused and isCanceled flags, set by the pause, info, share, close, back and
 * arrow controls, make the running timer cancel itself on its next tick. timeRemaining keeps the
 * last ticked value so the continue button can build a fresh timer for what is left. When a timer
 * ends unpaused it may whistle and speak the exercise name, then opens MainActivity5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; also the divisor base that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the timer only notices it on its next
     * 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a finishing timer must not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button resumes from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                //Pause Timer
                isPaused = true;
                // Mostrar diálogo
                DialogInfoClases6Nivel1Entreno17 dialogInfo = new DialogInfoClases6Nivel1Entreno17(Pause_5.this);
            }
        });

        // ejercicio0Name is spoken when going back, while ejercicioName is the title and is spoken
        // when moving forward.
        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";

        // Esconder los círculos de ejercicios sobrantes
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // Set Titutlo
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Inicializar GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into memory because GifImageView takes raw bytes; if it
            // can't be read, the view stays without a GIF and setup continues.
            byte[] gifB = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifB);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Set Imagen correspondiente
        ImageView ic = findViewById(R.id.ejer5);
        // Tints the fifth circle red to mark the current position in the routine.
        ic.setImageResource(R.drawable.ic_ejercicios);
        ic.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //BOTON INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                //Pause Timer
                isPaused = true;
                //Continuar a Info
                Intent detailIntent = new Intent(Pause_5.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // set Textview Pausa
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Preference manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Barra de tiempo
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar 180 degrees makes it drain from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);


        //COUNT DOWN TIMER
        int groupTime = duration;
        // 40 × 1000 = 40,000 ms, well within int range before widening to long.
        long totalMillis = groupTime * 1000;

        // Ticks every 100 ms, so the text and bar refresh ten times a second.
        countDownTimer = new CountDownTimer(totalMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // A paused or cancelled flag makes the tick skip updating and stop the timer
                // instead, so the values shown and timeRemaining freeze at the last live tick.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39,950 ms remaining shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // SETEAR LOS SEGUNDOS, PUES EN LA BARRA SECUNDOS * 10
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a timer that was stopped by pause or navigation from whistling and
                // launching the next screen.
                if (isPaused || isCanceled) return;
                //PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);
                //Continuar
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the earlier screens of the routine below this one, so
                // back does not return to them.
                finishAffinity();
            }
        }.start();


        // Botón cerrar
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar cuadro de diálogo
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_5.this);
                // Pause GIF
                gifImageView.stopAnimation();
                //Pause Timer
                isPaused = true;
            }
        });

        // Botón compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                //Pause Timer
                isPaused = true;

                // Share App
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Botón continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                // Start GIF
                gifImageView.startAnimation();
                //Continue Timer
                isPaused = false;
                isCanceled = false;

                //PAUSA
                final long timeLeft = timeRemaining;

                // The old timer is cancelled so it cannot tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeLeft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // SETEAR LOS SEGUNDOS, PUES EN LA BARRA SECUNDOS * 10
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's onFinish, since a resumed timer can be
                        // paused or left again.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //VOZ
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);
                        //Continuar
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        // Botón pausar
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause GIF
                gifImageView.stopAnimation();
                //Pause Timer
                isPaused = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }


            }
        });

        // Flecha left
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop pause
                isPaused = true;
                // Setting both flags stops the live timer and keeps its onFinish from also
                // launching a screen.
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                // Lanzar Ventana antigua
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timeout path this uses finish, so only this screen is closed.
                finish();
            }
        });

        // Flecha right
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop pause
                isPaused = true;
                // Same stop as the left arrow, then moves on to the next exercise screen early.
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                // Lanzar Ventana siguiente

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is closed, unlike the finishAffinity call when the timer ends.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible again, such as after returning from
        // the detail screen, even though the countdown stays paused until continue is pressed.
        super.onStart();
        // Start GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the GIF while the screen is hidden; the countdown is controlled only by the flags.
        super.onStop();
        // Pause GIF
        gifImageView.stopAnimation();
    }

    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in its constructor, so creating the object is enough to
         * display it; callers pause the GIF and timer themselves.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the screen is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Finalizar Timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno17.class));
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
        // Mostrar diálogo
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_5.this);
        // Pause GIF
        gifImageView.stopAnimation();
        //Pause Timer
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device, then attaches a
        // listener whose callbacks only call the base class.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    /**
     * Forwards the activity's lifecycle to the banner so it resumes with the screen; the null
     * check covers calls before the banner is found.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so it cannot tick or navigate after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }

    }


}
