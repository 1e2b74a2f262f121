/*
 * Runs the exercise that MainActivity4 names as its next one, with the same layout and control
 * flow. onCreate fixes the exercise data, plays its GIF, loads a banner and starts a 25-second
 * countdown. The buttons and each timer share the isPaused and isCanceled flags: a tick that sees
 * either flag cancels its own timer, and a finish that sees either flag does nothing. Resuming
 * replaces the timer with a new one that starts at timeRemaining. Each exit path (skip, count end,
 * leave routine) sets up the next screen and finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Shows one timed exercise of the routine, runs its countdown and moves to Pause_5 (previous) or
 * Pause_6 (next) when the user skips or the countdown ends.
 */
public class MainActivity5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the exercise. Timers check it on each tick rather than
     * being held and restarted.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by skips and by leaving the routine. Only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by onTick, in milliseconds. It is 0 before the first tick and
     * becomes the length of any resumed timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;

    /**
     * Passed to the ad request in setUpBottomBanner to mark that device as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //se fija la orientacion vertical de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //cuadro de dialogo INFO_APP
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count and the GIF stay stopped after the dialog closes; the user must press
                // resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(MainActivity5.this);
            }
        });

        // [INICIO] Establecer informacion del Ejercicio
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo= "8XToAM3I8YE";
        // Name of the following exercise. It is spoken when the count ends or the user skips
        // ahead.
        ejercicioNext= getResources().getString(R.string.z73);

        //Se establece la imagen del Ejercicio
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_06);

        // Se establece el nombre del Ejercicio
        TextView nombreEjercicio = (TextView) findViewById (R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        // se establece el gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory. If it cannot be opened, the view stays empty and
        // setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //pasar datos al link
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Only ejer5 gets the tool icon here, while MainActivity4 uses ejer4, so each exercise
        // marks its own slot.
        ImageView tool = (ImageView)findViewById(R.id.ejer5);
        tool.setImageResource(R.drawable.ic_tool_8);

        //link de informacion del ejercicio
        LinearLayout linksInfo = (LinearLayout)findViewById(R.id.info);
        linksInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, which receives the four values under
                // the keys titulo, desc, gif and video.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Se desactivan las imagenes de las herramientas no utilizadas
        ImageView toolHide1 = (ImageView)findViewById(R.id.ejer9);
        toolHide1.setVisibility(View.GONE);
        ImageView toolHide2 = (ImageView)findViewById(R.id.ejer10);
        toolHide2.setVisibility(View.GONE);
        ImageView toolHide3 = (ImageView)findViewById(R.id.ejer11);
        toolHide3.setVisibility(View.GONE);
        ImageView toolHide4 = (ImageView)findViewById(R.id.ejer12);
        toolHide4.setVisibility(View.GONE);
        ImageView toolHide5 = (ImageView)findViewById(R.id.ejer13);
        toolHide5.setVisibility(View.GONE);
        ImageView toolHide6 = (ImageView)findViewById(R.id.ejer14);
        toolHide6.setVisibility(View.GONE);
        ImageView toolHide7 = (ImageView)findViewById(R.id.ejer15);
        toolHide7.setVisibility(View.GONE);

        // preferencias y duracion fija del ejercicio en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed literal, so duration is always 25 and the first timer runs 25 * 1000 = 25000 ms.
        duration = Integer.parseInt("25");

        // ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // [INICIO][INICIO][INICIO] BOTONES
        ImageView buttonResume= (ImageView)findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a second tap cannot create a parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its reference is replaced, so it cannot keep
                // calling back alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last ticked value rather than the full length. For example, a
                // pause seen at 14300 ms resumes with a 14300 ms timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining time in 250 ms steps: 25000 ms gives 100 and 5000 ms gives
                            // 20, so the bar drains to 0 as the count ends.
                            int i = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech is spoken only if the "voz" preference is on, which is the default.
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
            }
        });

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                // Only the flag changes. The timer cancels itself on its next tick and
                // timeRemaining keeps the last shown time for resuming.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer can neither tick nor finish
                // into onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioName );
                // Goes back to Pause_5 with no transition animation, and finish() removes this
                // screen from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags first, so the abandoned timer stays silent after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);

                // Opens the same Pause_6 screen that onCountdownFinish opens, so skipping ahead
                // and finishing the count end in the same place.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); // fin-BOTON
        // [FIN][FIN][FIN] BOTONES

        // cerrar rutina y cuadro dialogo CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the pause is applied right
                // after.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before handing a fixed plain-text message to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }});

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value is drawn mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the first timer starts. The listeners set up above use it, but they
        // can only fire after onCreate returns.
        ttsManager.init(this);

        // [INICIO] Inicializar contador
        countDownTimer = new CountDownTimer(duration *1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Same scale as the resume timer: remaining ms divided by 250, from 100 at the
                    // start down to 0.
                    int i = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or cancel must not navigate away.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        // [FIN] Inicializar contador
    } // final onCreate()

    //[INICIO] Recuperar gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the foreground, even if the count is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //[FIN] Recuperar gif

    //DIALOGO PARA CERRAR APP
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit dialog in one step. The instance is not kept by its
         * callers.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back only dismisses it, like the close
            // icon and the continue button. The routine then stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //cuadro de dialogo CERRAR_APP
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count as abandoned, closes every activity in this task and reopens
                    // Clase6Nivel1Entreno8.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour. It opens the exit dialog and pauses instead of
        // leaving, because super.onBackPressed is not called.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Sets the bar to zero explicitly, since the last tick handled may not reach zero.
        progressBar.setProgress(0);

        // The whistle and the spoken announcement each depend on their own preference, and both
        // default to on.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true))
            ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
        //Se abre la siguiente actividad cuando se acabe el contador
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    // método para poder cargar el banner
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request before the banner loads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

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
        // The banner is resumed, paused and destroyed along with the activity. The null checks
        // cover the callbacks made before the banner has been found.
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
        // Cancels the timer so it cannot call back into a destroyed activity, even when no button
        // set the flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
