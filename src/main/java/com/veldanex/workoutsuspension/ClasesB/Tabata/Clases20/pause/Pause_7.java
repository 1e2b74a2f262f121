/*
 * Runs a ten-second "get ready" rest screen that plays an exercise GIF, counts down with a
 * progress bar, and then moves on to the MainActivity7 workout step. A CountDownTimer drives the
 * display, and the two flags isPaused and isCanceled are shared between the timer callbacks and
 * every button. Pausing never stops the timer directly: the next tick sees a flag and cancels it.
 * Continuing builds a fresh timer from timeRemaining. Finishing the countdown or pressing next
 * opens MainActivity7, previous opens MainActivity6, and the close dialog returns to
 * Clase20Activity, with an optional whistle and spoken cue read from shared preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.DialogInfoClases20;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device, so this device gets test ads in the
     * bottom banner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    //TTS object
    private TTSManager ttsManager = null;
    /**
     * Exercise data is set once in onCreate. The listeners read it later for the title, the detail
     * screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    // binding object with views
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both timers also use it to scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    // boolean flag to check if the activity is paused or not
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // boolean flag to check if the activity is canceled or not
    private boolean isCanceled = false;
    // long variable to store the time remaining
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setting the view
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20(Pause_7.this);
            }
        });

        // Name of the previous exercise, spoken only when the user goes back to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        TextView tituloTextView = (TextView)findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory. If the asset is missing or unreadable the
        // exception is swallowed and the GIF view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);


        // Final copies let the anonymous listener read the exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout clicInfo = (LinearLayout) findViewById(R.id.info);
        clicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases reads these extra keys; they must match its lookups.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // call up load adds method
        setUpBottomBanner();

        TextView prepare = findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 10, so totalTime is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long totalTime = duration * 1000;
        // Ticks every 100 ms. Each tick updates the text, the bar and timeRemaining unless a flag
        // is set.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how a pause takes effect, so the timer can run
                // up to one more interval after a flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so progress is millis / 100: 10000 ms gives 100, 4550
                    // ms gives 45, and the value falls toward 0. The text shows whole seconds, so
                    // 9999 ms displays "9".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a timer that reaches its end after a flag was set but before a
                // tick could cancel it.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from the next step does not return here.
                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0); //0 for no animation
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, and the flag then makes the next tick cancel the timer.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, which stays paused after returning until continue
                // is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // create a button and onclick listener to continue the countdown
        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless a pause is pending, so repeated taps do not start extra
                // timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Saves the remaining time before cancelling the old timer, which might otherwise
                // still be ticking.
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // create a new countdowntimer
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished2) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                            // Still divided by the full duration, not the shortened length, so the
                            // bar resumes at the value it had when paused.
                            int progress2 = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progress2);
                            timeRemaining = millisUntilFinished2;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent nextIntent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the voice cue follows if "voz" is enabled, which it is by
                // default.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });



        ImageView btnleft  = (ImageView) (findViewById(R.id.left));
        btnleft .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish returns
                // without opening MainActivity7 as well. Only finish is used here, unlike the
                // finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent nextIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });


        ImageView btnright = (ImageView) (findViewById(R.id.right));
        // Skips the rest of the pause and opens MainActivity7 straight away, speaking the upcoming
        // exercise name.
        btnright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent nextIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including after returning from the
        // detail or share screens. The countdown is not resumed here.
        gifImageView.startAnimation();
    }

    // method called when activity is stopped
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    // method called when back button is pressed
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Method to load bottom banner ad
     */
    private void setUpBottomBanner() {
        // Loads the bottom banner once. The empty listener callbacks take no action.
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
        // The banner is resumed and paused along with the activity.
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
        // Cancelling here keeps a running timer from calling onFinish and starting MainActivity7
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }



    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is enough to
     * display it. Its buttons read isCanceled and the activity's own finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap, like Cerrar and Continuar, only closes the
            // dialog. The countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button Cerrar is clicked, close the custom dialog
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // if button Salir is clicked, leave the routine and go back to the class screen
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as cancelled before leaving, so any remaining tick or
                    // onFinish does nothing. Then it returns to the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase20Activity.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });



            dialog.show();


        }

    }
}
