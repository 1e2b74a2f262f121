/*
 * Runs one timed exercise of a suspension-training routine. onCreate loads the exercise texts and
 * an animated GIF from the assets folder, wires the buttons, and starts a 25-second countdown that
 * updates a label and a progress bar. Pause, info, share, close and back share the flags isPaused
 * and isCanceled with the timer, which cancels itself on its next tick when either flag is set.
 * timeRemaining holds the last ticked value, so the continue button can start a fresh timer from
 * that point. When the countdown ends or right is pressed, the screen announces the next exercise
 * and hands off to Pause_6; left hands off to Pause_5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Texts and asset names for this exercise. ejercicioNext is the name spoken when moving
     * forward, whether by the right button or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Registered as a test device on the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created near the end of onCreate. Every handler that speaks uses it, so they depend on
     * onCreate having run to the end.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    //Contador
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 25 in onCreate. The continue timer divides by duration *
     * 10, so this value must not be zero.
     */
    private int duration;
    /**
     * Set by pause, info, close, share and back. A running timer cancels itself on the next tick
     * that sees it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so a pending tick or onFinish does nothing. The continue
     * button clears it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the length of the timer that continue
     * starts. It stays 0 until a tick has recorded a value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //portrait mode
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused, so the timer cancels itself while the
                // info dialog is open. The user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno8(MainActivity5.this);
            }
        });


        // Name and description are read from the same string resource.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView icon = findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it plays. If opening or reading fails,
        // the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Copies captured by the info click handler and passed as the titulo, desc, gif and video
        // extras to DetailActivityClases.
        String title = ejercicioName;
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the workout first, in the same way as the info dialog.
        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        // The shared layout has icon slots up to ejer15; this screen hides ejer9 through ejer15.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "25";
        // Parsed from a fixed string, so duration is always 25 seconds here.
        duration = Integer.parseInt(value);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner. onResume, onPause and onDestroy pass the lifecycle on to the same
        // view.
        setUpBottomBanner();


        ImageView next = findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so tapping continue during a running countdown never
                // starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled before the new one starts, so only one timer updates
                // the views. Example: paused with 12,340 ms left, the new timer runs 12,340 ms and
                // the bar restarts at 12340 / 250 = 49.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is one hundredth of the full length in milliseconds:
                            // 25 * 10 = 250. So 12,500 ms left gives progress 50 and the label
                            // shows 12.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue unless the voz preference is off. A preference that was
                // never saved counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(tts);
                }
            }
        });

        /*** Pausa ****************************************************************************************************************************/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly. It sets isPaused, and the next tick
                // cancels the timer, leaving timeRemaining at its last recorded value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });

        //Botones siguiente y anterior
        // Botón izquierdo: pause_4
        // Botón derecho: pause_5
        /*************************************************** Next and Back *****************************************************************/

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer neither updates the views
                // nor calls onCountdownFinish after Pause_5 has started.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name.
                    String tts = getResources().getString(R.string.pausa);
                    tts += ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);	//no animation
                // finish removes this screen from the back stack, so going back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same flag handling as left, but names the next exercise and goes to
                // Pause_6, as onCountdownFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    tts += ejercicioNext;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);	//no animation
                finish();
            }
        });


        /*** Cerrar  ****************************************************************************************************************************/
        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Dismissing the dialog with its X or Continuar
                // button leaves the workout paused until the continue button is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*** Compartir  ****************************************************************************************************************************/
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout in the same way before the system chooser opens.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*** Contador y TTS  ****************************************************************************************************************/
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as its value falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Must be initialised before any spoken cue. It is queued by continue, pause, left, right
        // and onCountdownFinish.
        ttsManager.init(this);

        // 25 * 1000 = 25,000 ms. The divisor time / 100 below is 250, the same as the duration *
        // 10 that the continue timer uses.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 12,500 ms left gives 12 on the label and 50 on the bar.
                    int progress = (int) (millisUntilFinished / (time / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or cancelled timer must not move the routine on to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it starts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the workout.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; instances are created only for
     * that effect.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context contex) {
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it without leaving the routine.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bOk = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bOk3 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bOk4 = (Button) dialog.findViewById(R.id.buttonContinuar);
            bOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bOk3.setOnClickListener(new View.OnClickListener() {     //Cerrar
                @Override
                public void onClick(View v) {
                    // Exit path: isCanceled silences the timer callbacks, finishAffinity closes
                    // this task's activities, and Clase6Nivel2Entreno8 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });
            bOk4.setOnClickListener(new View.OnClickListener() {     //Continuar
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Runs when the countdown reaches zero. It resets the bar, plays the whistle and speech if the
     * preferences allow, then moves to Pause_6. This is the same target as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // cuando se acaba el tiempo
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only if the pito preference is on; a preference that was never
            // saved counts as on.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.pausa);
            tts += ejercicioNext;
            ttsManager.initQueue(tts);
        }

        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);    // no animation
        finish();
    }
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the ad loads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loading has no effect on the workout screen.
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
        // Cancelling here stops any pending callbacks from touching the views after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
