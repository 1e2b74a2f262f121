/*
 * Runs a 10-second "get ready" countdown before exercise z55. It shows that exercise's name and
 * GIF, then whistles and speaks the name, depending on preferences, and opens MainActivity15 while
 * closing the task beneath it. The buttons and the timer callbacks share the fields isPaused,
 * isCanceled, timeRemaining and timer. Buttons only set flags; a running timer cancels itself on
 * its next tick, and the continuar button builds a fresh timer from timeRemaining. The left and
 * right buttons jump straight to MainActivity7 or MainActivity15, and the close and back actions
 * go through a confirm dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built, so ad requests from that device
     * are flagged as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 10 in onCreate. Both timers also use it as the divisor
     * for the progress value.
     */
    private int duration;
    /**
     * ejercicioName is the upcoming exercise, spoken when the countdown finishes and by the right
     * button. ejercicio0Name is spoken by the left button before it opens MainActivity7.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Read on every tick of whichever timer is running. Pausa, info, share, close and back set
     * isPaused, and only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by left, right and the Salir button of the confirm dialog; only continuar clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen on a running tick, used as the resume point. It starts at
     * 0, so resuming before any running tick was recorded builds a 0 ms timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Pauses the countdown while the exercise list dialog is open. Closing that dialog does
        // not resume it; only continuar does.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(Pause_15.this);
            }
        });

        // z52 and z55 are the seventh and eighth entries in the info dialog's list, so this screen
        // sits between those two exercises.
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset fails to load, the exception is swallowed and the view stays blank; onStart
        // calls startAnimation again as well.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the ejer8 marker red with SRC_IN, matching z55's place as the eighth row in the
        // info dialog.
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Final copies for the anonymous listener, so the extras carry the values assigned above.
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
                // Passes the title, description, GIF asset name and video id to the detail screen.
                // Setting isPaused first keeps the countdown from finishing while that screen is
                // on top.
                Intent intent01 = new Intent(Pause_15.this, DetailActivityClases.class);
                intent01.putExtra("titulo", titu);
                intent01.putExtra("desc", des);
                intent01.putExtra("gif", g);
                intent01.putExtra("video", v);

                startActivity(intent01);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // Both the timers and the buttons read the "pito" and "voz" keys from these
            // preferences; each defaults to true when unset.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Gives durationMillis = 10 × 1000 = 10000 below.
            duration = Integer.parseInt("10");
            progressBar = findViewById(R.id.progressBar);
            // Rotated 180 degrees, so the bar is drawn flipped end to end as its progress falls.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);

            // Initialised once here; every voice prompt on this screen goes through initQueue on
            // this instance.
            ttsManager = new TTSManager();
            ttsManager.init(this);

            long durationMillis = duration * 1000;

            // The timer is built with durationMillis and 100. Each running tick shows whole
            // seconds by truncation, so 9999 ms shows 9. It sets progress to millis / (duration ×
            // 10), so 10000 gives 100 and 4500 gives 45. A pause does not stop the timer directly:
            // the next tick sees the flag and calls cancel(), and timeRemaining keeps the last
            // running value.
            timer = new CountDownTimer(durationMillis, 100) {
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
                    // Guards against a finish that arrives after a pause or a cancel, so nothing
                    // is played or launched then.
                    if (isPaused || isCanceled) return;
                    boolean sound = sharedPref.getBoolean("pito", true);

                    if (sound) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    boolean voz = sharedPref.getBoolean("voz", true);

                    if (voz) {
                        String ejercicio_ = ejercicioName;
                        ttsManager.initQueue(ejercicio_);
                    }

                    progressBar.setProgress(0);

                    // finishAffinity closes this activity and the ones below it in the task, so
                    // going back from MainActivity15 does not return here.
                    Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };

            timer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses. Dismissing that dialog with its X or
                // Continuar leaves isPaused true, so the countdown stays stopped until continuar.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser; the countdown is paused first so it
                // cannot finish while the chooser is open.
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
                // Ignored unless paused, so tapping it while the countdown runs does not restart
                // the timer.
                if (!isPaused) return;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled, so only one timer drives the screen. The new one
                // starts from timeRemaining but still divides by duration × 10. Resuming with 4000
                // ms left therefore puts the bar at 40, not back at full.
                long remainingTime = timeRemaining;

                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remainingTime, 100) {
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
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio_ = ejercicioName;
                            ttsManager.initQueue(ejercicio_);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                timer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the timer cancels itself on its next tick. The
                // pause prompt is spoken only when "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the still-scheduled timer cancel on its next tick and
                // makes its finish do nothing. This button then announces ejercicio0Name, opens
                // MainActivity7 and finishes only this activity.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String ejercicio_ = ejercicio0Name;
                    ttsManager.initQueue(ejercicio_);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and gives the same announcement as a normal
                // finish. It uses finish() rather than finishAffinity, so activities below this
                // one stay in the task.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String ejercicio_ = ejercicioName;
                    ttsManager.initQueue(ejercicio_);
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
        // Restarts the GIF each time the activity becomes visible, for example on return from the
        // detail or share screens. It does not touch isPaused, so the countdown stays stopped
        // until continuar.
        gifImageView.startAnimation();
    }

        @Override
        protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible; onStart starts it again.
        gifImageView.stopAnimation();
    }

        @Override
        public void onBackPressed() {
            // Back does not leave directly; it pauses the countdown and asks for confirmation
            // through DialogCerrarRutina.
            new DialogCerrarRutina(Pause_15.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

        private void setUpBottomBanner() {
            // Crear una solicitud de anuncio.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);

            // Realizar un seguimiento de los eventos del ciclo de vida del BannerAd inferior
            mBottomBanner.setAdListener(new AdListener() {
                // Both callbacks are empty, so ad load and close events change nothing on this
                // screen.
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
            // Forwards the lifecycle to the banner, so it pauses its work while the activity is in
            // the background.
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
        // Cancelling here stops a pending finish from opening MainActivity15 after this activity
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

        /**
         * An inner class, not static, so its listeners can set isCanceled and call finish and
         * startActivity on the enclosing Pause_15.
         */
        private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the timer end without playing or launching
                    // anything; the user then returns to Clase4Nivel3Entreno4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class));
                }
            });
            // Like the X button, this only dismisses the dialog; the countdown stays paused until
            // the continuar button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
