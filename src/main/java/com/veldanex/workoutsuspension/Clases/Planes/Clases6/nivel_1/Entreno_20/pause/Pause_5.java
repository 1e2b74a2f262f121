/*
 * Runs a 40-second countdown rest screen that previews the upcoming exercise (title, looping GIF,
 * detail link) and then opens MainActivity5 on its own. A single timer flow is controlled by two
 * shared flags: isPaused halts ticking and can be undone by the continue button, while isCanceled
 * marks the screen as being left so no pending finish fires. The pause, info, share and close
 * controls, and the back key, only set isPaused; the running timer sees the flag on its next tick
 * and cancels itself, keeping the last remaining time in timeRemaining. Continue rebuilds a new
 * timer from that value. Voice prompts and the whistle are gated by the "voz" and "pito"
 * preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Created in onCreate and used by every voice prompt, so it must be initialised before the
     * timer or any listener can speak.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is held; set by most buttons and cleared only by the continue
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once true, both tick and finish handlers stop, so a screen being left never launches the
     * next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a live tick; the continue button restarts the countdown from
     * here.
     */
    private long timeRemaining = 0;
    /**
     * Rest length in seconds; also the divisor base for the progress calculation.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView buttonInfoClases;
        ImageView ejer5ini;
        LinearLayout ejercicio;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The animation and timer are both held while the info dialog is open; the
                // continue button resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                // The object is built only for its constructor's effect and is not kept.
                DialogInfoClases6Nivel1Entreno20 cuadro = new DialogInfoClases6Nivel1Entreno20(Pause_5.this );
            }
        });

        // Name of the previous exercise, spoken when moving back with the left arrow.
        ejercicio0Name = getResources().getString(R.string.z55);

        // Name, description, GIF asset and video id of the upcoming exercise, shared by the title,
        // the detail screen and the finish announcement.
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        // Hides the ejer11 to ejer15 views, which this screen of the sequence does not use.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the exception is
            // swallowed and the screen goes on with an empty image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ejer5ini = findViewById(R.id.ejer5);
        // Gives the ejer5 view the exercise icon tinted with colorRojo.
        ejer5ini.setImageResource(R.drawable.ic_ejercicios);
        ejer5ini.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Datos del ejercicio para la pantalla de detalle
        final String titu = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four extras it reads by the keys "titulo",
                // "desc", "gif" and "video".
                Intent intent = new Intent(Pause_5.this , DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView text = findViewById(R.id.textPausa);
        final String preparate = getResources().getString(R.string.preparate);
        text.setText(preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 40 seconds here, so the timer below runs 40000 ms.
        String tiempo = "40";
        duration = Integer.parseInt(tiempo);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 40 becomes 40000, with a tick requested every 100 ms.
        final long endTime = (duration * 1000);
        countDownTimer = new CountDownTimer(endTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the first tick after the flag is set
                // cancels it, so timeRemaining keeps the last value from a live tick.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100: with duration 40 the divisor is 400,
                    // so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left the screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this , MainActivity5 .class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so back from the
                // exercise screen does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built only to show the close confirmation; the countdown and GIF are held while
                // it is open.
                Pause_5.DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImageView= findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Wraps the plain-text send intent in a system chooser so the user picks the
                // target app.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Does nothing unless the countdown is held, which keeps a second timer from
                // running beside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled also lets a countdown resume after the close dialog was
                // dismissed without leaving.
                isCanceled = false;
                // Example: paused at 23400 ms, the new timer runs 23400 ms and its progress starts
                // at 58 because the divisor still uses the full 40-second duration.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer in case it has not yet seen the pause flag on a tick.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so resuming behaves exactly like
                // an uninterrupted rest.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this , MainActivity5 .class );
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Holds the animation and countdown; only the continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        final String anterior = ejercicio0Name;
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and cannot open
                // MainActivity5 after this screen has moved back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = anterior;
                    ttsManager.initQueue(toSpeak);
                }
                // Goes to the previous exercise screen; finish() leaves the rest of the back stack
                // in place, unlike the automatic advance.
                Intent intent = new Intent(Pause_5.this , MainActivity4 .class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        final String siguiente = ejercicioName;
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and moves straight to the next exercise, stopping the
                // timer the same way as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = siguiente;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_5.this , MainActivity5 .class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still held.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; it shows the close dialog
        // and holds the countdown instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this ); {
            gifImageView.stopAnimation();
            isPaused = true;
        }
    }

    //dialog cerrar
    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog inside the constructor; the instance itself is never used
         * after creation.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close icon, leaving the
            // countdown held until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so a late timer finish is ignored, then returns to
                    // the Clase6Nivel1Entreno20 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
                }
            });

            //Boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays held until the continue button on the
                    // screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Only ejer11 to ejer15 are looked up and hidden in onCreate; ejer8 to ejer10 are declared
     * here but never assigned.
     */
    ImageView ejer11,ejer12,ejer13, ejer14,ejer15,ejer8,ejer9,ejer10;

    private void setUpBottomBanner() {
        // Builds one ad request flagged for the test device and loads it into the banner found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener(){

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
        // The null checks cover the banner being absent from the layout.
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
        // Cancels whichever timer is current, the original one or the one rebuilt by continue, so
        // no finish runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
