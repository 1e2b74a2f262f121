/*
 * Runs the rest screen shown between two exercises of a workout. It shows the next exercise's
 * title and a looping GIF from assets, then counts 40 seconds down on a text label and a progress
 * bar. When the count ends it plays a whistle and/or speaks the exercise name, and opens
 * MainActivity15. The isPaused, isCanceled and timeRemaining fields are shared by every click
 * handler and by both timer instances: handlers only set the flags, and the running timer cancels
 * itself on its next tick once either flag is true. Resuming builds a new timer from
 * timeRemaining. The close button and the back key open a confirmation dialog, and a banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class Pause_15 extends AppCompatActivity {

        // AdMob
        public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

        // Variables
        String ejercicio0Name;
        /**
         * ejercicioName is shown as the title, spoken when the count ends and spoken by the next
         * button; ejercicio0Name is spoken only by the previous button.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        private GifImageView gifImageView;
        private AdView mBottomBanner;
        private ProgressBar progressBar;
        private SharedPreferences sharedPref;
        /**
         * Rest length in seconds. It sets the first timer's length and is also the divisor for
         * progress, including after a resume.
         */
        private int duration;
        private TextView textView;
        private TTSManager ttsManager = null;
        /**
         * Set by the pause, info, share and close actions and cleared only by the continue button.
         * While it is true, ticks cancel the timer and onFinish does nothing.
         */
        private boolean isPaused = false;
        private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
        /**
         * Set by the previous, next and dialog-exit actions, which leave the screen. It stops the
         * running timer from navigating a second time.
         */
        private boolean isCanceled = false;
        /**
         * Last millisecond value seen by a tick while running. The continue button uses it as the
         * new timer's length.
         */
        private long timeRemaining = 0;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Portrait is forced, so a rotation cannot recreate the activity and restart the count
            // from 40.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

            // DialogoInfo
            ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // The info dialog pauses the count. Closing it does not resume it; the
                    // continue button must be tapped.
                    new DialogInfoClases6Nivel3Entreno1(Pause_15.this);
                }
            });

            // Info
            ejercicio0Name = getResources().getString(R.string.trx_13);
            // The title and the spoken name both come from this string, so changing it changes
            // what is shown and what is announced.
            ejercicioName = getResources().getString(R.string.trx_14);
            ejercicioDesc = getResources().getString(R.string.trx_14);
            // Asset file name read below with getAssets().open. The same name is passed on to the
            // detail screen.
            ejercicioGif = "trx_14.gif";
            ejercicioVideo = "fb1c0VB7pAc";

            // Título
            TextView titulo = (TextView)findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            // Gif
            gifImageView = (GifImageView)findViewById(R.id.gifImageView);
            // The whole GIF is read into a byte array before animating. If the asset cannot be
            // opened, the IOException is swallowed and the screen shows no animation while the
            // timer still runs.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            }
            catch (IOException ex) {
            }

            // Color
            ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
            ejer15.setImageResource(R.drawable.ic_ejercicios);
            ejer15.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            // Image
            ImageView image = (ImageView)findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_b_06);

            // OnInfo
            final String titu = ejercicioName;
            // Final copies, because the anonymous listener below can only capture final locals.
            final String des = ejercicioDesc;
            final String g = ejercicioGif;
            final String v = ejercicioVideo;
            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opening the detail screen pauses the count, so the rest period does not
                    // expire while the user is reading it.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });

            // Banner
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

            // TextPausa
            TextView texPantalla = (TextView)findViewById(R.id.textPausa);
            texPantalla.setText(R.string.preparate);

            // TiempoEntreEjercicios
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The rest length is a fixed string parsed to 40. It is not read from sharedPref,
            // which is only consulted for the whistle and voice switches.
            String tiempoPausa = "40";
            duration = Integer.parseInt(tiempoPausa);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A 180-degree rotation flips the bar, so the falling progress value drains it from
            // the other end.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            // The speech engine is initialised here, before any timer or button can queue text on
            // it.
            ttsManager.init(this);

            // Cuenta
            long duracion = duration*1000;
            // First countdown, created with 40 * 1000 = 40000 ms and 100 as the tick step. It
            // starts immediately, so the rest period begins as soon as the screen is created.
            countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duracion, 100) {
                public void onTick(long millisUntilFinished) {
                    // Handlers never cancel the timer themselves. The tick checks the flags and
                    // cancels from inside, so the count stops within one tick of pausing or
                    // leaving.
                    if (!isPaused && !isCanceled) {
                        textView.setText("" + millisUntilFinished / 1000);
                        // Progress is milliseconds divided by duration*10. With duration 40 the
                        // divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                        int progress = (int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(progress);
                        // Saved only while running, so after a pause it holds the value from the
                        // last active tick, for example 12300.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }
                public void onFinish() {
                    // A finish that arrives after a pause or after leaving must not whistle, speak
                    // or start the next screen.
                    if (isPaused || isCanceled) return;
                    // Both the "pito" (whistle) and "voz" (voice) switches default to true when
                    // the preference was never saved.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String saying = ejercicioName;
                        ttsManager.initQueue(saying);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity. Pressing back from the exercise screen then cannot return to this
                    // pause.
                    finishAffinity();
                }
            }.start();

            // Cerrar
            ImageView close = (ImageView) findViewById(R.id.buttonClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows itself from its constructor, so the instance is not kept.
                    // The count is paused at the same time.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            // Compartir
            ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Sharing pauses the count before the chooser covers the screen.
                    isPaused = true;

                    // Compartir
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, "Share with"));
                }
            });

            // Continuar
            ImageView continuar = (ImageView)findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only acts after a pause. Otherwise a second timer would run
                    // alongside the first.
                    if (!isPaused) return;
                    if (sharedPref.getBoolean("voz", true)) {
                        String saying = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(saying);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Cuenta
                    long duracion = timeRemaining;
                    // Cancels the old timer before it is replaced. It may already have cancelled
                    // itself on a tick.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The resume timer repeats the first timer's tick and finish logic but starts
                    // from timeRemaining. A pause at 12300 ms resumes with a 12300 ms timer.
                    countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(duracion, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText("" + millisUntilFinished / 1000);
                                // Still divides by the full duration rather than the remaining
                                // time, so the bar continues from where it stopped: 12300 / 400 =
                                // 30.
                                int progress = (int) (millisUntilFinished/(duration*10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String saying = ejercicioName;
                                ttsManager.initQueue(saying);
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

            // Pausa
            ImageView pausa = (ImageView)findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Pausing only sets the flag. The running timer sees it on its next tick and
                    // cancels itself, and timeRemaining keeps the last value for a resume.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String saying = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(saying);
                    }
                }
            });

            // Anterior
            ImageView left = (ImageView)findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    // Both flags are set before leaving, so the timer still running here cannot
                    // later fire onFinish and open MainActivity15.
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String saying = ejercicio0Name;
                        ttsManager.initQueue(saying);
                    }
                    Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Unlike the timer's finish, this uses finish(), so only this activity is
                    // removed from the stack.
                    finish();
                }
            });

            // Siguiente
            ImageView right = (ImageView)findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused = true;
                    // Skipping ahead opens the same screen the countdown would open, without the
                    // whistle.
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String saying = ejercicioName;
                        ttsManager.initQueue(saying);
                    }
                    Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        // ResumeStop

        @Override
        protected void onStart() {
            super.onStart();
            // The GIF restarts whenever the activity becomes visible again, even though a paused
            // count stays paused.
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // The animation stops while the activity is hidden. The timer is not affected here.
            gifImageView.stopAnimation();
        }

        // AlertDialog Atrás

        @Override
        public void onBackPressed() {
            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        private void setUpBottomBanner() {
            // The request marks DEVICE_ID as a test device before the banner loads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }
                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Null-checked because the banner field is only assigned part way through onCreate.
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
            // Cancelling here stops a timer that is still counting from calling onFinish and
            // starting MainActivity15 after this activity is gone.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

        /**
         * Confirmation dialog shared by the close button and the back key. It is built and shown
         * entirely in its constructor.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context) {
                final Dialog dialogo = new Dialog(context);
                dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A cancelable dialog can be dismissed with back or an outside tap. Like the close
                // and continue buttons, this leaves isPaused true, so the count stays stopped
                // until the continue image is tapped.
                dialogo.setCancelable(true);
                dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogo.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCanceled is set first, so the timer cancels on its next tick and its
                        // onFinish cannot also navigate.
                        isCanceled = true;
                        dialogo.dismiss();
                        finish();
                        // Leaving the routine returns to Clase6Nivel3Entreno1. This activity was
                        // already finished above.
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                    }
                });

                // Dismissing does not resume the countdown; only the screen's continue button
                // restarts it from timeRemaining.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogo.dismiss();
                    }
                });

                dialogo.show();
            }
        }
}
