/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF read
 * from assets, counts down 40 seconds with a rotated progress bar and a seconds label, and then
 * opens the Pause_8 screen. The listeners and the two timer callbacks share isPaused, isCanceled
 * and timeRemaining. A pause only sets a flag, which makes the next tick cancel its timer, and
 * continuar resumes by building a new timer from the stored timeRemaining. The left and right
 * buttons leave early for Pause_7 or Pause_8 and set isCanceled so the old timer's finish path
 * stays silent. Voice cues depend on the "voz" preference and the end whistle on "pito", and
 * closing or pressing back opens a confirm dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Filled once in onCreate: the name is spoken when going back, ejercicioNext when going
     * forward or when time runs out, and the name, description, GIF and video are passed to the
     * detail screen.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, share and back, and cleared only by continuar; both timer
     * callbacks read it to halt the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (left, right, dialog exit), so neither timer callback
     * opens a pause screen afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run while not paused; continuar starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds, used for the total timer length (duration * 1000) and for the
     * progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //evita la rotación de la pantalla y se fija en modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase;
        infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not touched here; its next tick sees isPaused and cancels itself,
                // and only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno14 dialogInfoClases6Nivel3Entreno14 = new DialogInfoClases6Nivel3Entreno14(MainActivity7.this);
            }
        });

        //nombre del entrenamiento
        ejercicioName = getResources().getString(R.string.z102);
        //descripción ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        //Archivo GIF dentro de Assets
        ejercicioGif = "z102.gif";
        //id del video de youtube
        ejercicioVideo = "qWGC6RQJqGk";
        //siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.z37);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the ejer11 to ejer15 slots of the shared activity_clase_ejercicio layout for this
        // step.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image;
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Añadir titulo
        TextView titulo;
        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Lectura del GIF
        try {
            // The GIF asset is read fully into a byte array. An IOException is caught with no
            // action, and setup continues without bytes set on the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //informacion del entrenamiento
        final String titulo1 = ejercicioName;
        // Final local copies let the anonymous info listener capture these values, which it reads
        // at tap time.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        // Here the ejer7 slot gets ic_tool_8, where MainActivity5 sets its ejer5 slot instead.
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the detail activity opens, so it cannot run out
                // meanwhile; coming back does not resume it.
                isPaused = true;
                Intent mIntent2 = new Intent(MainActivity7.this, DetailActivityClases.class);
                // Extras are sent under titulo, desc, gif (the asset file name) and video.
                mIntent2.putExtra("titulo", titulo1);
                mIntent2.putExtra("desc", desc);
                mIntent2.putExtra("gif", gif);
                mIntent2.putExtra("video", video);
                //Abrimos la actividad de detalle
                startActivity(mIntent2);
            }
        });

        // Looked up again at each cue, so the "voz" and "pito" switches apply immediately; both
        // read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de la rutina
        String temporizador = "40"; //Tiempo en segundos
        // "40" becomes 40, giving a 40000 ms first timer and a progress divisor of 400.
        duration = Integer.parseInt(temporizador);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner has been found, because the ad is loaded into it.
        setUpBottomBanner();
        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps cannot stack timers or repeat the
                // resume cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The previous timer is cancelled so only one ever updates timeRemaining and
                    // the views.
                    countDownTimer.cancel();
                }
                // Resumes with just the time left. Example: paused at 12800 ms, the new timer
                // starts at 12800 and the label reads 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 12800 / 400 = 32, and a full 40000 / 400 = 100, so the bar
                            // runs from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick arriving after pause or cancel stops this timer;
                            // timeRemaining keeps the last value from a running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends while paused or cancelled has no effect, so only an
                        // uninterrupted countdown advances the step.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String description;
                    description = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, before any click can be
                    // handled.
                    ttsManager.initQueue(description);
                }
            }
        });
        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the timer is cancelled by its own next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String description;
                    description = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(description);
                }
                isPaused = true;
            }
        });

        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled keeps a late tick or onFinish from opening Pause_8 while this
                // screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String description;
                    description = getResources().getString(R.string.pausa);
                    // The exercise name is appended directly after the pausa string, with no
                    // separator added here.
                    description += ejercicioName;
                    ttsManager.initQueue(description);
                }
                // Going back leads to the Pause_7 screen. The next button and the natural end of
                // the countdown both lead to Pause_8.
                Intent pausas = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pausas);
                // No transition animation between screens; finish drops this step from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Mirrors the left button, but speaks the next exercise and opens Pause_8, the
                // same screen the natural end reaches.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String description;
                    description = getResources().getString(R.string.pausa);
                    description += ejercicioNext;
                    ttsManager.initQueue(description);
                }
                Intent pausas = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(pausas);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog shows it; setting isPaused halts the countdown while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir;
        compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused so it cannot end behind the share chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                // Sends a fixed plain-text link through a system chooser titled "Share with".
                sendIntent.setAction(Intent.ACTION_SEND);
                StringBuilder share = new StringBuilder();
                share.append("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share.toString());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half-turn rotation makes the bar drain from the opposite side as the value falls
        // toward 0.
        progressBar.setRotation(180);
        // Both views must exist before the timer below starts, since onTick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Only the GIF restarts here; the countdown stays stopped if isPaused was set before leaving.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuenta atras: pitido y llamado
    private void onCountdownFinish() {
        // Clears the bar whatever value the last tick left.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String description;
            description = getResources().getString(R.string.pausa);
            description += ejercicioNext;
            ttsManager.initQueue(description);
        }
        // Pause_8 is also where the right button goes, so both forward paths end on the same
        // screen.
        Intent descansos = new Intent(this, Pause_8.class);
        startActivity(descansos);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests and loads the bottom banner; the listener callbacks are empty, so ad events do not
     * change the workout.
     */
    private void setUpBottomBanner() {
        /** Create an ad request. */
        AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        /** Load the ad. */
        mBottomBanner.loadAd(adRequest.build());

        /** Ad listener which is called when an ad is loaded and closed*/
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Builds, wires and shows the dialog from its constructor; it holds no state of its own and
     * writes the activity's isCanceled directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can dismiss it too, leaving the workout paused.
            dialog.setCancelable(true);
            // A transparent window background shows only the content of
            // cuadro_dialogo_cerrar_rutina.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown resumes only after the continuar
            // button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps timer callbacks from opening a pause screen; finishAffinity
                    // then closes this task's activities of the same affinity before the plan
                    // screen Clase6Nivel3Entreno14 starts anew.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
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
    public void onResume() {
        super.onResume();
        // Passes resume and pause on to the ad view, guarded in case the banner is not set yet.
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
        // Cancelling the timer here keeps any callback from updating views or starting Pause_8
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
