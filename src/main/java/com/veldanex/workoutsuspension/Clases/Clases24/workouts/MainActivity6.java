/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, counts down 50 seconds with a progress bar and a seconds label, and then
 * moves on to Pause_7. One timer object is kept in countDownTimer, and the buttons and dialogs
 * stop it only indirectly: they set the isPaused and isCanceled flags, and the next tick reads
 * those flags and cancels itself. The last remaining time seen on a tick is stored in
 * timeRemaining so the continue button can start a fresh timer from that point. Spoken prompts and
 * a whistle depend on the "voz" and "pito" preferences, and a bottom banner ad follows the
 * activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A single exercise screen; the left and right arrows and the end of the countdown each replace it
 * with a pause screen by calling finish().
 */
public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner so that device gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // Test Device ID

    /**
     * Created in onCreate only after all listeners are registered, which is fine because the
     * listeners run later; every spoken prompt goes through initQueue on this object.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; besides setting the countdown length, it is the divisor that
     * scales remaining milliseconds to the progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Set by pause, info, share, close and back; the running timer sees it on its next tick and
     * cancels itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false ;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left; it stops ticks and also keeps onFinish from opening the
     * next screen a second time.
     */
    private boolean isCanceled = false ;
    /**
     * Updated only on ticks that are not paused, so after a pause it holds the value from the last
     * tick before the stop, which is what continue resumes from.
     */
    private long timeRemaining = 0;

    /**
     * Set once in onCreate; ejercicioName is spoken by the left arrow and ejercicioNext by the
     * right arrow and at the end of the countdown.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientacion del dispositivo
        MainActivity6.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Ejercicio Nombre, Descripcion, Imagen, Video y Siguiente
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z56);

        // Final copies are needed because the anonymous info listener captures them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Imagen Ejercicios Clases 24
        ImageView imageCabecera = (ImageView) findViewById(R.id.image);
        imageCabecera.setImageResource(R.drawable.clases_24);

        // Titulo Ejercicios Clases 24
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif Ejercicios Clases 24
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is ignored and the GIF view stays without
        // frames; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Herramientas
        ImageView icono1 = (ImageView) findViewById(R.id.ejer6);
        icono1.setImageResource(R.drawable.ic_tool_8);

        // Circulo Informacion boton_info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the four extras; the timer stops on its next tick, and the
        // user must press continue when coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title) ;
                intent.putExtra("desc", description) ;
                intent.putExtra("gif", gifName) ;
                intent.putExtra("video", videoId) ;
                startActivity(intent);
            }
        });

        // Default preferences are read on every prompt, so changes to "voz" or "pito" apply
        // without restarting this screen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion Ejercicios = 50
        duration = Integer.parseInt("50");

        // buttonInfoClases
        ImageView buttonInfoInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Only pauses and shows the info dialog; the countdown is not resumed when the dialog
        // closes.
        buttonInfoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                new DialogInfoClases24NoEquip(MainActivity6.this);
            }
        });

        // Configurar el AdView y Cargar el Anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a new timer, because a cancelled timer is not restarted; the old one
        // is cancelled first so only one timer updates the views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this guard, pressing continue while already running would reset the
                // timer to the last stored remaining time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false ;
                isCanceled = false ;
                // For example, paused at 23400 ms, the new timer runs 23400 ms and the label
                // starts at 23.
                long mTimeRemaining = timeRemaining; // Reanudar con el tiempo restante de la última pausa
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one must
                // be copied to the other.
                countDownTimer = new CountDownTimer(mTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Stopping happens here, on the next tick after a flag changes, so a pause
                        // takes effect within about one 100 ms interval.
                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 is 500 for 50 seconds, so 50000 ms gives 100 and 25000
                            // ms gives 50; the bar therefore runs from 100 down to 0.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante antes de la pausa
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // A timer that was paused or cancelled must not move to the next screen,
                    // because the flags may have led to another screen already.
                    @Override
                    public void onFinish() {if (isPaused || isCanceled) return; onCountdownFinish();}
                }.start();
                // Decir "¡Continuar!"
                if(sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which is the default when it is
                    // missing.
                    String startToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startToSay);
                }
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF and speaks right away, but the countdown stops only at the next tick, once
        // isPaused is set.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Decir Pausa.
                if(sharedPref.getBoolean("voz", true)) {
                    String startToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(startToSay);
                }
                // timeRemaining keeps the value of the last tick before this, so continue resumes
                // from there.
                isPaused = true ;
            }
        });

        // Boton Izquierdo
        ImageView imageView5 = (ImageView) findViewById(R.id.left );
        // Setting both flags before finish() keeps any pending tick or onFinish of the running
        // timer from acting on this closing screen.
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Decir "Pausa."
                if(sharedPref.getBoolean("voz", true)) {
                    String startToSay = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(startToSay);
                }
                // The zero transition values swap screens with no animation.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Derecho
        ImageView imageView6 = (ImageView) findViewById(R.id.right );
        // Leads to the same screen and says the same prompt as the natural end of the countdown,
        // only sooner.
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Decir "Pausa."
                if(sharedPref.getBoolean("voz", true)) {
                    String startToSay = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(startToSay);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ButtonClose
        ImageView imageView = (ImageView) findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the object is not needed
                // afterwards; the timer stays paused unless the user leaves.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });

        // ButtonShare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first, so the countdown does not run out while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Iniciar ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress drain from the opposite end of the
        // bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // set up text to speech engine
        ttsManager = new TTSManager();
        // Speaking needs the engine started here before any button or the countdown end calls
        // initQueue.
        ttsManager.init(this);

        // For example, 50 seconds gives 50000 ms, ticking every 100 ms; the views must be found
        // before this because onTick uses them.
        int countdownTime = duration * 1000;

        // Cuenta Atras.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pause works through this check rather than by cancelling the timer from the
                // button listeners.
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division floors the seconds, so 49999 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante antes de la pausa
                    timeRemaining = millisUntilFinished;
                }
            }
            // Only a timer that ran to the end without a pause or cancel moves on to the next
            // screen.
            @Override
            public void onFinish() {if (isPaused || isCanceled) return; onCountdownFinish();}
        }.start();
    }

    // Animacion del gif
    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted whenever the activity becomes visible again, including when
        // returning from the detail or share screens.
        gifImageView.startAnimation();
    }

    // Animacion del gif
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Boton Salir
    @Override
    public void onBackPressed() {
        // Replaces the default back action, so back never closes the screen directly; it pauses
        // and asks first through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It clears the bar, plays the
     * optional whistle and prompt, and replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        // Resetear Progressbar.
        progressBar.setProgress(0);
        // Sonido Cuenta Atras.
        if(sharedPref.getBoolean("pito", true)){
            // Played only when the "pito" preference is on, which is the default when it is
            // missing.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Decir "Pausa."
        if(sharedPref.getBoolean("voz", true)) {
            String startToSay = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(startToSay);
        }
        // intent y finish.
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        // Uses the same target as the right arrow, so both the natural end and a skip lead to the
        // same pause screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Cuadro Dialogo Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once. Closing or continuing only dismisses it and leaves
         * the exercise paused, so the user must still press continue.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, which has the same effect
            // as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Obtener el layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botoncerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botoncerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Sets isCanceled so the paused timer can never finish and open a pause screen, then
            // returns to Clase24Activity and closes this screen.
            botonsalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    isCanceled = true ;
                    Intent intent = new Intent(getApplicationContext(), Clase24Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            // Despite the label, this only dismisses the dialog; the countdown stays paused.
            botoncontinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Configurar Anuncios de la parte inferior
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request is sent before the listener is set, and both callbacks are empty, so loading
        // results are not acted on.
        mBottomBanner.loadAd(adRequest);

        // Establecer Listener del Anuncio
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
        // The null check covers resume or pause events that run while the banner field has not
        // been assigned.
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
        // Cancelling here stops a running timer from ticking into views of a destroyed activity or
        // starting the next screen afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
