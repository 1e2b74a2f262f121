/*
 * Runs a 40-second rest countdown between two exercises, showing the upcoming exercise's title and
 * gif, then opening the next exercise screen when time runs out. onCreate wires every control and
 * starts the first timer. The timer callbacks and the pause, continue, navigation and dialog
 * handlers all share the isPaused and isCanceled flags and timeRemaining. Setting either flag
 * makes the running timer cancel itself on its next tick, and continue builds a fresh timer from
 * the last recorded remaining time. Lifecycle methods start and stop the gif and pass pause,
 * resume and destroy on to the banner ad.
 */
package com.veldanex.workoutsuspension.Clases.Clases7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.DialogInfoClases7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11,ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;

    /**
     * The "next" fields feed the title, the gif asset, the detail screen extras and the spoken
     * announcement. ejercicio0Name is spoken only when going back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Read by every timer tick and by onFinish. Once true, the running timer cancels itself at its
     * next tick, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the previous, next and exit actions. Like isPaused, it stops ticking, and it
     * also makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each unpaused tick, so after a pause it holds the last remaining milliseconds
     * that continue restarts from.
     */
    private long timeRemaining = 0;


    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z11);// De el ejercicio anterior
        ejercicioName = getResources().getString(R.string.z15);// De el ejercicio siguiente
        ejercicioDesc = getResources().getString(R.string.Desc_z15); // Descripcion del ejercicio siguiente
        ejercicioGif = "z15.gif"; // el gif del ejercicio siguiente
        ejercicioVideo = "SzlE8B9SV6U"; // el id del video en youtube del ejercicio siguiente

        // Only these five exercise indicators are hidden on this screen; ej (ejer2) is tinted red
        // further down.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        // The gif is read from assets into a byte array. If the asset can't be opened, the
        // IOException is swallowed and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = findViewById(R.id.ejer2);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous click listener below can capture them.
        final String title =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout btninfo = findViewById(R.id.info);
        // Opening the details pauses the countdown, so the rest time does not run out while the
        // user reads.
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int countdownValue = 40;
        // Parsing the string form of 40 gives back 40; duration is later used both for the total
        // milliseconds and as the divisor in the progress formula.
        duration = Integer.parseInt(String.valueOf(countdownValue));

        progressBar =(ProgressBar) findViewById(R.id.progressBar);
        //empieza desde abajo a la izquierda
        progressBar.setRotation(180);
        textView =(TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication is done in int: 40 * 1000 = 40000, then widened to long.
        long millisInFuture = duration*1000; // 40 segundos en milisegundos


/*****************************     CUADRO DE DIALOGO INFO     *****************************/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Like the other overlay actions, it stops the gif and sets isPaused so the countdown
        // halts; the dialog object is constructed with this activity and not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                DialogInfoClases7NoEquip cdd = new DialogInfoClases7NoEquip(Pause_2.this);
            }
        });

        // Inicializa el countdown con una duración predeterminada de 40 segundos
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && (!isCanceled)) {
                    // Integer division floors the value, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (400) turns milliseconds into a share of the
                    // 40-second span. For example, 40000 gives 100 and 20000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A paused or canceled timer stops itself here instead of being stopped by the
                    // handler that set the flag.
                    cancel();
                }
            }


            public void onFinish() {
                // This guard keeps a finish that arrives after a pause or after leaving the screen
                // from playing sounds or opening the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set, so the whistle and the voice
                // are on unless turned off.
                if (sharedPref.getBoolean("pito", true) ) {
                    SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition( 0 , 0);
                // finishAffinity closes this activity together with the ones below it in its task
                // that share its affinity, leaving MainActivity2 as the current screen.
                finishAffinity();
            }
        }.start();




/*****************************     BOTON PREGUNTAR AL SALIR     *****************************/
        ImageView btnclose = findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation; the countdown stays paused even if the dialog is
                // dismissed, until continue is tapped.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


/*****************************     SHARE     *****************************/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, because the chooser covers this screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused= true;

                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the receiving
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


/*****************************     BOTON CONTINUAR TIMER     *****************************/
        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring taps while running keeps a second timer from being started alongside
                // the one already ticking.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtén el tiempo restante en milisegundos
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer before replacing the reference leaves only one
                    // timer attached to this screen.
                    countDownTimer.cancel();
                }
                // Crea un nuevo CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && (!isCanceled)) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // When enabled, the whistle plays first and the next exercise name is then
                        // queued for speech.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition( 0 , 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

/*****************************     BOTON PAUSE     *****************************/

        ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer then cancels itself on its next tick and
                // keeps its last remaining time for continue.
                gifImageView.stopAnimation();
                isPaused= true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }
            }
        });


/*****************************     BOTON ANTERIOR     *****************************/

        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cancel flag makes any running timer stop on its next tick, so its onFinish
                // cannot launch MainActivity2 after this screen has left.
                isPaused= true;
                isCanceled= true;

                // Announces the previous exercise's name before returning to its screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name); }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition( 0 , 0);
                finish();
            }
        });


/*****************************     BOTON SIGUIENTE     *****************************/

        ImageView btnRight = findViewById(R.id.right);
        // Skips the rest of the pause. Unlike onFinish, it uses finish() and plays no whistle.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused= true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition( 0 , 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility: it starts when the screen becomes visible and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The constructor alone builds and shows the dialog; the instance itself holds no state. Its
     * buttons reach the enclosing activity's flags and lifecycle directly.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context );
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes any timer that is still running stop without
                    // launching the next exercise once this screen finishes.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    final Intent i = new Intent(getApplicationContext(), Clase7Activity.class);
                    startActivity(i);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; isPaused stays true until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the exit confirmation, so the default back navigation never runs
        // from this screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id and loaded into the bottom banner view
        // found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect on the screen.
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
        // The null check covers the banner reference being unset, since onCreate assigns it from
        // the layout.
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
        // Cancelling here stops the current timer when the activity is destroyed, whether it ended
        // through finish or finishAffinity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
