/*
 * Runs a 35-second "get ready" countdown before an exercise. It shows the trx_01 gif, the exercise
 * title, a progress bar and a seconds counter; when the countdown ends it whistles, speaks the
 * exercise name and replaces the whole task with MainActivity7. The isPaused and isCanceled flags
 * are shared by every click handler and timer callback: handlers set them, and the running timer
 * reads them on each tick to cancel itself and in onFinish to skip the transition. timeRemaining
 * keeps the last ticked value so the continuar button can start a new timer from that point. The
 * arrows jump straight to MainActivity6 or MainActivity7, the close button and the back key open a
 * confirm-exit dialog, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in whole seconds. Besides setting the timer length, it scales the progress
     * value on each tick.
     */
    private int duration;

    /**
     * Set to true by any handler that stops the countdown. The timer does not stop right away: its
     * next onTick sees the flag and cancels itself. The continuar button clears the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer0;
    /**
     * Set to true only when the screen is being left (arrows or the exit dialog), so that a
     * pending tick or finish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; this is the starting length for the timer built
     * by continuar.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon freezes the gif and raises isPaused, so the countdown halts while
        // DialogInfoClases9Nivel1 is shown; continuar must be tapped to resume.
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases9Nivel1(Pause_7.this);
            }
        });

        // ejercicio0Name is what the back arrow speaks, while ejercicioName is spoken when moving
        // on. Both are read from the same string resource here.
        ejercicio0Name = getResources().getString(R.string.trx_01);

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory for GifImageView. If the asset cannot be
            // opened, the IOException is swallowed and the view simply shows no animation, while
            // the rest of the screen still sets up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing
        }

        // Tints the ejer7 indicator red and hides ejer9 to ejer15, so the row of indicators marks
        // this step in the sequence.
        ImageView imageRef = findViewById(R.id.ejer7);
        imageRef.setImageResource(R.drawable.ic_ejercicios);
        imageRef.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotoPrincipal = findViewById(R.id.image);
        fotoPrincipal.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them as Intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Onclick en Info
        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen also pauses the countdown. Because onStart restarts the gif on
        // return but not the timer, the user resumes with continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView imageRef9 = findViewById(R.id.ejer9);
        imageRef9.setVisibility(View.GONE);
        ImageView imageRef10 = findViewById(R.id.ejer10);
        imageRef10.setVisibility(View.GONE);
        ImageView imageRef11 = findViewById(R.id.ejer11);
        imageRef11.setVisibility(View.GONE);
        ImageView imageRef12 = findViewById(R.id.ejer12);
        imageRef12.setVisibility(View.GONE);
        ImageView imageRef13 = findViewById(R.id.ejer13);
        imageRef13.setVisibility(View.GONE);
        ImageView imageRef14 = findViewById(R.id.ejer14);
        imageRef14.setVisibility(View.GONE);
        ImageView imageRef15 = findViewById(R.id.ejer15);
        imageRef15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "35";

        duration = Integer.parseInt(tiempo);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        // The TTS manager is initialised before the timer starts, so onFinish and the handlers can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);
        // 35 seconds becomes 35000 ms, with a tick every 100 ms.
        long duration0 = duration * 1000;
        countDownTimer0 = new CountDownTimer(duration0, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled flag cancels this timer from inside its own tick. The last
                // value stored in timeRemaining is left as the resume point.
                if (isPaused || isCanceled){
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0 to 100 scale. duration * 10 is 350, so 35000
                    // ms gives 100, 17500 ms gives 50, and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }
            public void onFinish() {
                // The guard prevents a timer that finishes after the user paused or navigated away
                // from launching MainActivity7.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to true when
                // they have never been set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and any activities below it in the same
                // task, so back from MainActivity7 does not return here.
                finishAffinity();
            }
        };
        countDownTimer0.start();

        // DialogCerrarRutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Dismissing the dialog does not clear isPaused,
                // so the countdown stays stopped until continuar is tapped.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent txtIntent = new Intent(Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                txtIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(txtIntent,"Share with"));
            }
        });

        // Continuar: resumes the countdown from the remaining time
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused; otherwise a second timer would run alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }

                gifImageView.startAnimation();

                // Both flags are cleared so the new timer's ticks and finish are not ignored.
                // Clearing isCanceled also lets this path restart after a cancel.
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;
                // Cancels the old timer explicitly, in case it has not yet reached a tick that
                // would cancel it itself.
                if (countDownTimer0 != null) {
                    countDownTimer0.cancel();
                }
                // The new timer starts from timeRemaining rather than the full 35 s. Its progress
                // is still scaled by duration, so the bar continues from the same point; for
                // example, 12000 ms left resumes at 34.
                CountDownTimer countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled){
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                // Stored back into countDownTimer0 so that a later continuar or onDestroy cancels
                // the timer that is actually running.
                countDownTimer0 = countDownTimer;
            }
        });

        // pause
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only raises the flag and stops the gif; the timer ends itself at its next tick,
        // within about 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        // Back
        ImageView flechaIzquierda = findViewById(R.id.left);
        flechaIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer's tick and finish from acting after this
                // screen starts leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows call finish(), which closes only this activity.
                finish();
            }
        });

        // Forward
        ImageView flechaDerecha = findViewById(R.id.right);
        flechaDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible, even if isPaused is set; the
        // countdown itself is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour: it shows the exit dialog and pauses instead of
        // closing the screen.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent window background as soon as it is
     * constructed; callers create it only for that side effect. It writes the enclosing activity's
     * isCanceled flag.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Raising isCanceled before finishing keeps a stray finish callback from
                    // starting MainActivity7 after the user chose to leave. The user is then sent
                    // to Clase9ActivityNivel_1.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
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

    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID as a test device for this ad request. The listener
        // callbacks are left empty.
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
        // The banner is resumed and paused along with the activity. The null checks cover a banner
        // view that was never found.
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
        // Stops the current countdown so it cannot tick or navigate after the activity is
        // destroyed, then releases the banner.
        if (countDownTimer0 != null) {
            countDownTimer0.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
