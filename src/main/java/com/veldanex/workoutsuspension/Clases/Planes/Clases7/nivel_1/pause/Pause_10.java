/*
 * Runs the 65-second preparation countdown that comes before exercise z63 in plan 7 level 1, shown
 * as timer text and a progress bar, and then opens MainActivity10. Two shared flags, isPaused and
 * isCanceled, control the countdown: each tick checks them and cancels the timer, and onFinish
 * returns early if either one is set. timeRemaining keeps the last tick's value so the continue
 * button can build a new timer for the rest of the time. The left arrow opens MainActivity9 and
 * the right arrow opens MainActivity10. The close button and Back open an exit dialog that can
 * return to Clase7ActivityNivel_1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Countdown length in whole seconds. It is also the base of the progress divisor, so changing
     * it keeps the bar scaled to its full length.
     */
    private int duration;

    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close, Back and arrow actions, and cleared only by the
     * continue button. While it is true, a running timer cancels itself on its next tick and
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Marks that the screen is being left. It is set by both arrows and by the exit dialog's Salir
     * button, and reset to false by continue.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last running tick. The continue button starts its new timer from
     * this value, so every running tick has to update it.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    /**
     * The current exercise's name, description, gif asset and video value, plus the previous
     * exercise's name. All are set once in onCreate.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the countdown before opening the exercise list dialog. That
        // dialog's close does not resume anything, so the user resumes with the continue icon.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel1 dialog = new DialogInfoClases7Nivel1(Pause_10.this);
            }
        });

        //Nombre ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z88);

        //Crear String Información Ejercicio
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        // This value is passed unchanged to DetailActivityClases as the video extra.
        ejercicioVideo = "W-whbDygCLM";

        //Titulo Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // The asset is read fully into bytes before the view receives them. If opening or
            // reading fails, the catch leaves the view empty and the screen carries on without the
            // animation.
            gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ex) {

        }
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // The anonymous listener below reads these final copies. The detail screen receives them
        // as the titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //Información Ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailActivity = new Intent(Pause_10.this, DetailActivityClases.class);
                DetailActivity.putExtra("titulo", titu);
                DetailActivity.putExtra("desc", des);
                DetailActivity.putExtra("gif", g);
                DetailActivity.putExtra("video", v);
                startActivity(DetailActivity);

            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //String
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default shared preferences hold the pito and voz switches read below. Both are read with
        // a default of true, so they count as on until they are set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timers
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so as progress falls toward 0 the filled part
        // shrinks from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // The TTS engine is initialised here, well before the first initQueue call, which comes
        // from a button or at the end of the countdown.
        ttsManager.init(Pause_10.this);

        // Ticks every 100 ms over duration*1000 ms, which is 65000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds, so 64999 ms shows 64.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is a percentage of the full time, millisUntilFinished /
                    // (duration*10). For example, 65000 / 650 = 100 and 32500 / 650 = 50. The
                    // truncation means 649 ms already shows 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or cancelled between its last tick and its finish does
                // not move on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //String
                    String textExercise = ejercicioName;
                    // Speaks the String Sound
                    ttsManager.initQueue(textExercise);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so MainActivity10 starts without the earlier screens beneath
                // it.
                finishAffinity();
            }
        }.start();

        //Finalizar Actividad Cerrar Ejercicios
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is paused here, so dismissing the exit dialog with Continuar or
                // its close icon leaves it paused until the continue icon is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir Red Social
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, so the timer does not finish and open
                // MainActivity10 while the chooser is on screen.
                isPaused = true;

                //Crear Intent Share
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timer already running: don't start a second one
                if (!isPaused) {
                    return;
                }
                // The resume announcement is spoken only when the voz preference is on, the same
                // switch that controls every other spoken line.
                if (sharedPref.getBoolean("voz", true)) {
                    //String
                    String nameSound = getResources().getString(R.string.sn_weiter);
                    // Speaks the String Sound
                    ttsManager.initQueue(nameSound);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer object is asked to stop before the new one replaces it in
                // countDownTimer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from duration. Progress is still
                // divided by duration*10, so the bar resumes at the same fraction: 20000 ms left
                // gives 20000 / 650 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        // These finishing steps match the first timer's, and the two must stay
                        // alike because either timer may be the one that finishes.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //String
                            String textExercise = ejercicioName;
                            // Speaks the String Sound
                            ttsManager.initQueue(textExercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the gif and sets the flag. The countdown stops at its next
                // tick, and the time left stays in timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //String
                    String nameSound = getResources().getString(R.string.sn_pause);
                    // Speaks the String Sound
                    ttsManager.initQueue(nameSound);
                }

            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick and its
                // onFinish never opens MainActivity10 after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //String
                    String textExerciseBefore = ejercicio0Name;
                    // Speaks the String Sound
                    ttsManager.initQueue(textExerciseBefore);
                }

                // The previous exercise's name, z88, was spoken above. finish removes only this
                // pause screen, unlike onFinish, which uses finishAffinity.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward stops this timer first; otherwise the pending countdown would
                // open MainActivity10 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the String Sound
                    ttsManager.initQueue(ejercicioName);
                }

                // Opens the same screen as onFinish, but with finish instead of finishAffinity, so
                // screens below this one stay in the task.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, for example after returning from
        // the detail screen, whether or not the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The gif stops while the screen is not visible, and onStart restarts it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Being an inner class lets the buttons set isCanceled and call finish and startActivity
         * on the enclosing activity. Constructing it shows the dialog at once.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled is set before finish, so any later timer callback exits early
                    // through its flag checks. Clase7ActivityNivel_1 is then started from the
                    // application context.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only dismisses the dialog. The countdown stays paused until the
                    // continue icon on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the ad is loaded.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //Add this for testing on device.
        // Both listener overrides only call their super methods.
        mBottomBanner.loadAd(request); mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check guards the banner lookup. Resume and pause follow this activity's own
        // lifecycle.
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
        // When the activity is destroyed, this asks any running countdown to stop, alongside
        // destroying the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
