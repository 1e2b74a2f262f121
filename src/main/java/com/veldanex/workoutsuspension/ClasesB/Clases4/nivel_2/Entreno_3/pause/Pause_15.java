/*
 * Runs a ten-second get-ready countdown before the next exercise. The screen shows that exercise's
 * title and looping GIF, and when the countdown ends it whistles, speaks the exercise name and
 * moves on. onCreate wires the views and starts a CountDownTimer; each tick updates the seconds
 * label and the progress bar and records timeRemaining. The handlers and the timer share the
 * isPaused and isCanceled flags: a handler that sets one makes the running timer cancel itself on
 * its next tick, and Continue builds a fresh timer from timeRemaining. The arrows and the exit
 * dialog leave for other screens.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * isPaused freezes the countdown without leaving; isCanceled is set when leaving the screen.
     * Every onTick and onFinish checks both, so a timer that is still scheduled does nothing once
     * either flag is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which is where Continue restarts. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and closing the dialog does not
                // resume it; only Continue does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno3(Pause_15.this);
            }
        });

        // The title and GIF are trx_06, the eighth row of DialogInfoClases4Nivel2Entreno3.
        // ejercicio0Name holds trx_05, the row before it, which the left arrow speaks.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the screen works without an
        // animation.
        try {
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }

        final ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the countdown, which stays paused on return
                // until Continue is tapped.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The banner must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo ejercicio
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so its fill shrinks toward the other end
        // as progress falls from 100 to 0.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10, d is 10 * 1000 = 10000 ms, with a tick requested every 100 ms.
        long d = duration * 1000;
        countDownTimer = new CountDownTimer(d, 100) {

            public void onTick(long millisUntilFinished) {
                // A flag is noticed only on a tick, so a pause cancels this timer at the next
                // tick, and timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 9950 ms shows "9" and the last
                    // second shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 100, so the remaining time maps to 0–100: 10000 ms gives
                    // 100 and 4300 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or an exit neither plays sounds nor
                // navigates.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences default to true, so the whistle and speech play
                // unless turned off.
                Boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // VOZ METODO
                Boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String textTos = ejercicioName;
                    ttsManager.initQueue(textTos);
                }

                progressBar.setProgress(0);

                // The natural end of the countdown hands over to MainActivity15.
                Clase4Nivel2Entreno_Pause_Fin();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the countdown paused; the dialog instance is not
                // stored.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown too; it resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue does nothing while the countdown runs, so only one timer counts down.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // VOZ METODO
                Boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String textTos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTos);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so only one runs. The new one starts from
                // timeRemaining: paused at 6300 ms, it restarts with 6300 ms and the label shows
                // "6".
                long d = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's callbacks, so a change to tick or finish
                // logic must be made in both.
                countDownTimer = new CountDownTimer(d, 100) {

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
                        if (isPaused || isCanceled) return;
                        // VOZ METODO
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTos = ejercicioName;
                            ttsManager.initQueue(textTos);
                        }

                        progressBar.setProgress(0);

                        Clase4Nivel2Entreno_Pause_Fin();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the arrows, this leaves isCanceled false, so Continue can resume from
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                // VOZ METODO
                Boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String textTos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTos);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer cancels on its next tick
                // and its onFinish cannot also open MainActivity15.
                isPaused = true;
                isCanceled = true;

                // VOZ METODO
                Boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String textTos = ejercicio0Name;
                    ttsManager.initQueue(textTos);
                }

                // Goes back to MainActivity7, closing only this screen.
                Clase4Nivel2Entreno_Pause_Cancelar();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the wait and opens MainActivity15 at once. It uses finish()
                // rather than the finishAffinity() of the natural end, so only this screen closes.
                isPaused = true;
                isCanceled = true;

                // VOZ METODO
                Boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String textTos = ejercicioName;
                    ttsManager.initQueue(textTos);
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
        // The GIF runs only while the activity is visible; these two hooks do not touch the
        // countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * finishAffinity closes this activity and the ones below it with the same affinity, so
     * pressing back in MainActivity15 does not return to this countdown.
     */
    private void Clase4Nivel2Entreno_Pause_Fin() {
        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();
    }

    private void Clase4Nivel2Entreno_Pause_Cancelar() {
        Intent intent = new Intent(Pause_15.this, MainActivity7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * As an inner class, the dialog's listeners can set the activity's isCanceled flag and call
     * finish() and startActivity on it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's Continue button only dismiss it; the countdown stays
            // paused until Continue is tapped on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so the paused timer stays inert if a tick
                    // or onFinish arrives.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // finish() only schedules the close, so this activity can still start
                    // Clase4Nivel2Entreno3 afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class));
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
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Builds a request marked for the test device and loads it into the banner; the listener
     * callbacks do nothing.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Only the banner is paused here; isPaused is not set, so the countdown keeps running
        // while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its onFinish cannot open MainActivity15 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
