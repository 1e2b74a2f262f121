/*
 * Shows a 45-second get-ready countdown before an exercise, along with its animated GIF, its title
 * and a bottom ad banner, then opens the next workout screen when time runs out. All the wiring
 * happens in onCreate: a CountDownTimer updates the seconds text and the progress bar every 100
 * ms. The isPaused and isCanceled flags are shared by every click listener and make a running
 * timer cancel itself on its next tick. Resuming builds a fresh timer from timeRemaining, the last
 * value a tick saved. Finishing, skipping forward or back, and the exit dialog each leave this
 * screen by starting another activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {


    /**
     * Device id given to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, share, close and back actions. Both timers read it on every tick and
     * in onFinish, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user skips to another exercise or exits, so a running timer cancels on its next
     * tick and its onFinish does nothing. Continue resets it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds. The progress maths divides by duration*10, so it must stay
     * positive.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    String ejercicioName , ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView imageInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog also pauses the countdown, which stays stopped until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(Pause_13.this);

            }
        });

        // Name spoken when the left arrow goes back to the previous exercise screen.
        ejercicio0Name = getResources().getString(R.string.trx_02);

        ejercicioName = getResources().getString(R.string.trx_24);
        TextView textNombre = findViewById(R.id.titulo);
        ejercicioDesc = getResources().getString(R.string.trx_24);
        textNombre.setText(ejercicioName);


        ejercicioGif = "trx_24.gif";
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array before it is handed to the view. If
            // the asset can't be opened, the view gets no animation and the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView image13 = (ImageView) findViewById(R.id.ejer13);
        image13.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer13 marker with the red colour resource, using SRC_IN so only the icon's
        // own pixels take the colour.
        image13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        ejercicioVideo = "PpHk_idgmws";

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo  = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;


        LinearLayout textInfo = findViewById(R.id.info);
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // as extras under these keys. The countdown pauses first.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Creo un objeto con mis preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds. The timer below works in milliseconds, so this becomes 45000.
        duration = Integer.parseInt(("45"));
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains toward the opposite end.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        //New Timer Restante
        long tiempoMillis = duration * 1000;
        // Ticks every 100 ms. A tick that finds the screen paused or canceled cancels the timer
        // instead of updating, so timeRemaining keeps the value from the last tick before the
        // pause.
        countDownTimer = new CountDownTimer(tiempoMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 gives the percent of time left. With 45 seconds the
                    // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    // The text shows whole seconds, so 44999 ms reads 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer stopped by a pause or a skip must not move on to the next screen.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name play unless the user turned off the "pito" or
                // "voz" preference. Both default to true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = ejercicioName;
                    ttsManager.initQueue(texto_voz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this,MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so going back from the next exercise doesn't return here.
                finishAffinity();
            }
        }.start();

        //Cerrar Rutina
        ImageView imageClose = (ImageView) findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the screen paused
                // until continue is pressed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through the system share chooser,
                // pausing the countdown first.
                Intent intent = new Intent();
                //set action of the intent
                intent.setAction(Intent.ACTION_SEND);
                //set MIME type for plain text

                intent.setType("text/plain");
                //add data to the plain text
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_voz);
                }
                // Resuming clears both flags before the new timer starts; otherwise its first tick
                // would cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The local duration hides the field, which is why the new tick reaches the 45
                // seconds through Pause_13.this. This keeps progress relative to the full
                // countdown: resuming at 20000 ms shows 20000/450 = 44.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally canceled itself on a paused tick already.
                    // Canceling again covers the case where it hasn't ticked since the pause.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (Pause_13.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Ends the same way as the first timer: whistle and name if enabled, then
                    // MainActivity13 replaces this screen.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto_voz = ejercicioName;
                            ttsManager.initQueue(texto_voz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation and sets the flag. The running timer stops itself
                // at its next tick, about 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_voz);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping back sets both flags, so the countdown can't finish into MainActivity13
                // while this screen closes. It then opens MainActivity12 and announces that
                // exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = ejercicio0Name;
                    ttsManager.initQueue(texto_voz);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity13 at once, announcing the
                // exercise as the timer would have.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto_voz = ejercicioName;
                    ttsManager.initQueue(texto_voz);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible: it starts here and stops in onStop.
        gifImageView.startAnimation();
    }
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed. Its listeners
     * reach the enclosing activity's flags and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button cancel = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit marks the countdown canceled, closes this screen and opens
                    // Clase5Nivel1Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
            });
            // Both the close icon and this button only dismiss the dialog, so the countdown stays
            // paused.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Loads the banner with a request built with the test device id. Both listener callbacks
        // are empty.
        AdRequest testAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(testAdRequest);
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
        // The banner is paused and resumed along with the activity.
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
        // The countdown is canceled and the banner destroyed along with the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
