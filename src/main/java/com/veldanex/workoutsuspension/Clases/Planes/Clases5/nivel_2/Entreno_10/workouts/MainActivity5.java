/*
 * Runs one timed exercise of a workout. It shows the exercise title, an animated GIF read from the
 * app assets, a circular progress bar and a seconds counter that count down from 20. At zero it
 * plays a whistle, speaks the next exercise and opens the rest screen Pause_6. The flags isPaused
 * and isCanceled are shared by every click handler and by both countdown timers: handlers only set
 * them, and the running timer cancels itself on its next tick when either is true. Resuming builds
 * a fresh timer from timeRemaining, while the arrow buttons leave early for Pause_5 or Pause_6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity
{
    /**
     * Bottom ad banner; it is loaded in setUpBottomBanner and driven through the activity's
     * resume, pause and destroy callbacks below.
     */
    private AdView mBottomBanner;


    private GifImageView gifImageView;


    /**
     * Registered with each ad request as a test device, so that device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";    // AD SUSPENSION
    //Pito
    private SharedPreferences sharedPref;
    //TexTo Voz
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every button that interrupts the exercise. The timer's onTick cancels the timer when
     * it sees true, and the Continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrow buttons or by exit from the close dialog, so
     * a pending tick or onFinish does nothing. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts the new timer from
     * this value. It stays 0 until the first tick stores something.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds (20, parsed in onCreate); also the base of the divisor that
     * scales the progress value in the onTick handlers.
     */
    private int duration;

    /**
     * Title, description, asset GIF file name, video id and next-exercise title. The first four go
     * to the detail screen, and the two names are spoken on navigation.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Ponemos la actividad en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //Boton Info//
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here only sets the flag. The countdown cancels itself on its next tick,
                // and the user must press Continue to resume.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(MainActivity5.this);
            }
        });

        //Nombre Ejercicio//
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // Only spoken, by the right arrow and at the end of the countdown, to announce what
        // follows the rest.
        ejercicioNext = getResources().getString(R.string.z73);

        //Imagen//
        ImageView imagenPrincipal = (ImageView) findViewById(R.id.image);
        imagenPrincipal.setImageResource(R.drawable.clases_05);

        TextView textViewNombre = (TextView) findViewById(R.id.titulo);
        textViewNombre.setText(ejercicioName);

        //Api Gif//
        try {
            gifImageView = findViewById(R.id.gifImageView);
            // The GIF file is read whole into a byte array because GifImageView takes its data
            // through setBytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // A failed asset read is ignored, and the rest of onCreate, including the countdown,
            // still runs.
            ;
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Imagen Ejercicios//
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer5);
            imagenEjercicio.setImageResource(R.drawable.ic_tool_8);
        //Click Imagen InformacionEjercicio//
        LinearLayout clickView = (LinearLayout) findViewById(R.id.info);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives these under the keys titulo, desc, gif and video;
                // the countdown stays paused while that screen is open.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // SonidosAcciones//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo Duracion//
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Continuar//

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause, so a press while the countdown is running does not
                // replace the running timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer may still be scheduled if no tick has yet run to cancel it.
                    // Cancelling it here leaves only one timer updating the views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built at the end of onCreate, but it
                // starts from the remaining time rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, truncated: 14999 ms left
                            // displays 14.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10, which is 200 for 20 s, maps the remaining
                            // time to a 0 to 100 scale. For example, 20000 ms gives 100, 10000 ms
                            // gives 50 and 199 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Guards against a finish that arrives after the user paused or left,
                        // which would otherwise navigate away from a paused or already abandoned
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speak option

                if (sharedPref.getBoolean("voz",true)) {
                    // Speech is on unless the "voz" preference is explicitly false.
                    String texto = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(texto);
                }
            }
        });
        //Pausa//
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Speak option
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(texto);
                }
                // The timer sees this flag on its next tick and cancels itself, keeping
                // timeRemaining at the last value it stored.
                isPaused = true;
            }
        });
        //Ejercicio Anterior//
        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set: isPaused stops the ticks, and isCanceled also blocks
                // onFinish and the navigation it would trigger.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Going back announces this exercise's own name after the pausa string.
                    String texto = (getResources().getString(R.string.pausa) + ejercicioName);
                    ttsManager.initQueue(texto);
                }
                // Going back opens the rest screen Pause_5, while going forward opens Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen immediate.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise screen so it is not left beneath the rest
                // screen.
                finish();
            }
        });
        //Siguiente Ejercicio//
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String texto = (getResources().getString(R.string.pausa) + ejercicioNext);
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Cerrar//
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown from its constructor, and the countdown stays paused after
                // the dialog is dismissed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton Compartir//
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // An ACTION_SEND plain-text intent wrapped in a chooser lets the user pick any app
                // that accepts shared text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Creado de el circulo//
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the circle 180 degrees changes where its fill starts and ends on screen.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // Created before the first timer starts and before any click can reach the handlers that
        // call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);
        // 20 s becomes 20000 ms, the start value for the first countdown; at that value the
        // progress formula gives 100.
        final int durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause takes effect, and the last unpaused
                // tick's value is left in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: a paused or abandoned screen must not
                // advance to Pause_6.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, without checking isPaused. The
        // countdown itself is not restarted here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible; the countdown is not touched.
        gifImageView.stopAnimation();
    }
    //Be Back//
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //SiguienteActividad//
    private void onCountdownFinish() {
        // Empties the bar at the end, since the last tick may leave it above 0.
        progressBar.setProgress(0);
        // Sound//
        if(sharedPref.getBoolean("pito",true)){
            // The whistle plays unless the "pito" preference is explicitly false.
            SoundPool.playWhistle(getApplicationContext());}
        // Speak option
        if(sharedPref.getBoolean("voz",true)){
            String text =(getResources().getString(R.string.pausa) + ejercicioNext);
            ttsManager.initQueue(text);}
        //Siguiente Ejercicio//
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        // A natural end goes to the same rest screen as the right arrow, with no transition, and
        // finishes this screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // addTestDevice marks requests from the listed device as test requests.
        AdRequest adRequest = new AdRequest.Builder()   // TEST ADD
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener adds no behavior on ad load or close.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        // Forwards the activity's lifecycle to the banner: resume here, pause and destroy below.
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the current timer so it does not keep running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog built and shown entirely by its constructor, and the instance is not
     * kept. It is non-static so its listeners can set isCanceled and call the activity's
     * finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key also dismisses it, which leaves the countdown paused like
        // the X and Continuar buttons do.
        dialog.setCancelable(true);                     // Cancel able for Dialog//
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Layout Dialog CerrarRutina//

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonText2 = dialog.findViewById(R.id.buttonSalir);
        Button buttonText3 = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving, so the stopped timer cannot reach onCountdownFinish.
                isCanceled = true;
                dialog.dismiss();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, and then the workout's main screen is opened fresh.
                finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class);
                startActivity(intent);
            }
        });
        buttonText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the user still has to press the Continue image to resume
                // the countdown.
                dialog.dismiss();
            }
        });
        dialog.show();
        }
    }
}
