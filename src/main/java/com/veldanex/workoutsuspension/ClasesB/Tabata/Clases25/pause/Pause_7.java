/*
 * Shows a ten-second pause screen before MainActivity7. It plays an asset GIF of the coming
 * exercise and counts down on a rotated progress bar. When the countdown ends it whistles, speaks
 * the exercise name and replaces the whole task with MainActivity7. The flags isPaused and
 * isCanceled and the value timeRemaining are shared by every listener and timer. Any button that
 * opens another screen, dialog or chooser sets isPaused, the running timer cancels itself on its
 * next tick, and only the continue button starts a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.Clase25Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.DialogInfoClases25;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * ejercicioName is the title, and it is spoken when the pause ends or on the right arrow.
     * ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the pause button and by every button that covers or leaves the screen. While it is
     * true, onTick cancels the timer and onFinish does nothing. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good (both arrows, and exit in the close dialog). It stops
     * the timer the same way as isPaused, and continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and continue restarts from this value.
     * It stays 0 if the screen is paused before any running tick has stored a value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in the bottom banner's ad request.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Add your device id
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Stops the GIF and pauses the countdown before creating DialogInfoClases25 for this
        // activity. Nothing here resumes the countdown afterwards; the user has to press continue.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases25(Pause_7.this);
            }
        });

        // Data for the coming exercise. The name and description both read R.string.trx_01, the
        // GIF is an asset file name, and the video value is only passed on as an extra.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes the GIF as a byte array.
        // On an IOException the exception is ignored and the screen goes on without the GIF, while
        // the start and stop calls elsewhere still run on the view.
        try {
            InputStream currentGifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(currentGifInputStream);

            // Set the gif bytes to the gifImageView
            gifImageView.setBytes(gifBytes);

            gifImageView.startAnimation();
        } catch (IOException e) {
            // Handle the exception if needed
        }

        // The ejer7 indicator shows the exercise icon tinted with colorRojo. SRC_IN keeps the
        // icon's shape and replaces its color.
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Agragar imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);


        // Final local copies for the listener below, which sends them as the titulo, desc, gif and
        // video extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening DetailActivityClases. Otherwise the countdown could run out while
        // the detail screen is in front and jump to MainActivity7, clearing the task.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Configurar el mBottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds is 10, so the timer below starts at 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10") * 1;

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // set the starting point from Right (this) to Left (that)
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startTime = duration * 1000;
        // Created with a 100 ms interval argument. The timer that continue creates repeats the
        // same tick and finish logic.
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // While paused or cancelled, the timer cancels itself instead of updating, so
                // timeRemaining keeps the last running value for continue.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the share of the pause left: millisUntilFinished / (duration *
                    // 10). With duration 10 it is 10000 / 100 = 100 at the start and 4500 / 100 =
                    // 45 with 4.5 s left. The text shows whole seconds, so 4500 / 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // the progress goes from 100 down to 0, when reach to zero, the timer end
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel is dropped, so a paused or
                // abandoned screen does not open MainActivity7.
                if (isPaused || isCanceled) return;
                // The whistle ("pito") and the spoken name ("voz") each follow a preference that
                // is on by default. Both are read at finish time, so a settings change made during
                // the pause applies.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito)
                    SoundPool.playWhistle(getApplicationContext());
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears every activity of this task below this one as well, so
                // back from MainActivity7 does not return to the pause screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the close-routine dialog and pauses. The dialog's close and continue
                // buttons only dismiss it, so the countdown stays stopped until continue is
                // pressed on this screen.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Announces the restart with sn_weiter when the "voz" preference is on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last running tick. For example, paused at 6300 ms
                // it shows 6 and progress 63, then counts on to the same finish step as the first
                // timer.
                long startTimeLeft = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer in case it has not yet reached a tick that saw
                    // the pause. Otherwise it would pass the checks again once the flags are
                    // cleared below.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(startTimeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finish step as the first timer: whistle, spoken name, then
                        // MainActivity7 replaces the whole task.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets isPaused; the timer stops itself on its next tick. sn_pause is spoken
                // when "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set along with isPaused so the running timer cancels itself on its
                // next tick instead of opening MainActivity7 after this screen has already moved
                // to MainActivity6.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike the timer's finish step, this uses finish(), so only this pause screen
                // leaves the back stack.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button: the flags stop the running timer so it does not start
                // MainActivity7 a second time.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Jumps to MainActivity7 at once after speaking the exercise name. finish() keeps
                // any activities below this one, unlike the timer's finish step.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the close-routine dialog entirely inside its constructor, so callers create
     * it and drop the reference. The dialog is cancelable and has no title, and its window
     * background is transparent so only the layout's own shape shows.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // background transparent
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // cuadro_dialogo_cerrar_rutina para cerrar Clases

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Closing the dialog only dismisses it, and the countdown stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the pause cancelled so the stopped timer can never later open
                    // MainActivity7, then finishes this screen and starts Clase25Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish(); // salir de activity
                    Intent intent = new Intent(getApplicationContext(), Clase25Activity.class);
                    startActivity(intent);
                }
            });


            // Continue in the dialog only dismisses it; the countdown is resumed by the screen's
            // own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // salir de dialog
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the GIF restarts when the screen becomes visible again. The countdown depends on
        // isPaused and resumes only through continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. Instead it opens the close dialog
        // and pauses, like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Configurar el mBottomBanner
    private void setUpBottomBanner() {
        // Loads the bottom banner with DEVICE_ID registered as a test device. Both listener
        // callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // nothing much
            }

            @Override
            public void onAdClosed() {
                // nothing here
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity. The null checks cover a layout
        // without the banner view.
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
        // Cancels the timer so its finish step cannot start MainActivity7 after this screen is
        // destroyed, since destroying sets neither flag.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
