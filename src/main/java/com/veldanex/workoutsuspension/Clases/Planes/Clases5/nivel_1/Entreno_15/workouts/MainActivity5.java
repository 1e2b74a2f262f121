/*
 * Runs a single 35-second exercise of the workout: its GIF, title and preview image, a countdown
 * readout and progress bar, voice prompts, and on completion a move to Pause_6. Button handlers
 * halt the countdown only through the isPaused and isCanceled flags, which the timer checks on
 * each 100 ms tick before cancelling itself, and timeRemaining keeps the last live value so
 * continue can build a replacement timer. The left button goes to Pause_5 and the right to
 * Pause_6, each speaking an exercise name first. Close and Back open an exit dialog that clears
 * the task and returns to the Clase5Nivel1Entreno15 screen; only a banner ad is loaded.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    String ejercicioName;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Seconds, fixed at 35; onCreate later declares a local long of the same name that holds the
     * millisecond value.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Raised by info, detail, pause, share, close and Back; only continue lowers it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left; it both cancels the timer on its next tick and keeps
     * onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only on ticks that run while neither flag is set; continue restarts
     * the countdown from it.
     */
    private long timeRemaining = 0;

    /**
     * Used only in the banner's ad request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself on construction, so the reference is not needed; the
                // exercise is paused while it is open.
                DialogInfoClases5Nivel1Entreno15 cuadro = new DialogInfoClases5Nivel1Entreno15(MainActivity5.this);
            }
        });

        // ejercicioNext is the name spoken by the right button and by a natural finish;
        // ejercicioName is spoken by the left button.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory; an unreadable asset is ignored and the view
            // stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //ignored
        }

        // Final copies that the anonymous listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise detail screen after pausing; coming back does not resume the
                // countdown.
                Intent intent = new Intent(MainActivity5.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String temp = "35";
        // 35 seconds, so the countdown below runs 35000 ms.
        duration = Integer.parseInt(temp);
		
		mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
		
		final ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only when a pause is in effect, so taps during a running countdown are
                // ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el temporizador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    // Runs even after a pause if the remaining time ran out before the tick that
                    // would cancel it, which moves on to Pause_6.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so the voice speaks unless it has been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Raising the flag is enough: the running timer cancels itself within one tick and
                // keeps the last timeRemaining for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags go up before leaving so the old timer neither updates views nor
                // reaches onCountdownFinish.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                Intent intent = new Intent(MainActivity5.this,
                        Pause_5.class);
                startActivity(intent);
                // No transition animation, and finish keeps this exercise off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                Intent intent = new Intent(MainActivity5.this,
                        Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses; closing the dialog without exiting keeps the
                // pause.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store page address as plain text through the system chooser; the
                // exercise stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar 180 degrees so it drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // 35 * 1000 = 35000 ms for the first countdown.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Uses the field through MainActivity5.this because the local long named
                    // duration (milliseconds) shadows the seconds field; the local would give a
                    // divisor 1000 times too large.
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a pause or exit that arrived after the final tick.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown stays in whatever paused state it had.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set: clears the bar, whistles if "pito"
     * allows (default on), speaks the pause text joined directly to the next exercise's name if
     * "voz" allows, and replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request marked for DEVICE_ID; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        super.onResume();
        // Keeps the banner in step with the activity's lifecycle; the null check covers a layout
        // without the banner view.
        if (mBottomBanner !=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor; as an inner class its buttons can set
     * the activity's flags and finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or Back changes nothing else, so the exercise remains
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the timer so it cannot start Pause_6 after the routine is left.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity ends this activity and those beneath it in the task that
                    // share its affinity, then the Clase5Nivel1Entreno15 screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the exercise stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
