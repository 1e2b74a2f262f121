/*
 * Runs a 35-second rest countdown before the trx_03 exercise of this workout, showing the exercise
 * GIF, title and a draining progress bar and timer text. When the countdown ends it can whistle
 * and speak the exercise name, depending on preferences, and then opens MainActivity5. The pause,
 * continue, info, share and close controls all stop the countdown through the shared isPaused
 * flag, which each timer tick checks. Continue builds a new timer from the saved timeRemaining.
 * The arrow buttons set isCanceled and jump straight to MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Bottom ad banner; the lifecycle methods resume, pause and destroy it along with the
     * activity.
     */
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by every control that stops the countdown and cleared only by the continue button; a
     * running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left (arrows or the dialog's exit button), so neither a tick nor
     * onFinish moves on to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the left arrow, the others describe the exercise shown and are
     * passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* DialogoInfo */
        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog also pauses the countdown, which stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno8 info = new DialogInfoClases6Nivel2Entreno8(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        /* Titulo Ejercicio */
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*GIF Imageview*/
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if it cannot be opened the IOException is ignored
        // and the view simply shows no animation.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /*Elemento activado*/
        ImageView elemento = findViewById(R.id.ejer5);
        // Highlights the ejer5 marker in the step strip by tinting it red.
        elemento.setImageResource(R.drawable.ic_ejercicios);
        elemento.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        /* Detail Ejercicio */
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        // The detail screen gets the title, description, GIF asset name and video value through
        // the extras "titulo", "desc", "gif" and "video", and the countdown is paused before it
        // opens.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /*Elementos desactivados*/
        ImageView elemento9 = findViewById(R.id.ejer9);
        // Hides markers ejer9 to ejer15 so only the first eight are shown for this workout.
        elemento9.setVisibility(View.GONE);
        ImageView elemento10 = findViewById(R.id.ejer10);
        elemento10.setVisibility(View.GONE);
        ImageView elemento11 = findViewById(R.id.ejer11);
        elemento11.setVisibility(View.GONE);
        ImageView elemento12 = findViewById(R.id.ejer12);
        elemento12.setVisibility(View.GONE);
        ImageView elemento13 = findViewById(R.id.ejer13);
        elemento13.setVisibility(View.GONE);
        ImageView elemento14 = findViewById(R.id.ejer14);
        elemento14.setVisibility(View.GONE);
        ImageView elemento15 = findViewById(R.id.ejer15);
        elemento15.setVisibility(View.GONE);

        /* Ads */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*TEXTO Pause*/
        TextView pausaTextView = findViewById(R.id.textPausa);
        pausaTextView.setText(R.string.preparate);

        /*TTS Example*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*PROGRESS BAR TEMPORIZADOR*/
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees so its fill runs from the opposite end as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is initialised once here and reused by every spoken cue in this screen.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // Ticks every 100 ms over 35000 ms; the first timer is started immediately in onCreate.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Verifica si el temporizador está pausado o cancelado
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Actualiza el texto y la barra de progreso
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Maps remaining time to a 0 to 100 scale: duration * 10 is 350, so 35000 ms gives
                // 100, 17500 ms gives 50, and the text for 17500 shows 17.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guarda el tiempo restante para futuras pausas o reanudaciones
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // A pause or exit right before the end must not advance the workout.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so a missing setting means the whistle and
                // voice are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from MainActivity5 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        /*DIALOGO Cerrar*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the countdown; the dialog's own buttons never clear
        // isPaused, so the timer stays stopped until continue is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Salir
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Compartir*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /*CONTINUAR*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts while paused, so tapping it during a running countdown does
                // nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets a resumed timer reach onFinish normally.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The previous timer is cancelled before being replaced; otherwise, with
                    // isPaused now false, an old timer still running could keep ticking alongside
                    // the new one.
                    countDownTimer.cancel();
                }
                // Starts from the last saved remaining time, e.g. a pause at 20400 ms resumes from
                // 20400 ms while the progress scale still uses the full 35-second duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Verifica si el temporizador está pausado o cancelado
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Actualiza el texto y la barra de progreso
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guarda el tiempo restante para futuras pausas o reanudaciones
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*PAUSA*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer notices it and cancels itself on
                // its next tick, keeping timeRemaining at its last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        /*Anterior y siguiente*/
        /*ANTERIOR*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any tick still delivered before the activity goes cancels
                // the timer instead of updating views or advancing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the earlier exercise name held in ejercicio0Name.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish, so only this activity is closed.
                finish();
            }
        });
        /*SIGUIENTE*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping the rest announces and opens the same exercise that the countdown
                    // would have reached.
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, independent of the
        // countdown's paused state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so it never leaves directly; it opens the exit dialog
        // and pauses the countdown instead.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* ID */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /* Dialog Cerrar Rutina */
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless dialog with a transparent window background; the close icon
         * and continue button only dismiss it, while exit leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = dialog.findViewById(R.id.buttonContinuar);

            /* Cerrar */
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            /* Salir */
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps any late timer callback from opening
                    // MainActivity5 while the workout is being exited.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to the Clase6Nivel2Entreno8 screen after finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            /* Continuar */
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Sets up the AdView for the bottom banner
     */
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest.Builder request = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(request.build());

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {

            // The banner may be null only if onCreate did not reach its lookup.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here keeps onFinish from starting MainActivity5 after this activity is gone,
        // as it would otherwise once the remaining time runs out.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }
    }

}
