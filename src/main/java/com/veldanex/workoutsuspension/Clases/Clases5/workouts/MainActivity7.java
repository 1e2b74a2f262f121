/*
 * Runs one timed exercise screen: onCreate fills the shared exercise layout with this exercise's
 * name, image and an animated GIF read from assets, hides tool icons ejer9 to ejer15, loads a
 * banner ad and starts a 35-second countdown at once. The click handlers share two flags, isPaused
 * and isCanceled, and the timer cancels itself on a tick that finds either one set. Each unpaused
 * tick saves the time left in timeRemaining, and the continue button builds a new timer from that
 * value. A countdown that ends unpaused, or a tap on the right arrow, announces the next exercise,
 * opens Pause_15 and finishes. The left arrow goes to Pause_7 instead.
 */
package com.veldanex.workoutsuspension.Clases.Clases5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Clases.Clases5.DialogInfoClases5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases5.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases5.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate. Name, description, GIF file and video code go to the
     * detail screen, and ejercicioNext is only ever spoken.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    ImageView ejer8;
    /**
     * ejer9 to ejer15 are looked up only so onCreate can hide them. The one tool icon given an
     * image is ejer7, fetched as imageTool1.
     */
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;



    private TextView textView;
    /**
     * Exercise length in seconds, fixed at 35 in onCreate. It is also the base of the progress
     * divisor, duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, info-sport, share, close and back. A running timer sees it on its next
     * tick and cancels, and continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the two arrows and the exit dialog. Like isPaused it stops the timer, and it
     * also makes onFinish return before onCountdownFinish can run. continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the starting length of the
     * timer continuar builds. It holds 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice when the banner's AdRequest is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    //Anuncios
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is the name announced when the right arrow or a finished countdown hands
        // over to Pause_15. It is never put in the layout.
        ejercicioName = this.getResources().getString(R.string.z83);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = this.getResources().getString(R.string.z92);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // GONE rather than INVISIBLE, so the hidden icons take no space in the row.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF is read into a byte array before the view gets it. If the asset cannot
            // be opened, the IOException is swallowed, the view stays empty and the rest of
            // onCreate still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //1. se abre el gif
            gifImageView.setBytes(bytes); // se carga el gif
            gifImageView.startAnimation(); // se inicia la animación
        } catch (IOException e) {
            //no se ha encontrado el gif
        }

        // Final locals captured by the info listener below. They hold the values the fields have
        // at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageTool1 = (ImageView) findViewById(R.id.ejer7);
        imageTool1.setImageResource(R.drawable.ic_tool_8);

        //BOTÓN INFO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Only sets the flag, so the countdown stops at its next tick, then opens
        // DetailActivityClases with the four extras. Coming back does not restart it; that needs a
        // tap on continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // lanzar ventana info del ejercicio
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class); // Activity to Activity
                intent.putExtra("titulo", titulo); // Titulo del ejercicio
                intent.putExtra("desc", desc); // Descripción del ejercicio
                intent.putExtra("gif", gif); // Gif del ejercicio
                intent.putExtra("video", video); // codigo video del ejercicio

                startActivity(intent);
            }
        });

        // Default preferences. Every getBoolean below passes true as its default, so "voz" and
        // "pito" count as on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String sduracionC = "35";
        // Parsed from a constant string, so duration is always 35 here. With it, 35 * 1000 = 35000
        // ms for the first timer and a progress divisor of 350.
        duration = Integer.parseInt(sduracionC); // duración fija del ejercicio en segundos

        //ANUNCIO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner reads mBottomBanner.
        setUpBottomBanner();

        //BOTÓN INFO SPORT

        ImageView infoSport = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before constructing a DialogInfoClases5NoEquip
        // for this activity.
        infoSport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // lanzar dialog info del sport
                DialogInfoClases5NoEquip ventanaInfoC = new DialogInfoClases5NoEquip(MainActivity7.this);
            }
        });

        //BOTÓN CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the countdown runs does nothing, so this handler only builds a timer
                // after something has set isPaused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer counts down from the time saved by the last unpaused tick, not
                // from the full 35 s. For example, a pause with 12300 ms left restarts at 12300.
                final long tiempoRestado = timeRemaining;

                // Cancels the previous timer so at most one keeps writing textView, progressBar
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish rules as the first timer built at the end of onCreate, but
                // its length is the saved remainder.
                countDownTimer = new CountDownTimer(tiempoRestado, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of 35 s: millis / 350. So 35000 ms
                            // gives 100, 17500 gives 50, and anything under 350 gives 0. Integer
                            // division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            // Written only on unpaused ticks, so after a pause it keeps the value
                            // from the tick before the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out while paused or canceled ends here without handing
                        // over.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // When "voz" is on, sn_weiter is passed to ttsManager after the new timer has been
                // started.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTÓN PAUSA
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF at once, but the countdown only stops when its next tick sees isPaused.
        // timeRemaining keeps the value of the last tick before that.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //BOTÓN VER EJERCICIO ANTERIOR

        ImageView leftico = (ImageView) findViewById(R.id.left);
        leftico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels and its onFinish cannot call
                // onCountdownFinish after this screen has finished.
                isPaused = true;
                isCanceled = true;

                // Aviso por voz de la pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity7.this.getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text + text1);
                }

                // Opens Pause_7 with no transition animation. finish then removes this screen, so
                // back from there does not return to it.
                Intent intent2 = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Cierre de la activity actual
                finish();
            }
        });

        //BOTÓN VER FICHA EJERCICIO SIGUIENTE

        ImageView rightico = (ImageView) findViewById(R.id.right);
        rightico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-over as onCountdownFinish, but with no whistle and no progress reset.
                isPaused = true;
                isCanceled = true;

                // Aviso por voz de la pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity7.this.getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }
                //PASAMOS A LA SIGUIENTE VENTANA DE PAUSA
                Intent intent2 = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Cierre de la activity actual
                finish();
            }
        });

        //BOTON CERRAR EJERCICIO
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Because isPaused is set,
                // choosing continue or the X in it leaves the countdown stopped until continuar is
                // tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share of the app's store link through a
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Assigned after the listeners but before the timer below starts. Every tick writes to
        // progressBar and textView.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction to a plain horizontal
        // ProgressBar.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can run, because the continue, pause and arrow listeners above
        // call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int product widened to long: 35 * 1000 = 35000 ms.
        long tiempo = duration * 1000;
        // Starts counting as soon as onCreate runs, with no tap needed. It ticks every 100 ms and
        // uses the same pause and finish checks as the continue handler's timer.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // As in the continue handler, only an unpaused, uncanceled timer reaches
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the animation is stopped in onStop. The countdown is not touched here.
        super.onStop();
        // Lógica para detener el GIF aquí
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed is not called, so back never leaves directly. It pauses and asks through
     * DialogCerrarRutina.
     */
    @Override
    public void onBackPressed() {
        // Crear el diálogo de salida
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit dialog inside its constructor, so callers only create an
     * instance. Only the exit button changes the countdown state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the content of cuadro_dialogo_cerrar_rutina
            // is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //salir imagen x
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses. isPaused stays as the caller set it, so the countdown stays
                    // stopped.
                    dialog.dismiss();
                }
            });

            //salir del todo
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // Opens Clase5Activity after finish has been requested in the same click.
                    Intent intent = new Intent(getApplicationContext(), Clase5Activity.class);
                    startActivity(intent);
                }
            });

            //continuar y cerrar dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish that found neither flag set. It resets the bar,
     * whistles if "pito" is on and announces the next exercise if "voz" is on, then moves to
     * Pause_15 and finishes.
     */
    private void onCountdownFinish() {

        // Set to 0 explicitly, because the last tick can leave the bar at a small value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = MainActivity7.this.getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text + text1);
        }
        //PASAMOS A LA SIGUIENTE VENTANA DE PAUSA
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Cierre de la activity actual
        finish();
    }

    /**
     * Loads one banner request with DEVICE_ID registered as a test device. Both listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        String androidId = DEVICE_ID;
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(androidId).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Anuncio cargado
            }

            @Override
            public void onAdClosed() {
                // Anuncio cerrado
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded in case mBottomBanner was not assigned.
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
        // Cancels the timer so no later tick or onFinish touches the views or starts Pause_15 from
        // a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
