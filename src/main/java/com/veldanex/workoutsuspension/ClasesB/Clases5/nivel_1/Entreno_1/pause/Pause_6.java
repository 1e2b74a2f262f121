/*
 * Runs a timed rest screen between two exercises of a suspension-training routine. It shows the
 * next exercise's title and animated GIF, counts down 45 seconds on a text view and a progress
 * bar, then plays a whistle and speaks the exercise name, depending on preferences, before opening
 * MainActivity6. The isPaused and isCanceled flags are shared by every handler and by the timers:
 * setting either makes the running timer cancel itself on its next tick and makes onFinish return
 * early. Pause only sets the flag, while Continue builds a fresh timer from the last remaining
 * time recorded by onTick. The arrows jump to MainActivity5 or MainActivity6, Back or the close
 * icon open a dialog that can leave the routine, and a bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Text-to-speech helper, initialised in onCreate and used to speak the exercise names and the
     * pause and continue cues.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Set by the pause, info, share, close, Back and arrow actions; a timer that sees it on a tick
     * cancels itself, and only the Continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left by an arrow or by the exit dialog, so the timer neither
     * keeps ticking nor runs onFinish; Continue also resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue starts its new timer from
     * this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * Rest length in seconds; the progress formulas divide by duration times 10, so a full rest
     * maps to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    /**
     * Builds the screen and all its handlers, then starts the first countdown straight away, so
     * the rest begins as soon as the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown and the GIF; the countdown stays
                // paused until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(Pause_6.this);
            }
        });
        // ejercicio0Name is the previous exercise, spoken when the left arrow returns to
        // MainActivity5; the other values describe the exercise coming next.
        ejercicio0Name= getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc= getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        // Passed on unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "YydaGr2-88o";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app's assets fully into memory before being handed to the
            // view; if the asset can't be opened or read, the exception is ignored and no
            // animation is set.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Referencia del ImageView
        ImageView imageView = findViewById(R.id.ejer6);
// Establecer el recurso dibujable en el ImageView
        imageView.setImageResource(R.drawable.ic_ejercicios);
// Establecer el color deseado utilizando un filtro de color
        int colorDeseado = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape but paints every visible pixel in the chosen colour.
        imageView.setColorFilter(colorDeseado, PorterDuff.Mode.SRC_IN);
        ImageView imageBanner = findViewById(R.id.image);
        imageBanner.setImageResource(R.drawable.clases_b_05);
        // The info listener reads these local copies, so the detail screen gets the values as they
        // were when onCreate ran.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Tapping the info strip pauses the countdown and opens the detail screen with the
                // title, description, GIF asset name and video id as extras.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With duration 45, tiempoDuration below is 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so as progress falls the filled part shrinks
        // from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        long tiempoDuration = duration * 1000;
        //logica de inicio/////////////////////////////////////////////////////////////

        //contador zero
        countDownTimer = new CountDownTimer(tiempoDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds the screen paused or left cancels this timer instead of
                // updating it; timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 44999 ms shows 44 and the final
                    // second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Milliseconds are divided by duration * 10, which is 450 here: 45000 ms gives
                    // 100, 22500 ms gives 50 and 300 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                        // If a flag was set after the last tick, the countdown ends silently here,
                        // without the whistle, the speech or moving on.
                        if (isPaused || isCanceled) return;
                        // Both the whistle ("pito") and the spoken name ("voz") count as on when
                        // the preference has never been written.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task, not just this one, so Back
                // from MainActivity6 will not come back to this pause screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor; the countdown is paused while it is
                // open, and closing it without exiting leaves it paused until Continue.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share pauses the rest and hands a plain-text message to the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Speaks the continue cue only when voice is on, then restarts the GIF and clears
                // both flags before the new timer runs, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled; the new timer counts down only what
                // was left, e.g. pausing at 30200 ms resumes with 30200 ms and the bar continuing
                // from 30200 / 450 = 67.
                long timeRemainingToResume = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemainingToResume, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same formula as the first timer, still using the full duration, so
                            // the bar resumes where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only stops the GIF and sets the flag; the timer itself stops when its next
                // tick sees the flag.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause_left = (ImageView) findViewById(R.id.left);
        pause_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused so that the running timer cancels on its
                // next tick instead of reaching onFinish and opening MainActivity6 after this
                // screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen and finishes this one, so it is not
                // left underneath MainActivity5.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView pause_right = (ImageView) findViewById(R.id.right);
        pause_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead still cancels the timer first, so MainActivity6 is started once,
                // by this handler, rather than a second time by onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }

    /**
     * Confirmation dialog for leaving the routine; creating an instance builds and shows it at
     * once, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back also dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and Continuar only dismiss the dialog; neither clears isPaused, so
            // the user still has to press the continue icon to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the timer from firing onFinish after finish, which
                    // would otherwise still open MainActivity6.
                    isCanceled = true;
                    dialog.dismiss();
                    // This screen finishes and the routine's screen Clase5Nivel1Entreno1 is
                    // started in its place.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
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

    /**
     * The GIF restarts whenever the activity becomes visible again, for example after returning
     * from the detail screen, even though the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

    }

    /**
     * The animation stops whenever the activity is no longer visible; onStart starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it pauses the rest and asks for confirmation through the same
     * dialog as the close icon.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called once from onCreate; the request registers DEVICE_ID as a test device, and the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Resumes the banner with the activity; onPause below pauses it again.
     */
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

    /**
     * Cancels whichever timer is current, the first one or the last one built by Continue, so it
     * stops ticking once the activity is gone, and releases the ad view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
