/*
 * Runs one timed exercise screen of a workout. It shows the exercise's looping animation and
 * title, counts down 50 seconds with a text readout and a progress bar, and on expiry moves to the
 * next rest screen. Two flags shared by every handler steer the countdown: each tick cancels its
 * own timer once isPaused or isCanceled is set, and onFinish navigates only when neither is.
 * Pausing keeps the last tick's time in timeRemaining, and the resume button builds a fresh timer
 * from it. Arrow buttons, the exit dialog and the back key leave the screen, and spoken and
 * whistle cues follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    // ID para Testdevice
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // Banner Inferior
    private AdView mBottomBanner;

    /**
     * Default preferences, read again at every cue, so a change to "voz" or "pito" applies to the
     * next spoken or whistle cue; both count as true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Exercise name used for the title, the extras sent to the detail screen and the left-arrow
     * announcement.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; the timer runs for duration * 1000 ms, and the divisor
     * duration * 10 turns the remaining milliseconds into a value from 100 down to 0.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; a running timer sees it at its next tick and
     * cancels itself, so pausing never needs a direct cancel call.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, exit in the close dialog) so a late onFinish
     * cannot open a second rest screen; continuar resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the value continuar restarts from;
     * only ticks write it, and it starts at 0.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device cannot recreate the activity through a
        // rotation, which would rebuild the timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused before opening the info dialog, so the
                // countdown halts at its next tick and resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(MainActivity9.this);
            }
        });

        //Contenidos del Gif / Video de la activity
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        // Video id handed to the detail screen under the "video" extra.
        ejercicioVideo = "s-ImSgX1Fl4";
        // Name of the following exercise, spoken when the screen moves on by timer or right arrow.
        ejercicioNext = getResources().getString(R.string.trx_08);

        // cambia la imagen del layout
        ImageView changeImage = findViewById(R.id.image);
        changeImage.setImageResource(R.drawable.clases_b_04);

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened the
            // IOException is swallowed, the view stays blank and the countdown still runs.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them; they hold the values at
        // this moment.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // cambia el icono inferior
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // click en el icono de info abre la clase Detail
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The detail activity covers this screen, so onStop halts the GIF and onStart
                // restarts it on return, but isPaused stays true and the countdown waits for
                // continuar.
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        // cargar preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion del ejercicio
        duration = Integer.parseInt("50");

        // Creador de publicidad en el bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since it calls loadAd on it.
        setUpBottomBanner();

        // cuenta atras
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second tap while running cannot stack a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last unpaused tick: paused at 23,400 ms, the new timer starts
                // at 23,400 and the readout shows 23.
                long aux = timeRemaining;
                // Any earlier timer is cancelled before the reference is replaced, so only one
                // timer writes to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(aux, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division of milliseconds by 1000, so 23,400 ms shows 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 the divisor is 500, so 50,000 ms gives 100 and
                            // 23,400 ms gives 46.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or after leaving does nothing, so only an
                        // uninterrupted run reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned later in onCreate, but clicks are only handled after
                // onCreate has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other pausing actions, this one announces the pause aloud when "voz"
                // is on.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels at its next tick
                // and its onFinish cannot open another rest screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(textoPausa + name);
                }
                // Left arrow goes back to Pause_9, the rest before this exercise. The announcement
                // speaks the current exercise name.
                Intent pauseIntent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(pauseIntent);
                // No transition animation, so the switch looks instant; finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });
        ImageView next =  findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag setting as the left arrow; the time left is dropped.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(textoPausa + name);
                }
                // Right arrow skips ahead to Pause_10 and announces the next exercise, the same
                // path as when the timer runs out.
                Intent pauseIntent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses; closing the dialog leaves isPaused set, so the
                // countdown resumes only through continuar.
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, before the initial timer starts; the handlers above use it only on clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Crea el temporizador inicial
        long aux = duration * 1000;
        // Started only after progressBar and textView are assigned, because its ticks write to
        // both; it covers duration * 1000 = 50,000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(aux, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update UI with remaining time
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Rutina cuando termina el temporizador
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the foreground, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it opens the exit dialog
        // and pauses like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the exit dialog at once; as an inner class its buttons can set
     * isCanceled and call this activity's methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes the dialog without changing the pause state.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so the paused timer's onFinish cannot navigate;
                    // finishAffinity then closes the activities of this task with the same
                    // affinity before the class screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Runs when a countdown ends: whistle ("pito", default true), then the spoken next exercise,
     * then the move to the Pause_10 rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        Intent pauseIntent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        MainActivity9.this.finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the request, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Listener para controlar el estado de la publicidad
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    /* ********************************
       Métodos de ciclo de vida de AdView
       ******************************** */
    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the lifecycle forwarding from failing if the banner view is absent.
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
        // Cancels the timer so it cannot tick against a destroyed screen or open a rest screen
        // after the user has left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
