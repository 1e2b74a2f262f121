/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts down 20 seconds with a seconds text and a progress bar, then opens
 * Pause_6. The fields isPaused and isCanceled connect the buttons to the timer: buttons set them,
 * and the timer callbacks check them on every tick and before finishing, so a stopped countdown
 * cannot still navigate. A pause keeps timeRemaining, and the continue button builds a new timer
 * from it. Voice prompts and a whistle follow the "voz" and "pito" preferences, and a banner ad is
 * loaded at the bottom.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Registered with addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * Set once in onCreate. ejercicioNext is the title announced when moving forward, and final
     * copies of the first four are sent to the detail screen.
     */
    String
            ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds. Both timers also use it to scale the progress value.
     */
    private int duration;

    private ProgressBar progressBar;

    /**
     * Set by pause and by every button that opens a dialog or another screen. Each tick and
     * onFinish read it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Always holds the most recent timer, so onDestroy cancels the one that may still be running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by the exit choice in the close dialog, so onFinish cannot
     * start Pause_6 after the user has left another way. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last displayed tick. It is also the length of the timer that
     * continue starts.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Abrir Layout
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once, and the countdown cancels itself on its next tick.
                // Nothing in this listener clears isPaused, so the user resumes with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel2Entreno3 customDialog = new DialogInfoClases4Nivel2Entreno3(MainActivity5.this);


            }
        });

        //Cargar Contenido traducido
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If opening or reading the asset throws, setBytes is never reached and the IOException is
        // swallowed. The screen then keeps working without an animation.
        byte[] bytes = new byte[0];
        try {
            final InputStream imageStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final locals captured by the info listener. They fix the values passed to
        // DetailActivityClases at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        // Only the ejer5 view gets the ic_tool_8 image here; MainActivity6 sets the same image on
        // ejer6.
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the same way as the info button before leaving for the detail screen. The
                // countdown waits for continue when the user returns.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);

        // Parses to 20, so the first timer runs for 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();


        //BOTONES
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while running, so a second tap cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly before the field is overwritten, because
                // once it is replaced nothing, not even onDestroy, can reach it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with the same 100 ms interval. For example, a pause
                // at 12300 ms left gives a 12.3 s timer whose first tick shows 12 and progress
                // 12300/200 = 61.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself. Pausing takes
                        // effect at the next tick, up to 100 ms later. timeRemaining keeps the
                        // value from the last tick that was shown.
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
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // ttsManager is created further down in onCreate. Clicks only run after onCreate
                // has returned, so it exists by then.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //BOTON PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the GIF stops immediately. The countdown keeps running until its next tick
                // sees isPaused.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before finish, so any tick or onFinish still pending does
                // nothing.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The pausa string is joined directly to this exercise's own name, with no
                    // separator added.
                    ttsManager.initQueue(pausa + nombre);
                }

                // Opens Pause_5 with no transition animation. Calling finish means Back from there
                // does not return to this screen.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Same cancellation as the left button, so the timer does not also navigate to
                // Pause_6 when it finishes.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    // Announces ejercicioNext, the same prompt onCountdownFinish speaks.
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reference is not used further. Closing or continuing in the dialog only
                // dismisses it and leaves isPaused set, so the countdown stays stopped until
                // continue is tapped.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(MainActivity5.this);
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

                // Shares a plain-text store link through the system chooser. The countdown is
                // paused first, so it does not run on while the chooser is open.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });
        //******************************

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // This one instance speaks every voice prompt from the listeners and from
        // onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000, computed as an int and then widened to long.
        long durationInMillis = (duration * 1000);
        // Ticks every 100 ms. With duration 20 the progress divisor is 200, so 20000 ms gives 100,
        // 10000 gives 50 and 0 gives 0. The text uses integer division, so 19950 ms shows 19.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Establecer progreso
                    timeRemaining = millisUntilFinished;//guarda el tiempo actual para continuar despues de 'pausa'
                }
            }

            @Override
            public void onFinish() {
                // Skips navigation when a pause or cancel arrived after the last tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Started at the very end of onCreate, after textView and progressBar are assigned,
        // because onTick writes to both.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail screen. The countdown itself is not restarted.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It opens the close dialog and
        // pauses, like the close button.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }


    /**
     * Reaching zero leads to the same Pause_6 screen as the right button. The whistle and voice
     * each depend on their own preference, and both are enabled by default.
     */
    private void onCountdownFinish() {

        // Forces the bar to 0, because the last tick can leave it just above zero.
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }


        // Goes to the same screen as the right arrow and finishes, so this exercise is not left on
        // the back stack.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * Confirmation dialog for leaving the workout. It is built and shown entirely in its
     * constructor and updates the outer activity's isCanceled field.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it like the close
            // and continue buttons, without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);


            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The timer is cancelled before the tasks are finished, so it cannot start
                    // Pause_6 after the user has chosen to leave.
                    isCanceled = true;
                    // CANCELA LA ACTIVIDAD ACTUAL Y TODAS LA QUE SE HAYAN INICIADO DESDE ELLA
                    dialog.dismiss();
                    // Clase4Nivel2Entreno3 is started after finishAffinity, so it becomes the
                    // screen shown once this task's activities are closed.
                    MainActivity5.this.finishAffinity();


                    // Crea un nuevo Intent para iniciar la siguiente actividad
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class);
                    startActivity(intent);
                }
            });


            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });


            // Shown last, after all three listeners are attached.
            dialog.show();

        }
    }

    //****************************************************************************************************************************************
    //** Configuración del banner **
    //****************************************************************************************************************************************
    private void setUpBottomBanner() {
        //Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Adds the DEVICE_ID constant to the request as a test device.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty. The listener is attached after loadAd has been called.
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
        // mBottomBanner is assigned in onCreate. The null checks keep these lifecycle calls from
        // failing if it was not.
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
        // Cancels whichever timer the field holds, so no tick writes to the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
