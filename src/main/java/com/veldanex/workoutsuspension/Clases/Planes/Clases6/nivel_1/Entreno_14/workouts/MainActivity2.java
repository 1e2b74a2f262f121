/*
 * Runs one timed exercise step of a suspension workout: it loads an animated GIF from assets,
 * counts down 35 seconds with a number and a progress bar, and when time runs out it plays a
 * whistle and a spoken cue, then opens Pause_3. Click handlers and timer callbacks share three
 * fields. isPaused and isCanceled make a running timer cancel itself on its next tick, and
 * timeRemaining lets Resume build a new timer from where the old one stopped. The left and right
 * arrows jump to Pause_2 or Pause_3. The close dialog clears the task and reopens
 * Clase6Nivel1Entreno14. A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Filled once in onCreate. The name is shown as the title and spoken when going back, and the
     * next name is spoken when moving forward or when time runs out.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15,ejer8,ejer9,ejer10;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sizes the timer (duration * 1000 ms) and scales progress to
     * 0–100 through the divisor duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close and back. Only Resume clears it, and timer ticks
     * cancel the timer while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit button, so a timer still running cannot call
     * onCountdownFinish and open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Resume starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    // AdMob test device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Restarts only the GIF when the screen becomes visible again. The countdown stays paused
     * until Resume is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    // al pulsar backbutton
    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen. It asks for confirmation and
        // pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //lock portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Presionar el boton de informacion->Abre un dialog
        ImageView btninfoSalir = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here only sets the flag. The timer stops itself at its next tick, within 100 ms.
        btninfoSalir.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(MainActivity2.this);
            }
        });

        //Asignamos una informacion a cada ejercicio, para la proxima ventana
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);


        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //imagen de la clase
        ImageView mo = (ImageView) findViewById(R.id.image);
        mo.setImageResource(R.drawable.clases_06);

        //Asignanos el nombre de cada clase al titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Assigned in onCreate, which always runs before onStart, so the startAnimation call in
        // onStart has a view to work on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. An IOException is swallowed, leaving the view empty
        // while the countdown still runs.
        try {
            //get bytes of a gif file
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Asignanos la info a la ventana DetailActivityClases.java
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        final ImageView imageTool = (ImageView) findViewById(R.id.ejer2);
        imageTool.setImageResource(R.drawable.ic_tool_8);


        //Presionamos el cardview info, nos abre la ventana
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video. Pausing first keeps the countdown from running while it is open.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                //Creamos la información a pasar entre ventanas
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Usamos SharePreferences para compartir las preferencias del sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 35-second exercise. Both timers and the progress formula depend on this value.
        duration = Integer.parseInt("35");

        //AdMob
        //Anuncio Inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Boton de Play/Resume
        ImageView btnResume = (ImageView) findViewById(R.id.continuar);
        btnResume.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resume is ignored unless paused, so pressing it while counting cannot start a
                // second timer alongside the first.
                if (!isPaused) return;
                // resume countdown
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before being replaced, so no two timers update the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create the {@link CountDownTimer} here, not reusable.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, and the next tick (within 100 ms) cancels the
                        // timer. timeRemaining keeps the last value seen, so Resume restarts from
                        // there.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates the seconds shown, e.g. 34999 ms shows
                            // 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The voz preference defaults to true when unset. ttsManager already exists here,
                // because it is created later in onCreate before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(p);
                }
            }
        });

        //Boton de Pausa
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled directly. The flag set below makes the next tick
                // cancel it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
                // pause
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // navigate a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    String n = ejercicioName;
                    ttsManager.initQueue(p + n);
                }
                // Pause_2 opens with no transition animation, and finish removes this screen from
                // the back stack.
                Intent intent2 = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same path as a finished countdown, but skips the whistle and sets
                // the flags so the timer cannot also fire.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(p + n);
                }
                Intent intent2 = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shows the confirmation first, then pauses the GIF and the countdown while the
                // dialog is open.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar); // initiate the progress bar
        // Turned 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180); // rotate the progress bar 180 degrees
        textView = (TextView) findViewById(R.id.timer); // initiate a text view for timer

        // start TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create the {@link CountDownTimer} here, not reusable.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A step that was paused or left does not advance.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

    }

    /**
     * The constructor builds and shows the exit confirmation. The object itself is not kept, and
     * the dialog holds its own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch leaves isPaused true, so the countdown resumes
            // only through the Resume button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnInfoSalir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnInfoSalir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a pending timer from navigating. finishAffinity then closes
                    // this screen and those below it in the task before the plan screen is started
                    // again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                }
            });
            // Only dismisses. The countdown stays paused until Resume is pressed.
            btnContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, plays the whistle
     * if pito is on, speaks the pause word plus the next exercise if voz is on, then replaces this
     * screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle Sound
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        // Voice Sound
        if (sharedPref.getBoolean("voz", true)) {
            String p = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(p + n);
        }
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner request that marks DEVICE_ID as a test device. Both listener callbacks are
     * left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {


            }
        });

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against a banner that was never looked up.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick or finish callback touches views or starts Pause_3 after the screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
