/*
 * Runs one timed exercise screen of a class workout. It shows the exercise title, a GIF read from
 * assets and a 40-second countdown with a progress bar, and it speaks cues through TTSManager when
 * the "voz" preference is on. Pause, info, share and close set isPaused, and the next timer tick
 * then cancels the countdown while timeRemaining keeps the last value. Continuar then builds a new
 * timer from that value. When the countdown ends with neither flag set, or the user taps back or
 * forward, the screen opens Pause_8 or Pause_9 and finishes, and the bottom ad banner follows the
 * activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.DialogInfoClases7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases7.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases7.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    /**
     * ejercicioNext is the name spoken before moving to Pause_9, and the other four values are
     * sent to DetailActivityClases as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner's AdRequest.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds, set once in onCreate; both onTick bodies also use it as the base
     * of the divisor for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Both timer versions read isPaused and isCanceled. If either is true, the next onTick cancels
     * the timer and onFinish skips onCountdownFinish. Only continuar clears them.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until such a
     * tick happens, and continuar uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name read into the GIF view below and also sent on as the "gif" extra.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z40);

        // ejer11 through ejer15 are set to GONE so they take no space in the layout; ejer8 gets
        // its icon further down.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for the GIF view. On IOException the catch
            // does nothing, so the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can read the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView tool1 = findViewById(R.id.ejer8);
        tool1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown on its next tick while the detail screen is
                // open; the user picks it up again with continuar.
                isPaused = true;
                Intent i = new Intent(MainActivity8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        // create the TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //getting content from SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40 seconds, parsed from a string; it becomes 40000 ms further down.
        String seconds = "40";
        duration = Integer.parseInt(seconds);

        ImageView imageViewInfoClase = findViewById(R.id.buttonInfoClases);
        imageViewInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here keeps the exercise time from running down while the info dialog is
                // shown.
                isPaused = true;
                new DialogInfoClases7NoEquip(MainActivity8.this);

            }
        });

        // Configurar MovilAd para el OnBoton Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Al darle Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the timer is running does nothing, so the countdown is not rebuilt
                // from a stale timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // Marcar que no está en pausa
                isCanceled = false; // Marcar que no ha sido cancelado
                long timeLeft = timeRemaining; // Get the stored remaining time

                // The old timer is cancelled first so that only one countdown updates the views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo temporizador con el tiempo restante y comenzar desde donde se quedó
                countDownTimer = new CountDownTimer(timeLeft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Solo actualizar si no está en pausa y no ha sido cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the stored remaining time
                        } else {
                            // Cancelling on a paused or canceled tick leaves timeRemaining at the
                            // value from the previous tick, which is where a later resume starts.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after pause or cancel must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar cuando finalice el temporizador
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when it is unset, and it gates every
                // spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Al darle pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer cancels itself on its next tick
                // when it sees isPaused.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Al darle atrás
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish so the running timer neither updates views nor
                // reaches onCountdownFinish, which would also start Pause_9.
                isPaused = true; // Marcar que está en pausa
                isCanceled = true; // Marcar que ha sido cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks the pausa prefix followed by the current exercise name; the forward
                    // button and the finished countdown append ejercicioNext instead.
                    pausa += ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Al darle adelante
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Marcar que está en pausa
                isCanceled = true; // Marcar que ha sido cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    pausa += ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Mostrar alerta al darle close
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog pauses the exercise. Dismissing it leaves isPaused true, so the
                // countdown stays stopped until continuar is pressed.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text string through the system chooser; the exercise stays
                // paused afterwards.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // 40 * 1000 is computed as an int (40000) and then widened to long.
        long durationInMillis = duration * 1000; // Multiplica la duración por 1000

        // First countdown with 100 ms ticks; it starts as soon as onCreate finishes setting up.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Solo actualizar si no está en pausa y no ha sido cancelado
                    // Integer division shows whole seconds, so 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400 for 40 seconds, so 40000 ms gives 100, 20000 gives 50,
                    // and the value falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the stored remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Acciones a realizar cuando finalice el temporizador
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Abre el dialogo al darle atrás
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the close dialog and pauses the exercise, just
        // like the close button.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuadro de dialogo al cerrar una rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so callers only need to create the object
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonResume = dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the exercise stays paused until continuar.
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exercise is marked canceled, so the running timer stops on its next tick
                    // before it can reach onCountdownFinish. The dialog is then dismissed and this
                    // activity finishes.
                    isCanceled = true; // Marcar como cancelado
                    Intent intent = new Intent(getApplicationContext(), Clase7Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Reached only from onFinish when neither flag is set. The bar is set to 0 because the last
     * tick may have left it just above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // inicia sonido
        if (sharedPref.getBoolean("pito", true)) {
            // Plays the whistle when the "pito" preference is on; the preference defaults to true
            // when unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            // Announces the next exercise by name before Pause_9 opens, as the forward button
            // does.
            pausa += ejercicioNext;
            ttsManager.initQueue(pausa);
        }

        Intent intent = new Intent(this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device, then loads it;
        // both listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Código para ejecutar cuando la publicidad se ha cargado completamente
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner in case a lifecycle call arrives before the view has been
        // found.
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
        // Cancels whichever timer is current, either the first one or the one continuar created,
        // when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }



}
