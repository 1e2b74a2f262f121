/*
 * Runs a 40-second rest countdown before the exercise shown in MainActivity14, then opens that
 * screen on its own. Every listener shares three fields. isPaused makes the running countdown
 * cancel itself, isCanceled marks that the screen is being left for good, and timeRemaining keeps
 * the last ticked value so Continue can build a new timer from it. Info, detail, share, close and
 * Back only set isPaused, so the countdown stays stopped until the Continue button is pressed. The
 * arrow buttons and the exit dialog also set isCanceled and leave, to MainActivity13,
 * MainActivity14 or Clase5Nivel2Entreno15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It sets both the timer length and the progress divisor, so the
     * computed progress starts at 100 for any value: D * 1000 ms divided by D * 10 is 100.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by every tick and by both onFinish guards. Pause, info, detail, share, close and Back
     * set it to true, and only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit dialog when this screen is being left. Only Continue
     * resets it.
     */
    private boolean isCanceled = false;
    /**
     * Written on every tick, not only when pausing, so it holds the last value shown. It stays 0
     * until the first tick has run.
     */
    private  long timeRemaining = 0; // Variable para almacenar el tiempo restante cuando se pausa el temporizador

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Kept apart from ejercicioName because only the left arrow speaks it.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog only raises isPaused. Nothing in this class clears it
                // when the dialog closes, so the countdown stays stopped afterwards until Continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno15 dEntreno = new DialogInfoClases5Nivel2Entreno15(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z83);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array before it is handed to the view. If
            // the asset cannot be opened or read, the empty catch leaves the view without an
            // animation and setup carries on.
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();

        } catch (IOException e) { }


        ImageView image_ejer13 = findViewById(R.id.ejer14);
        image_ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        image_ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image_ejer = findViewById(R.id.image);
        image_ejer.setImageResource(R.drawable.clases_05);

        LinearLayout buttonClick = findViewById(R.id.info);
        // These final local copies let the anonymous listener below capture the four values as
        // they stand at this point.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        buttonClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen opens over this one. isPaused keeps the countdown from running
                // out and navigating away while the detail screen is shown.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the two switches read below, pito for the whistle and voz for
        // the spoken cues. Each getBoolean call passes true as its default, so a switch that was
        // never set counts as on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so as progress falls it
        // empties in the other direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTS helper is set up here and reused for every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Plain int arithmetic: 40 * 1000 = 40000, which fits easily before it is widened to long.
        long timerDurationMillis = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timerDurationMillis,  100) {
            public void onTick(long millisUntilFinished) {

                // Every tick checks the flags and the timer cancels itself once one is set. A pause
                // therefore takes effect within one 100 ms tick.
                if (isPaused || isCanceled) { cancel();}
                else {
                    // Integer division truncates, so 39999 ms left shows as 39.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Maps the remaining ms onto 0..100. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every tick so Continue can restart from where this timer stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard keeps a paused or departing screen from whistling and navigating if
                // onFinish is still called.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

               if (sharedPref.getBoolean("voz", true)){

                    String ejercicioName = Pause_14.this.ejercicioName;
                   // Announces the exercise that MainActivity14 is about to show.
                   ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition( 0, 0);
                // finishAffinity finishes this activity and the ones below it in the task with the
                // same affinity, so Back from MainActivity14 does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's Cerrar and Continuar buttons only dismiss it and leave isPaused
                // set, so after closing it the countdown can only restart through Continue.
                DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest, and coming back from the chooser does not resume it.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonGo = (ImageView) findViewById(R.id.continuar);
        buttonGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue only acts after a pause. While the countdown runs it returns at once,
                // so extra taps cannot start a second timer.
                if (!isPaused) return;



                if (sharedPref.getBoolean("voz", true)){

                    String sonido = getResources().getString(R.string.sn_weiter);
                    // Añadir el texto a la cola de reproducción
                    ttsManager.initQueue(sonido);
                }


                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see them and cancel it.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly because clearing isPaused above would
                    // let it go on ticking if it had not yet seen the flag. That would leave two
                    // countdowns writing the same views and both reaching onFinish.
                    countDownTimer.cancel();
                }
                // This is a fresh timer built from the saved remaining time, because the first one
                // has been cancelled. If timeRemaining is still 0 because no tick has run yet, it
                // finishes at once and jumps to the next exercise.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {cancel();}
                        else {
                                textView.setText("" + (millisUntilFinished / 1000));
                                // The divisor still uses the full duration, so the bar continues
                                // from the level it had when paused instead of refilling. For
                                // example, 20000 ms left still gives 50.
                                int progress = (int) (millisUntilFinished / (duration  * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {
                        // The same guard as the first timer's, so a pause during the resumed
                        // countdown also stops it from navigating.
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_14.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        Pause_14.this.overridePendingTransition( 0, 0);
                        // The resumed countdown ends exactly like the first one: whistle, name,
                        // then MainActivity14 with finishAffinity.
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only raises the flag. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value of the last tick before that.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){

                    String sonido1 = getResources().getString(R.string.sn_pause);
                    // Añadir el texto a la cola de reproducción
                    ttsManager.initQueue(sonido1);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set as well as isPaused so the running timer stops on its next
                // tick. Otherwise its onFinish could still open MainActivity14 after this activity
                // has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    // Going back announces the name read from z83 rather than the current
                    // exercise, matching the MainActivity13 screen that opens.
                    String ejercicioName = Pause_14.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                // MainActivity13 opens with plain finish(), unlike the countdown's finishAffinity,
                // so the activities below this one stay in the task.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the countdown dies and can't start MainActivity14 a second
                // time when it would have finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String ejercicioName = Pause_14.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Skipping ahead opens the same screen the countdown would, but the rest is cut
                // short and this activity is closed with finish().
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                Pause_14.this.overridePendingTransition( 0, 0);
                finish();
            }
        });



    }

    // Cuando apretas hacia atras en el movil
    @Override public void onBackPressed() { DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_14.this);
        // super is not called, so Back never leaves directly. It opens the close dialog and pauses
        // the countdown until Continue is pressed.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen returns to the foreground, even while isPaused
        // keeps the countdown stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device on the request. Both listener callbacks below
        // are empty, so loading or closing the banner has no effect on the timer.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        if (mBottomBanner != null) {
            // The banner is resumed here and paused in onPause, following the activity's own
            // state.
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
        if (countDownTimer != null) {
            // Cancelling here stops the latest timer from ticking into the views of a destroyed
            // activity or opening MainActivity14 after this screen is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance creates and shows the dialog in its constructor, so callers only create
     * the object and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside tap, which, like
            // Cerrar, leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so the stopped timer cannot navigate. Then the
                    // dialog is dismissed and this screen finished before Clase5Nivel2Entreno15
                    // opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
