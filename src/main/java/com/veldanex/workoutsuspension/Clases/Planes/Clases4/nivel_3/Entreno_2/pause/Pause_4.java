/*
 * Runs a 40-second rest screen that shows the next exercise's title and animated GIF, a countdown
 * number, a progress bar and a bottom ad banner. One CountDownTimer drives the countdown. The
 * pause, info, detail, share, close and arrow handlers do not cancel it themselves: they set the
 * shared flags isPaused and isCanceled, and the next tick or onFinish checks those flags. Continue
 * rebuilds the timer from timeRemaining, the last value a tick stored. When the countdown ends it
 * may whistle and speak the exercise name, then opens MainActivity4. The arrows jump to
 * MainActivity3 or MainActivity4 at once, and the close button or system back opens an exit
 * dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Pause length in seconds, set to 40 in onCreate. Both timers also use it to scale the
     * progress bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or halts the screen. A running timer cancels itself on its
     * next tick while this is true, and onFinish does nothing. Only Continue sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer ctd;
    /**
     * Set when the screen is being left for good (back arrow, forward arrow, exit dialog). It
     * stops a timer that is still running from opening MainActivity4 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled. Continue starts its new timer
     * from this value, so a pause resumes where the display stopped.
     */
    private long timeRemaining = 0;
    /**
     * Spoken only by the back arrow, as the name of the exercise on the screen it returns to.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener el gif cuando se va a la otra pantalla
                gifImageView.stopAnimation();
                isPaused = true;

                final DialogInfoClases4Nivel3Entreno2 cdp = new DialogInfoClases4Nivel3Entreno2(Pause_4.this);
            }
        });

        // Exercise data for this screen. The title, description, GIF asset name and video id are
        // reused by the detail screen, and the name is reused by the speech at the end of the
        // countdown.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";


        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory because GifImageView takes raw bytes. If the
            // asset cannot be opened, the view stays empty and the screen works without an
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in the colorRojo colour, marking this
        // step in the row of step icons.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejer1 = findViewById(R.id.image);
        ejer1.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo  = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout cuadroInfo = findViewById(R.id.info);
        cuadroInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener el gif cuando se va a la otra pantalla
                gifImageView.stopAnimation();
                isPaused = true;

                //Pasar los datos del ejercicio a la pantalla de detalle
                Intent detailActivity = new Intent(Pause_4.this, DetailActivityClases.class);
                // DetailActivityClases reads these four extras by the keys "titulo", "desc", "gif"
                // and "video", so the keys must match there.
                detailActivity.putExtra("titulo", titulo);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        //-------------------------------------------- OCULTAR ICONOS ------------------------------------------------

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        // This workout uses fewer step icons, so slots ejer11 to ejer15 are removed from the
        // layout and take up no space.
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        //-------------------------------------------- PUBLICIDAD DE ABAJO ------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        //--------------------------------------------TÍTULO PREPARATE----------------------------------------------------
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //---------------------------------------------TTS(TEXTO-VOZ)----------------------------------------------------
        //obtener las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //---------------------------------------------BARRA DE PROGRESO----------------------------------------------------
        //Duración fija de la pausa en segundos
        duration = Integer.parseInt("40");
        // The progress value goes from 100 down to 0 over the pause. Rotating the bar by 180
        // degrees flips the side its fill starts from.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech is set up here, before the timer starts, because onFinish and the buttons queue
        // text through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // The total time in milliseconds is 40 × 1000 = 40000, and 100 is given as the tick
        // interval in milliseconds.
        ctd = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, so the timer stops itself here on the first tick after
                // the flag changes. timeRemaining therefore keeps the value from before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 40 × 10 = 400, which turns milliseconds into a percentage.
                    // For example, 40000 ms gives 100, 20000 ms gives 50 and 12500 ms gives 31.
                    // The text next to it shows 12500 / 1000 = 12.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            // This only runs if no tick cancelled the timer. It plays the whistle and speaks the
            // next exercise name when those preferences are on (both default to true), then opens
            // MainActivity4. finishAffinity closes this activity together with the ones below it
            // in the task.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Empties the bar explicitly, because the last tick can leave it slightly above
                // zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //---------------------------------------------BOTÓN CERRAR----------------------------------------------------
        //CÓDIGO PARA CUANDO SE PULSA EL BOTÓN CERRAR
        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. isPaused is set so the countdown
                // halts while the user decides. Dismissing the dialog does not clear it, so the
                // user must press Continue.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //---------------------------------------------BOTÓN COMPARTIR----------------------------------------------------
        //CÓDIGO PARA CUANDO SE PULSA EL BOTÓN COMPARTIR
        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detener el gif cuando se va a la otra pantalla
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks which app shares
                // the store link.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        //---------------------------------------------BOTÓN CONTINUAR----------------------------------------------------
        //Código para cuando se pulsa el botón de continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only takes effect after a pause, so pressing it while the countdown
                // runs does not start a second timer.
                if (!isPaused) return;
                //Obtener las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Stops any earlier timer before it is replaced, so at most one is ever referenced
                // by ctd.
                if (ctd != null) {
                    ctd.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                ctd = new CountDownTimer(timeRemaining, 100) {
                    // The tick logic matches the first timer. Progress still divides by duration ×
                    // 10 rather than by the shorter resumed length, so the bar continues from
                    // where it stopped instead of refilling.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A resumed timer ends the same way as the first one: the guard, the
                        // optional whistle and speech, then MainActivity4 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //---------------------------------------------BOTÓN PAUSA----------------------------------------------------
        //Código para cuando se pulsa el botón de pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag. The running timer cancels itself on its next tick, and the
                // spoken "pause" message plays if voice is on.
                isPaused = true;
                //Obtener las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //---------------------------------------------------BOTÓN ATRAS--------------------------------------------------
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that neither a tick nor onFinish of the running timer can
                // start MainActivity4 after this screen has moved back.
                isPaused = true;
                isCanceled = true;
                //Obtener las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to the previous exercise screen and closes only this activity, unlike
                // onFinish, which uses finishAffinity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------------------------------------BOTÓN ADELANTE-------------------------------------------------
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as going back. It stops the countdown before jumping straight to
                // MainActivity4 without waiting out the pause.
                isPaused = true;
                isCanceled = true;
                //Obtener las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * System back does not leave the screen directly. Like the close button, it pauses the
     * countdown and asks through the exit dialog.
     */
    public void onBackPressed () {
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //PUBLICIDAD DE ABAJO «INICIO» ------------------------------------------------------------
    private void setUpBottomBanner () {
        // Builds a request that registers DEVICE_ID as a test device, loads it into the bottom
        // banner, and attaches a listener whose callbacks do nothing.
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

    @Override
    public void onResume () {
        super.onResume();
        // The banner is resumed and paused together with the activity. The null check covers a
        // layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cancels the current timer when the activity is destroyed, so its callbacks do not touch
        // views or start activities afterwards.
        if (ctd != null) {
            ctd.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //PUBLICIDAD DE ABAJO «FIN» ------------------------------------------------------------

    //ENTRAR EN EL CUADRO DE DIÁLOGO
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is the only
         * step callers need. Its buttons change the activity's isCanceled flag and call finish,
         * which is why it is an inner class.
         */
        private DialogCerrarRutina(Context context) {
            //REFERENCIAMOS EL CUADRO CUADRO DE DIÁLOGO
            final Dialog dialog = new Dialog(context);

            //SACAMOS LA BARRA DE TÍTULO
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //INDICAMOS QUE SE PUEDA CANCELAR DANDO TOCANDO LA PANTALLA
            dialog.setCancelable(true);

            //Con esto podremos poner los bordes redondeados.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            //INDICAMOS QUE TITULO Y CONTENIDO COGERÁ
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //BOTÓN CERRAR EL CUADRO DE DIÁLOGO
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // The close icon and "Continuar" only dismiss the dialog. "Salir" leaves the workout.
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button seguir = dialog.findViewById(R.id.buttonContinuar);

            //CONTROLAR SI PULSA EL BOTÓN CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // Continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as cancelled before leaving, so a timer still running
                    // does not later open MainActivity4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase4Nivel3Entreno2 screen. finish() runs first, but the
                    // activity is only torn down after this handler returns, so starting the
                    // intent here still works.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                }
            });

            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses. The pause set when the dialog
                    // opened stays in effect.
                    dialog.dismiss();
                }
            });
            // setCancelable(true) lets back or an outside touch dismiss the dialog. That has the
            // same effect as the close icon: the countdown stays paused.
            dialog.show();
        }
    }
}
