/*
 * Shows a 40-second rest countdown before one exercise of the Clases18 routine, then opens
 * MainActivity12 when it ends. onCreate sets up the exercise title and GIF, loads a banner ad, and
 * starts a CountDownTimer that shows seconds and progress on each tick. Buttons can pause, resume,
 * open details or info, share, go back to MainActivity11, skip to MainActivity12, or open
 * DialogCerrarRutina to leave. isPaused, isCanceled and timeRemaining are shared between the
 * timers and the listeners. Interrupting actions set flags that make the active timer cancel
 * itself, and resuming replaces it with a new timer for the time that was left.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
        /**
         * Holds the "pito" (whistle) and "voz" (speech) switches, both read with a default of
         * true.
         */
        private SharedPreferences sharedPref;
        private TextView textView;
        private ProgressBar progressBar;
        /**
         * Speech helper, initialised in onCreate before any timer or button can queue text through
         * it.
         */
        private TTSManager ttsManager = null;
        /**
         * Always 40 here. It gives the first timer's length and the divisor for progress on every
         * tick.
         */
        private int duration;
        private GifImageView gifImageView;
        /**
         * True after any interrupting tap or the back key. Only the continue button sets it back
         * to false. While it is true, ticks cancel the timer and onFinish returns without acting.
         */
        private boolean isPaused = false;
        private CountDownTimer countDownTimer;
        /**
         * Marks that the screen is being left through left, right or the dialog's exit, so no
         * remaining timer callback navigates again. Continue resets it.
         */
        private boolean isCanceled = false;
        /**
         * Last unpaused remaining time in milliseconds, written by each running tick and read by
         * the continue button.
         */
        private long timeRemaining = 0;

        /**
         * ejercicio0Name is announced when going back. ejercicioName is the title and is announced
         * on finish or skip.
         */
        String ejercicio0Name;
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Bloqueamos la rotación de pantalla
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                setContentView(R.layout.activity_clase_ejercicio);

                // These values fix which exercise this screen precedes. The description and video
                // only travel in the intent to DetailActivityClases.
                ejercicio0Name = getResources().getString(R.string.z02);
                ejercicioName = getResources().getString(R.string.z03);
                ejercicioDesc = getResources().getString(R.string.Desc_z03);
                ejercicioGif = "z03.gif";
                ejercicioVideo = "x08sjIS7Q-Y";

                // Titulo del ejercicio
                TextView tituloText = (TextView) findViewById(R.id.titulo);
                tituloText.setText(ejercicioName);

                // Gif del ejercicio
                gifImageView = findViewById(R.id.gifImageView);
                // Loads the whole GIF asset into memory. Any IOException is ignored, leaving the
                // view without a started animation.
                try {
                        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                }
                catch (IOException ignored) {}

                // Marks this step's icon (view ejer12) with colorRojo. SRC_IN keeps the drawable's
                // shape and paints it in that colour.
                ImageView img11 = findViewById(R.id.ejer12);
                img11.setImageResource(R.drawable.ic_ejercicios);
                img11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

                ImageView imageView = (ImageView) findViewById(R.id.image);
                imageView.setImageResource(R.drawable.clases_18);

                // Final locals captured by the info listener, holding the values the fields have
                // at this point.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Stop gif
                                gifImageView.stopAnimation();
                                // Sets the pause flag, so the countdown stops on its next tick and
                                // remains stopped when the user comes back, until continue is
                                // pressed.
                                isPaused = true;

                                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                                intent.putExtra("titulo", titulo);
                                intent.putExtra("desc", desc);
                                intent.putExtra("gif", gif);
                                intent.putExtra("video", video);
                                startActivity(intent);
                        }
                });

                // Must be assigned before setUpBottomBanner runs, since that method uses the field
                // declared further down the class.
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

                // Cargamos un anuncio en el banner
                setUpBottomBanner();

                String preparatext = getString(R.string.preparate);
                TextView preparate = (TextView) findViewById(R.id.textPausa);
                preparate.setText(preparatext);

                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // Parsed from a fixed string, so it is always 40 seconds.
                duration = Integer.parseInt("40");

                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Half-turn rotation, so the bar is drawn mirrored and empties toward the opposite
                // side.
                progressBar.setRotation(180);

                textView = (TextView) findViewById(R.id.timer);

                ttsManager = new TTSManager();
                ttsManager.init(Pause_12.this);

                // 40 × 1000 = 40000 ms. The multiplication is done in int and then widened to
                // long.
                long totalTimeCountInMilliseconds = duration * 1000;

                ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
                // The info dialog pauses the countdown, and the dialog code shown here doesn't
                // resume it.
                infoClases.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Stop gif
                                gifImageView.stopAnimation();
                                isPaused = true;

                                new DialogInfoClases18NoEquip(Pause_12.this);
                        }
                });

                // First countdown: 40000 ms with a 100 ms interval given to the helper timer,
                // started at once.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

                        public void onTick(long millisUntilFinished) {

                                // A flag set by a button takes effect here. The timer cancels
                                // itself, so timeRemaining keeps the value from the previous
                                // unpaused tick.
                                if (isPaused || isCanceled) {
                                        cancel();
                                } else {
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        // Divides by 400 when duration is 40. For example, 40000
                                        // ms gives 100, 10000 gives 25, and under 400 gives 0. The
                                        // text shows whole seconds, rounded down.
                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                }
                        }

                        public void onFinish() {
                            // Keeps a finish that arrives after a pause or exit from whistling,
                            // speaking or opening MainActivity12.
                            if (isPaused || isCanceled) return;

                                // Se activa o desactiva el pito del entrenador
                                if (sharedPref.getBoolean("pito", true)) {
                                        SoundPool.playWhistle(getApplicationContext());
                                }

                                // Si el sonido del entrenador se deja activado, se anunciara el siguiente ejercicio con el tts
                                if (sharedPref.getBoolean("voz", true)) {
                                        final String text = ejercicioName;
                                        ttsManager.initQueue(text);
                                }

                                // Se reinicia la barra de progreso para el siguiente ejercicio
                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // Closes every activity of the task, so MainActivity12 begins on a
                                // fresh stack.
                                finishAffinity();
                        }

                }.start();

                ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
                cerrar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Opens the exit dialog and pauses the countdown. Dismissing the
                                // dialog leaves isPaused set, so continue is still needed to
                                // resume.
                                new Pause_12.DialogCerrarRutina(Pause_12.this);

                                // Stop gif
                                gifImageView.stopAnimation();
                                isPaused = true;
                        }
                });

                ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
                buttonShare.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Stop gif
                                gifImageView.stopAnimation();
                                // Pauses before the system share chooser opens, just as the other
                                // interrupting actions do.
                                isPaused = true;

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share with"));
                        }
                });


                ImageView continuar = (ImageView) findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Ignored unless paused, which prevents a second timer from
                                // starting while one is running.
                                if (!isPaused) return;

                                // Si el sonido del entrenador se deja activado, se anuncia la reanudacion con el tts
                                if (sharedPref.getBoolean("voz", true)) {
                                        final String text = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(text);
                                }

                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;

                                // Se reanuda la cuenta atras con el tiempo restante
                                long totalTimeCountInMilliseconds = timeRemaining;

                                // The stopped timer is cancelled before its reference is
                                // overwritten, so only the new one is held.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

                                        public void onTick(long millisUntilFinished) {

                                                if (isPaused || isCanceled) {
                                                        cancel();
                                                } else {
                                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                        // Still divided by the full duration. For example,
                                                        // 25000 ms left gives 25000 / 400 = 62 after
                                                        // truncation.
                                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                                        progressBar.setProgress(progress);
                                                        timeRemaining = millisUntilFinished;
                                                }
                                        }

                                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                                        public void onFinish() {
                                            // Same guard as the first timer, so a later pause or
                                            // exit stops this one from navigating.
                                            if (isPaused || isCanceled) return;

                                                // Se anuncia el siguiente ejercicio con el tts
                                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                                if (sharedPref.getBoolean("voz", true)) {
                                                    final String text = ejercicioName;
                                                    ttsManager.initQueue(text);
                                                }

                                                // Se reinicia la barra de progreso para el siguiente ejercicio
                                                progressBar.setProgress(0);

                                                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                                                startActivity(intent);
                                                overridePendingTransition(0, 0);
                                                // Task-wide close, matching the first timer's
                                                // finish.
                                                finishAffinity();
                                        }

                                }.start();
                        }
                });

                ImageView pausa = findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Stop gif
                                gifImageView.stopAnimation();
                                // Pausing only sets the flag. The running timer stops itself on
                                // its next tick.
                                isPaused = true;

                                // Si el sonido del entrenador se deja activado, se anuncia la pausa con el tts
                                if (sharedPref.getBoolean("voz", true)) {
                                        final String text = getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(text);

                                }

                        }
                });

                // Para volver al ejercicio anterior
                ImageView left = findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Both flags are set so the running timer cancels and never opens
                                // MainActivity12 after this tap has moved to MainActivity11.
                                isPaused = true;
                                isCanceled = true;

                                // Si el sonido del entrenador se deja activado, se anunciara el ejercicio anterior con el tts
                                if (sharedPref.getBoolean("voz", true)) {
                                        final String text = ejercicio0Name;
                                        ttsManager.initQueue(text);

                                }

                                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // Closes only this activity, not the whole task.
                                finish();
                        }
                });

                // Para saltar al siguiente ejercicio
                ImageView right = findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Both flags stop the current timer, so it doesn't also open
                                // MainActivity12 when it reaches zero.
                                isPaused = true;
                                isCanceled = true;

                                // Si el sonido del entrenador se deja activado, se anunciara el siguiente ejercicio con el tts
                                if (sharedPref.getBoolean("voz", true)) {
                                        final String text = ejercicioName;
                                        ttsManager.initQueue(text);

                                }

                                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // Skipping uses finish(), while an elapsed countdown uses
                                // finishAffinity(). No whistle sounds on a skip.
                                finish();
                        }
                });
        }

        @Override
        protected void onStart() {
                super.onStart();
                // Restarts the GIF each time the activity becomes visible, without touching the
                // countdown flags.
                gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
                super.onStop();
                // Stops the GIF while the activity is hidden.
                gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
                // Overrides the default back behaviour. The activity isn't closed here. The exit
                // dialog opens and the countdown pauses instead.
                new DialogCerrarRutina(Pause_12.this);

                // Stop gif
                gifImageView.stopAnimation();
                isPaused = true;
        }

        private class DialogCerrarRutina {
                /**
                 * The constructor builds and shows the dialog. Callers don't keep the instance.
                 * Only the exit button leaves this screen, and every other way of closing the
                 * dialog keeps the countdown paused.
                 */
                private DialogCerrarRutina(final Context context) {

                        // Creamos el dialog
                        final Dialog cerrardialog = new Dialog(context);
                        cerrardialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Para cerrar el dialog al pulsar fuera del mismo
                        cerrardialog.setCancelable(true);
                        // Ocultamos el background del dialog
                        cerrardialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        // Elegimos el layout
                        cerrardialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        // Iniciamos los views
                        ImageView buttonCerrar = (ImageView) cerrardialog.findViewById(R.id.buttonCerrar);
                        // Views are looked up in the dialog's own layout, not in the activity's.
                        Button buttonSalir = (Button) cerrardialog.findViewById(R.id.buttonSalir);
                        Button buttonContinuar = (Button) cerrardialog.findViewById(R.id.buttonContinuar);

                        // Listener del boton cerrar
                        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        //cerrar el dialog
                                        cerrardialog.dismiss();
                                }
                        });

                        // Listener del boton salir/terminar
                        buttonSalir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Set before leaving, so a paused timer's remaining
                                        // callbacks stay inert.
                                        isCanceled = true;

                                        cerrardialog.dismiss();
                                        // finish() only requests closing, so the startActivity
                                        // that follows still runs from this activity and opens
                                        // Clase18Activity.
                                        finish();
                                        startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
                                }
                        });

                        // Listener del boton continuar
                        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        //cerrar el dialog
                                        cerrardialog.dismiss();
                                }
                        });

                        // Mostramos el dialog
                        cerrardialog.show();
                }
        }

        // Codigo relacionado con el anuncio
        public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
        /**
         * Banner view found in onCreate. The lifecycle methods below check it for null before
         * forwarding calls.
         */
        private AdView mBottomBanner;

        /**
         * Configures and loads the bottom banner ad.
         */
        private void setUpBottomBanner() {
                // One request with the test device added, then a listener whose callbacks are
                // empty.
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

        /** Called when leaving the activity */
        @Override
        public void onPause() {
                // Pauses the banner while the activity is in the background.
                super.onPause();
                if (mBottomBanner != null) {
                        mBottomBanner.pause();
                }
        }

        /** Called when returning to the activity */
        @Override
        public void onResume() {
                // Resumes the banner when the activity returns to the foreground.
                super.onResume();
                if (mBottomBanner != null) {
                        mBottomBanner.resume();
                }
        }

        /** Called before the activity is destroyed */
        @Override
        public void onDestroy() {
                super.onDestroy();
                // Cancels whichever timer countDownTimer holds at this point, either the first one
                // or a resumed one, so it no longer drives this destroyed screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mBottomBanner != null) {
                        mBottomBanner.destroy();
                }
        }
}
