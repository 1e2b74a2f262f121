/*
 * Runs the next timed exercise of the same sequence. It shows the exercise title, a looping GIF
 * from the assets and a tool icon, counts 40 seconds down on a label and a progress bar, then
 * moves to the Pause_8 rest screen. isPaused, isCanceled and timeRemaining are shared by every
 * handler: interrupting buttons set isPaused, the running timer cancels itself on its next tick,
 * and continue starts a fresh timer from timeRemaining. The left arrow goes back to Pause_7 and
 * the right arrow forward to Pause_8, while DialogCerrarRutina lets the user quit to
 * Clase6Nivel1Entreno17. Speech and the whistle follow the voz and pito preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//EJERCICIO 8

public class MainActivity7 extends AppCompatActivity {
    /**
     * Both are looked up near the end of onCreate, before the first timer starts, since each tick
     * writes the seconds to textView and the percentage to progressBar.
     */
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    private int duration; // seconds

    private GifImageView gifImageView;
    /**
     * Exercise data filled in onCreate; ejercicioNext is what gets spoken when this screen moves
     * forward.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;

    ImageView ejer7;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, detail, share, close, system back and both arrows; any running timer
     * cancels itself on its next tick while it is true, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by an arrow or the exit button; onFinish checks it, so a
     * timer running out then does not call onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds remaining at the last unpaused tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Added as a test device to the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and the countdown before DialogInfoClases6Nivel1Entreno17 is
                // constructed for this activity; only continue resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno17 cdd=new DialogInfoClases6Nivel1Entreno17(MainActivity7.this);
            }
        });

        //PARA CAMBIAR IMAGEN,TEXTOS,PITO, Y CAMBIO DE ACTIVADES/////////////////////////////////////////////////
        ejercicioName= this.getResources().getString(R.string.z102);
        // The name above, R.string.z102, is the same string MainActivity6 announces as its next
        // exercise; R.string.z37 is announced when this one ends.
        ejercicioDesc= this.getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = this.getResources().getString(R.string.z37);

        //PARA BORRAR HERRAMIENTAS QUE NO SE UTILIZAN/////////////////////////////////////////////////
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //SELECCIONA LA IMAGEN DE LA CLASE PARA MOSTRAR/////////////////////////////////////////////////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //PARA MOSTRAR TEXTOS/////////////////////////////////////////////////////////////////////
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //PARA INFO DETAIL/////////////////////////////////////////////////////////////////////
        final String title = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //PARA CARGAR EL GIF/////////////////////////////////////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for the GIF view; an IOException leaves
            // the view without bytes while the timer and buttons still work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // PARA INFO DETAIL CON CLIC SOBRE HERRAMIENTAS /////////////////////////////////////////////////////////////////////
        final ImageView ejer7 = findViewById(R.id.ejer7);
        // ejer7 gets the tool icon for this exercise, while ejer11 to ejer15 were hidden above.
        ejer7.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses like the info button, then opens DetailActivityClases with the titulo,
                // desc, gif and video extras; returning restarts the GIF in onStart, but the
                // countdown waits for continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Get SharedPreferences instance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //PARA AGREGAR TIEMPO EN SEGUNDOS/////////////////////////////////////////////////
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom banner now; its pause, resume and destroy follow the lifecycle methods
        // below.
        setUpBottomBanner();

        //PARA COMENZAR BOTON CONTINUAR/////////////////////////////////////////////////////////////////////
        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause, so a second timer is never started beside a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, because the new timer cancels itself on its first
                // tick while either flag is true.
                isCanceled = false;
                // Cancelling the old timer here makes sure only the new one counts down.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Seconds truncate, so 12,345 ms shows 12; with duration 40 the
                            // divisor is 400, so 40,000 ms gives progress 100, 10,000 gives 25,
                            // and anything under 400 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel does nothing; only an
                        // uninterrupted run reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //SI LEE EN EL MOMENTO DE CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    // voz reads as true when it has never been saved, so speech is on by default;
                    // every prompt in this class uses the same check.
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        //PARA COMENZAR BOTON PAUSAR/////////////////////////////////////////////////////////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF, speaks and sets the flag; the timer itself stops on
                // its next tick, keeping timeRemaining for continue.
                gifImageView.stopAnimation();

                //SI LEE EN EL MOMENTO DE PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                // Pause the countdown
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer on its next tick and keep its onFinish from
                // navigating a second time.
                isPaused = true;
                isCanceled = true;

                //SI LEE EN EL MOMENTO DE CAMBIO DE EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String ahora = getResources().getString(R.string.pausa);
                    String loQueLee = ejercicioName;
                    // The pausa string is joined directly to this exercise's own name before it is
                    // spoken.
                    ttsManager.initQueue(ahora + loQueLee);

                }

                // Left returns to the same Pause_7 that MainActivity6 opens when it moves forward;
                // the zero transition makes the switch immediate, and finish removes this screen.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //SI LEE EN EL MOMENTO DE CAMBIO DE EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String ahora = getResources().getString(R.string.pausa);
                    String loQueLee = ejercicioNext;
                    // Right speaks ejercicioNext and opens Pause_8, exactly as onCountdownFinish
                    // does when time runs out.
                    ttsManager.initQueue(ahora + loQueLee);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina shows itself from its constructor; the countdown stays paused
                // behind it, and none of its buttons resume it.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise and sends the app's store link as plain text through
                // the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper is initialised with this activity before any prompt can be queued by
        // the handlers or by onCountdownFinish.
        ttsManager.init(this);

        // The cast makes the multiplication long: 40 seconds become 40,000 ms for the first timer,
        // which starts as soon as onCreate runs.
        long durationMs = (long) duration * 1000;

        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel(); // Stop the countdown
                } else {
                    // Update UI elements with the remaining time and adjust the progress bar accordingly

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same formula as in continue's timer: remaining milliseconds divided by 400
                    // for a 40-second exercise.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in continue's timer, so a stopped timer never moves to the rest
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; whether the countdown runs is still decided by isPaused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // System back opens the same close dialog as the close button instead of leaving, pausing
        // the countdown behind it.
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        /**
         * Builds and shows the exit confirmation inside its constructor, so callers only create an
         * instance.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it with the countdown still
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ImageButtonClose = dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            ImageButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving; finishAffinity finishes this activity
                    // together with those below it in the task that share its affinity, and then
                    // the class screen is started. MainActivity6 instead shows an interstitial and
                    // finishes only itself.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Continue in the dialog, like the close icon, only dismisses it; the
                    // countdown resumes through the screen's own continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only when an unpaused timer reaches zero: it empties the bar, whistles if pito is on,
     * speaks pausa plus ejercicioNext, and moves to Pause_8 like the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //SI RECIBE UN PITO AL TERMINAR/////////////////////////////////////////////////////////////
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //SI LEE EN EL MOMENTO DE CAMBIO DE EJERCICIO
        if (sharedPref.getBoolean("voz", true)) {
            String ahora = getResources().getString(R.string.pausa);
            String loQueLee = ejercicioNext;
            ttsManager.initQueue(ahora + loQueLee);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request adds DEVICE_ID as a test device; both listener overrides are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    public void onResume() {
        // The banner is resumed and paused along with the activity.
        super.onResume();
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
        // Cancels the current timer so no tick writes to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
