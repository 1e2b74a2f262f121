/*
 * Runs the 10 second rest screen shown before the exercise named by R.string.z37, the eighth row
 * of this session's info dialog. It counts down in text and on a progress bar, then opens
 * MainActivity15, with an optional whistle and the spoken exercise name. Click handlers and the
 * countdown share state through isPaused, isCanceled and timeRemaining. Handlers only set the
 * flags, the active timer checks them on every tick and on finish, and Continue restarts counting
 * from timeRemaining with a new timer. The left and right buttons jump to the previous or next
 * exercise screen, a nested dialog lets the user quit the routine, and a banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * The rest length in seconds, parsed from "10" in onCreate. It also sets the divisor that
     * scales the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Pause paths never stop the timers from outside. Every pause path sets isPaused, and the
     * running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when the screen is being left (left, right, or quit in the dialog). Every later
     * tick then cancels and onFinish returns, so no extra navigation fires.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; Continue uses it as the length of the
     * replacement timer. It is 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the exercise about to start. It is used as the screen title, sent to the detail
     * screen, and spoken on finish and by the right button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the preceding exercise, spoken only when the left button goes back to MainActivity7.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //INFO
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and closing the dialog does not clear isPaused, so
        // counting resumes only through Continue.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno10 dialog = new DialogInfoClases5Nivel1Entreno10(Pause_15.this);
            }
        });

        // The strings are read once here; the final copies made below are what the click listeners
        // capture.
        ejercicio0Name = this.getResources().getString(R.string.z102);
        ejercicioName = this.getResources().getString(R.string.z37);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // LOAD GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView img = (ImageView) findViewById(R.id.ejer8);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Anonymous listeners can only use effectively final locals, so these copies carry the
        // four values into the detail-screen intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The extras use the keys titulo, desc, gif and video, and whatever reads them
                // must use the same names.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView titulo_pausa = (TextView) findViewById(R.id.textPausa);
        titulo_pausa.setText(R.string.preparate);

        // With "10", duration becomes 10 and the first timer below runs 10000 ms.
        final String segundos = "10";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);

        duration = Integer.parseInt(segundos);

        //Progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite end, so it drains the other
        // way as the value falls.
        progressBar.setRotation(180);

        //Timer
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // Total 10 * 1000 = 10000 ms, with a tick every 100 ms; the timer starts through the
        // start() call that closes this expression.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The formula gives ms / (duration * 10), so for any duration the value runs
                    // from 100 down to 0. With duration 10, 7300 ms gives 7300 / 100 = 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

     @Override
        public void onFinish() {
            // A pause or cancel set after the last tick still blocks the whistle, the speech and
            // the navigation here.
            if (isPaused || isCanceled) return;

    // getBoolean defaults to true, so the whistle plays, and below the name is spoken, unless the
    // "pito" or "voz" preference is stored as false.
    if (sharedPref.getBoolean("pito",true)){
      SoundPool.playWhistle(getApplicationContext());
    }

          if (sharedPref.getBoolean("voz",true)) {
                            String let_s_go = ejercicioName;
                            ttsManager.initQueue(let_s_go);
          }

                        // The last tick can leave the bar above 0, so it is cleared explicitly at
                        // the handoff.
                        progressBar.setProgress(0);

            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                                startActivity(intent);
                            overridePendingTransition(0, 0);
                            // finishAffinity closes this activity and those below it in the task
                            // with the same affinity, so going back from MainActivity15 does not
                            // return here. The left and right buttons use finish() and close only
                            // this screen.
                            finishAffinity();
                        }
                    }.start();

                    //Botones
                    ImageView close = findViewById(R.id.buttonClose);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The quit dialog is shown by its constructor. The flag set just after
                            // is still seen by the timer on its next tick.
                            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                                    gifImageView.stopAnimation();
                            isPaused = true;
                        }
                    });

                    ImageView share = findViewById(R.id.buttonShare);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sharing pauses first, then offers a plain-text link through the
                            // system chooser.
                            gifImageView.stopAnimation();
                            isPaused = true;

                            String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                        }
                    });

                    ImageView continuar = (ImageView) findViewById(R.id.continuar);
                    continuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isPaused) return;
                            // Continue does nothing while the countdown runs, and any earlier timer is
                            // cancelled first, so only one timer counts down.
                            if (sharedPref.getBoolean("voz",true)) {
                                // When the "voz" preference allows it, resuming speaks the
                                // sn_weiter string.
                                String let_s_go = getResources().getString(R.string.sn_weiter);
                                ttsManager.initQueue(let_s_go);
                            }
                            gifImageView.startAnimation();
                            isPaused = false;
                            isCanceled = false;

                            //Contar tiempo de nuevo
                            if (timer != null) {
                                timer.cancel();
                            }
                            // The progress still divides by duration * 10, so the bar continues
                            // from where it stopped; for example, 6400 ms left resumes at 64.
                            timer = new CountDownTimer(timeRemaining, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (isPaused || isCanceled) {
                                        cancel();
                                    } else {
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                    }
                                }

                                // Like the first timer, this plays the whistle and speaks the
                                // exercise name before opening MainActivity15.
                                @Override
                                public void onFinish() {
                                    if (isPaused || isCanceled) return;
                                    if (sharedPref.getBoolean("pito",true)){
                                        SoundPool.playWhistle(getApplicationContext());
                                    }

                                    if (sharedPref.getBoolean("voz",true)) {
                                        String let_s_go = ejercicioName;
                                        ttsManager.initQueue(let_s_go);
                                    }

                                    progressBar.setProgress(0);

                                    Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finishAffinity();
                                }
                            }.start();
                        }
                    });

                    ImageView pausa = findViewById(R.id.pausa);
                    pausa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pausing leaves timeRemaining at the last tick's value, which is at
                            // most 100 ms stale.
                            gifImageView.stopAnimation();
                            isPaused = true;

                            if (sharedPref.getBoolean("voz",true)) {
                                String let_s_go = getResources().getString(R.string.sn_pause);
                                ttsManager.initQueue(let_s_go);
                            }
                        }
                    });

                    //LEFT RIGHT
                    ImageView left = findViewById(R.id.left);
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting both flags makes the running timer neither tick nor finish.
                            // The screen then speaks the previous exercise's name, opens
                            // MainActivity7 and closes only itself.
                            isPaused = true;
                            isCanceled = true;

                            if (sharedPref.getBoolean("voz",true)) {
                                String let_s_go = ejercicio0Name;
                                ttsManager.initQueue(let_s_go);
                            }

                            Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    });


                    ImageView right = findViewById(R.id.right);
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This skips the rest of the pause: MainActivity15 opens at once
                            // without the whistle, and only the name is spoken.
                            isPaused = true;
                            isCanceled = true;


                            if (sharedPref.getBoolean("voz",true)) {
                                String let_s_go = ejercicioName;
                                ttsManager.initQueue(let_s_go);
                            }


                            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    });

                }

                @Override
                protected void onStart() {
                    super.onStart();
                    // The GIF restarts every time the screen becomes visible, but the countdown is
                    // not touched and stays governed by isPaused.
                    gifImageView.startAnimation();
                }

                @Override
                protected void onStop() {
                    super.onStop();
                    // Stopping the animation while the screen is invisible avoids decoding frames
                    // nobody sees.
                    gifImageView.stopAnimation();
                }

                @Override
                public void onBackPressed() {

                    // DIALOG CERRAR ENTRENAMIENTO
                    DialogCerrarRutina dialog = new DialogCerrarRutina(this);

                    gifImageView.stopAnimation();
                    isPaused = true;
                }

                // DIALOG CERRAR ENTRENO
                private class DialogCerrarRutina {

                    /**
                     * As an inner class, the dialog can set the activity's isCanceled and call its
                     * finish(). The constructor builds and shows the dialog in one step.
                     */
                    private DialogCerrarRutina(final Context context) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                        Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
                        Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                        // Both the X image and the Continue button only dismiss, so isPaused stays
                        // true and the countdown waits for the screen's own Continue.
                        btn_cerrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        btn_salir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isCanceled is set before finishing, so any callback from the
                                // stopped timer returns early. The routine's overview screen
                                // Clase5Nivel1Entreno10 is then opened.
                                isCanceled = true;
                                dialog.dismiss();
                                finish();
                                startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
                            }
                        });

                        btn_continuar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }

                private void setUpBottomBanner() {

                    // The request registers DEVICE_ID as a test device; the listener's callbacks
                    // below are empty and change nothing.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(DEVICE_ID)
                            .build();

                    mBottomBanner.loadAd(adRequest);
                    mBottomBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });
                }

                @Override
                public void onResume() {
                    super.onResume();
                    // The resume, pause and destroy calls forward the activity lifecycle to the
                    // AdView, which its API expects, and each is guarded against a missing banner.
                    if (mBottomBanner != null)
                        mBottomBanner.resume();
                }

                @Override
                public void onPause() {

                    super.onPause();
                    if (mBottomBanner != null)
                        mBottomBanner.pause();
                }

                @Override
                public void onDestroy() {

                    super.onDestroy();
                    // Cancelling here stops any callback from running after the activity is
                    // destroyed.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (mBottomBanner != null)
                        mBottomBanner.destroy();
                }

            }
