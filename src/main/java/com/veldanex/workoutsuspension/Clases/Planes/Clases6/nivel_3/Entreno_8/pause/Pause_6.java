/*
 * Provides the rest screen that leads into MainActivity6 and shows that exercise's name, GIF and
 * detail link, on the same layout and flow as the other pause screens of this routine. A 30-second
 * CountDownTimer ticking every 100 ms updates the timer text, the mirrored progress bar and
 * timeRemaining until a control sets isPaused or isCanceled; on its next tick it then cancels
 * itself. On finishing, it plays the whistle and speaks the exercise name if those preferences
 * allow, then opens MainActivity6 and closes the task's activities. Continue replaces the timer
 * with a new one sized to timeRemaining. The arrows lead to MainActivity5 or MainActivity6, and
 * close or back open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Created in onCreate before the countdown starts. Pause, Continue, the arrows and onFinish
     * all queue speech through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Shared pause signal for both timers: any active timer cancels itself on the first tick that
     * sees it, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button, so a leftover timer neither updates the
     * screen nor opens MainActivity6 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Only unpaused ticks update it, so after a pause it holds the time left at the last tick
     * before the flag was seen. Continue uses it as the new timer length.
     */
    private long timeRemaining = 0;
    /**
     * Seconds in the full countdown, also used in the progress divisor duration * 10.
     */
    private int duration;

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

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown and GIF. The dialog object is not stored.
                new DialogInfoClases6Nivel3Entreno8(Pause_6.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the full GIF asset into memory for GifImageView. If it cannot be opened, the
            // exception is ignored and setup continues without animation data.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints only the opaque pixels of ejer6 in red, marking this exercise's position
        // among the exercise icons.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous click listener below captures them.
        final String finalTituloEjercicio = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", finalTituloEjercicio);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });

        // Icons 9 to 15 of the shared layout are hidden, leaving only the icons this routine uses.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned just above, and setUpBottomBanner needs it to be non-null.
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Preferences are looked up at the moment of each sound or speech, not stored as booleans.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so falling progress drains it from the far end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is 30 000 ms, and this int product is widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 30, progress is millisUntilFinished / 300: 30 000 gives 100, 9
                    // 000 gives 30, and values under 300 give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el contador si se presiona el botón de "Pause"
                }
            }

            public void onFinish() {
                // A pause or exit flagged in the final interval, before any tick could cancel the
                // timer, still stops the move to the next exercise here.
                if (isPaused || isCanceled) return;
                //cargar siguiente ejercicio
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
                // finishAffinity also removes the activities below this one, so leaving
                // MainActivity6 does not return to this pause screen.
                finishAffinity(); // Finaliza todas las activitys
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the countdown paused. Dismissing the dialog leaves it
                // paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The share chooser pauses the countdown and GIF, and Continue resumes them.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts on a paused countdown, so pressing it while the timer runs
                // does not start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared first. The explicit cancel below then ensures a previous
                // timer that has not yet ticked does not resume alongside the new one.
                isCanceled = false;

                // For example, a pause with 7 250 ms left starts a new timer of 7 250 ms. Its
                // first tick shows "7" and progress 24 (7 250 / 300 truncated).
                long millisInFuture2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el contador si se presiona el botón de "Pause"
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a pause just before the end keeps the
                        // user on this screen.
                        if (isPaused || isCanceled) return;
                        //cargar siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Finaliza todas las activitys
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer stops itself on its next tick,
                // within 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView close = findViewById(R.id.left);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags ends the countdown, so its onFinish cannot open MainActivity6
                // after the move to MainActivity5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name tied to the screen being opened.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes here. onFinish uses finishAffinity instead.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the remaining rest. The flags stop the old timer so it does not open
                // MainActivity6 a second time.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on each return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping only affects the animation. The countdown continues while the activity is
        // stopped and can still finish.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of closing the screen directly.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All dialog behaviour is set up and shown in the constructor, and callers never keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside touch also dismiss the dialog, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continueTraining = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before finish so the timer cannot open MainActivity6 once
                    // the user has left for Clase6Nivel3Entreno8.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            continueTraining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses. The on-screen Continue button is
                    // what restarts the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device and is built each time
        // setUpBottomBanner runs, which onCreate does once.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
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
        // The banner is resumed and paused along with the activity, guarded against a null
        // reference.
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
        if (countDownTimer != null) {
            // Cancels the current timer so it cannot start MainActivity6 from a destroyed
            // activity. Earlier timers were already cancelled by Continue.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
