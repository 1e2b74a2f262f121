/*
 * Runs a 20-second rest screen before the next exercise. It shows that exercise's name and GIF,
 * counts down with a text timer and a progress bar, and at the end can whistle and speak the name
 * before opening MainActivity15 and finishing this task's activities. Two flags shared by every
 * listener steer the countdown. isPaused makes the running timer cancel itself at its next tick
 * while timeRemaining keeps the last time left, and isCanceled also marks that the screen is being
 * left. Pause, info, detail, share, close and Back all set isPaused, and only the Continue button
 * clears it by starting a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken only by the left button. ejercicioName is the title and is spoken
     * when the countdown ends or the right button is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds. It is also the divisor in the progress formula, so the bar is
     * scaled to this full length even after a resume.
     */
    private int duration;
    /**
     * Read by every tick and by onFinish of whichever timer is running. Setting it to true is all
     * that pausing does.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, exit in the close dialog), so that no
     * later tick or onFinish can open the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from the last tick that ran while not paused; it stays 0 until the
     * first such tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the layout is built for one orientation only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView bntInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        bntInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses before opening the info dialog. Closing that dialog
                // leaves isPaused set, so the user resumes with the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(Pause_15.this);
            }
        });
        // datos de pause ##########################################################################
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // ejercicio name ##########################################################################
        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);
        // gif #####################################################################################
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the view stays empty; onStart and onStop still call
            // start and stop on it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colour with red.
        ejer8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // layout para info clases #################################################################
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout b5 = (LinearLayout) findViewById(R.id.info);
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // This activity stays underneath and stays paused, so after returning the
                // countdown waits for Continue.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // - ejercicios - ##########################################################################
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);

        // Hides indicator icons nine to fifteen, matching the seven rows the info dialog hides.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
        // banner ##################################################################################
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // pause ###################################################################################
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferences are read inside each callback rather than cached, so a changed "pito" or
        // "voz" setting applies at the next check; both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 × 1000 = 20000 ms, computed in int and then widened to long.
        long milliseconds = duration * 1000;
        // A tick every 100 ms sets both the resolution of timeRemaining and the delay before a
        // pause takes effect.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long i) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19950 ms shows as 19 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(i / 1000));
                    // Dividing by duration × 10 = 200 maps milliseconds to 0–100; for example,
                    // 20000 gives 100, 10000 gives 50 and 150 gives 0.
                    int progress = (int) (i / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = i;
                } else {
                    // This is where a pause or cancel actually stops the timer, at the first tick
                    // after the flag is set. Because timeRemaining is not updated here, it keeps
                    // the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against opening the next screen if the flags were set after the last
                // tick.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back from MainActivity15 does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        // buttons #################################################################################
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog is only shown. The timer keeps running until it reads isPaused
                // at its next tick.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the rest just like the other buttons; after coming back, Continue
                // is needed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // boton continuar: reanuda la cuenta atras con el tiempo restante
        ImageView boton_continuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last running tick: for example, pausing at 12300 ms starts a
                // 12300 ms timer that shows 12 and progress 61.
                long millis = timeRemaining;
                // The old timer may still be alive if pause was pressed less than one tick ago.
                // Because isPaused is now false it would not cancel itself, so it is cancelled
                // here before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's onTick and onFinish, so any change to those
                // callbacks has to be made in both places.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long i) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(i / 1000));
                            // Progress is still divided by the full duration, so the resumed bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (i / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = i;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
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
        // boton pausa #############################################################################
        final ImageView boton_pausa = (ImageView) findViewById(R.id.pausa);
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself at its next tick and keeps
                // timeRemaining for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });
        // left ####################################################################################
        ImageView boton_previous_ejercicio = (ImageView) findViewById(R.id.left);
        boton_previous_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels at its next tick and its
                // onFinish returns early. This path then goes back to MainActivity7 with a plain
                // finish(), unlike onFinish's finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // right ###################################################################################
        ImageView boton_next_ejercicio = (ImageView) findViewById(R.id.right);
        boton_next_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same screen onFinish would,
                // MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * A non-static inner class, so its listeners can set isCanceled and call finish and
     * startActivity on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button boton_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing with the X leaves the activity paused, because the caller set
                    // isPaused before opening the dialog.
                    dialog.dismiss();
                }
            });
            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving, so any tick still due cancels the timer
                    // and its onFinish cannot open MainActivity15; then Clase9ActivityNivel_3
                    // opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
                }
            });
            boton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dialog button only dismisses the dialog; the countdown restarts only
                    // through the screen's own Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible again. It does not read
        // isPaused and does not touch the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly, because super.onBackPressed is not called; it
        // opens the close dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the bottom
     * banner; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is paused, resumed and destroyed in step with the activity lifecycle; the
        // null checks cover a banner that was never assigned.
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
        // Cancelling here stops any tick from touching views or starting activities after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
