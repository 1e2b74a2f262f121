/*
 * Runs a single timed exercise screen. It shows the exercise name, an icon and an animated GIF
 * from the app assets, and counts down 45 seconds on a seconds label and a progress bar. The flags
 * isPaused and isCanceled are read on every timer tick. The buttons set these flags to stop the
 * countdown, and the resume button starts a new timer from timeRemaining, which the ticks keep
 * current. When the countdown ends, or on the next or back arrow, the screen speaks a cue if voice
 * is enabled and replaces itself with Pause_7 or Pause_6. A close dialog can leave the routine,
 * and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.workouts;

import android.annotation.SuppressLint;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Texts for this exercise, set once in onCreate; ejercicioNext is the name spoken when moving
     * on to the following exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TextView textView;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * isPaused makes the countdown stop at its next tick and is cleared only by the resume button;
     * isCanceled marks that the screen is being left, so no later tick or finish callback acts.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private long timeRemaining = 0; // tiempo restante en milisegundos
    private int duration; // duración total del ejercicio en segundos
    private ProgressBar progressBar;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses like the pause button but without the voice cue; the info dialog object is
        // constructed and not kept, and the timer stays stopped until resume is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el gif
                gifImageView.stopAnimation();

                // Pausar el pulso (si se está ejecutando)
                isPaused = true;
                // Crear y mostrar la información del ejercicio
                DialogInfoClases6Nivel3Entreno2 dialogInfo = new DialogInfoClases6Nivel3Entreno2(MainActivity6.this);
            }
        });
        // Exercise data is fixed for this screen: the GIF is read from the assets by file name,
        // and the video value is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);


        ImageView ejercicioIcon = findViewById(R.id.image);
        ejercicioIcon.setImageResource(R.drawable.clases_b_06);

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into memory through IOUtils and then started; if the asset cannot
        // be opened the catch does nothing and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies give the anonymous listener below fixed values to put into the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejerLogo = findViewById(R.id.ejer6);
        ejerLogo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout item = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown first, so on returning the timer stays
        // stopped until resume is tapped.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el gif
                gifImageView.stopAnimation();

                // Pausar el pulso (si se está ejecutando)
                isPaused = true;
                // Abrir el detalle del ejercicio
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Five more icon slots of the layout are hidden with GONE, so they take no space.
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

        // Default preferences hold the flags voz, which guards spoken cues, and pito, which guards
        // the whistle; each read below falls back to true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; 45 gives a 45000 ms countdown and a progress divisor of 450.
        duration = Integer.parseInt("45");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when paused, so tapping resume while the timer runs does not start a
                // second one.
                if (!isPaused) return;
                // Iniciar la animación del gif
                gifImageView.startAnimation();

                // Reanudar el pulso
                isPaused = false;
                isCanceled = false;
                // timeRemaining is the value the last tick stored before the pause took effect;
                // pausing with about 30.2 s left resumes from about 30200 ms.
                final long remainingTime = timeRemaining;
                // Cancelling any earlier timer keeps a single countdown writing to the label and
                // the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from the remaining time saved by the last tick. The old one
                // is cancelled just above.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si el pulso está pausado o cancelado, cancelar el temporizador
                        if (isPaused || isCanceled) {
                            // A stopped timer ends itself here rather than in the pause listeners,
                            // so those listeners never need a timer reference.
                            cancel();
                        } else {
                            // Actualizar el texto del pulso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit that happens after the last tick must not move on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is queued only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el gif
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the next tick cancels the timer and
                // onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens Pause_6 with no transition animation and finishes this activity, so it is
                // not left on the back stack.
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pausa string joined directly to the next exercise
                    // name, the same cue onCountdownFinish uses.
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows itself from its constructor; the countdown is paused
                // while it is open and stays paused if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                // Sharing pauses the exercise, then offers a plain-text message through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The views written by the timer callbacks are looked up before the first timer is
        // created.
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, before any cue can be queued, because the listeners
        // above run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Establecer la duración total del ejercicio en milisegundos
        long totalTime = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Crear e iniciar el temporizador
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si el pulso está pausado o cancelado, cancelar el temporizador
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar el texto del pulso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible, and onStop halts it again; the
        // countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key asks for confirmation before leaving instead of finishing, and
        // pauses the countdown the same way the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an onFinish that is neither paused nor canceled. It empties the bar, plays
     * the whistle and the spoken cue according to the preferences, then replaces this screen with
     * Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds and shows the leave-routine confirmation entirely in its constructor; the instance is
     * not used afterwards.
     */
    private class DialogCerrarRutina {

        @SuppressLint("ImplicitIntentUsage")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending timer callback from moving to Pause_7 after
                    // exit. finishAffinity closes this activity and the ones below it in the task
                    // that share its affinity, and then the routine screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intentMainActivity = new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class);
                    startActivity(intentMainActivity);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; the countdown stays paused until the
                    // resume button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events do not change the screen.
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
        // The banner is paused and resumed with the activity; the null checks cover a layout
        // lookup that found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    } @Override
      public void onPause() {
          super.onPause();
          if (mBottomBanner != null) {
              mBottomBanner.pause();
          }
      }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a countdown that may still be running, so it does not tick or finish after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
