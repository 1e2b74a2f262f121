/*
 * Runs a 45-second "get ready" countdown before an exercise, showing the exercise's name, a
 * looping gif and a banner ad. When the countdown ends it can play a whistle and speak the
 * exercise name, then it opens the exercise screen. The flags isPaused and isCanceled and the
 * field timeRemaining are shared by every button handler and both timer callbacks. Pause works by
 * setting a flag: the timer's next tick sees it and cancels itself. Continue then builds a new
 * timer from timeRemaining. The "pito" and "voz" preferences are read again at each event, so a
 * change takes effect on the next one.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown length in whole seconds, set in onCreate. The progress formula divides by duration
     * * 10, so it must not be zero.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken when going back to the previous exercise. The other four values
     * describe the current exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set to true by pause, info, share, close and back. Only the continue button sets it back to
     * false, and the running timer cancels itself on the next tick while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned (left, right, or exit from the close dialog) so that
     * neither timer callback advances to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown. It stays paused after the dialog
                // closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(Pause_15.this);
            }
        });

        // Demás datos (instrucciones, nombre del ejercicio, gif con tutorial)
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        final TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // Mostrar imagen gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory. If the asset can't be opened, the exception
            // is swallowed and the screen works without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Marcamos el ícono del ejercicio actual
        ImageView imageView = (ImageView) findViewById(R.id.ejer15);
        // Tints this step's icon in the progress row so it stands out as the current exercise.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Definimos imagen
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Definimos la acción para información de EJERCICIO al hacer click sobre el botón respectivo
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses the countdown and opens the detail screen. The final copies
        // above let the anonymous listener capture these values.
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        /*Solicitar mostrar un Banner un banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Contador
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from this constant, not from sharedPref, so every pause lasts 45
        // seconds.
        String defaultValue = "45";
        String value = defaultValue;
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes it visually drain from the other end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /*Voz*/
        ttsManager = new TTSManager();
        // The TTS engine must be initialised before any initQueue call in the callbacks and button
        // handlers below.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms. The product is computed in int before widening to long, which is
        // fine for this range.
        long milliseconds = duration * 1000;

        // Ticks every 100 ms so the label and bar update smoothly even though the label shows
        // whole seconds.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so at 44999 ms the label shows 44, not 45.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Maps the remaining time to 100..0. With duration 45 the divisor is 450:
                    // 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on active ticks, so after a pause it holds the time shown when
                    // the pause began, to within one 100 ms tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // En caso de que el temporizador se haya pausado o se haya cancelado, cancelar la temporizador actual
                    this.cancel();
                }
            }

            public void onFinish() {
                // Keeps a paused or abandoned countdown from opening the next screen.
                if (isPaused || isCanceled) return;
                // Sonido
                Boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voces
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the same task, so going back from the
                // exercise screen does not return to this pause.
                finishAffinity();
            }
        }.start();

        // Botón cerrar
        ImageView button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Showing the dialog and setting isPaused together stop the countdown while the
                // user decides. Only "exit" in the dialog leaves the screen.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown before the system chooser opens. Nothing resumes it
                // except the continue button.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pressing continue while the countdown is running does nothing, so a second timer
                // can't be started on top of the first.
                if (!isPaused) return;
                // Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                // Despausar la temporizador actual y restablecer el estado
                isPaused = false;
                isCanceled = false;
                // Resumes from the last active tick. For example, pausing at 30 s left starts a
                // new 30000 ms timer whose first tick shows 29 or 30.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // The paused timer is normally already stopped by its own tick. Cancelling it
                    // again makes sure only the new one drives the UI.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divides by the full duration, not by the resumed length, so
                            // the bar resumes at the same level it showed when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // En caso de que el temporizador se haya pausado o cancelado, cancelar la temporizador actual
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // The same guard as the first timer. A pause or cancel during the resumed
                        // countdown stops it from advancing.
                        if (isPaused || isCanceled) return;
                        // Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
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

        // Botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing stops only the gif and sets the flag. The timer stops itself on its next
                // tick, at most 100 ms later.
                gifImageView.stopAnimation();
                // Establecer el estado en pausado
                isPaused = true;
                //Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Botón left (anterior)
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Establecer en cancelado
                isPaused = true;
                // Setting both flags stops the running timer at its next tick and blocks its
                // onFinish, so the previous screen opened below is not replaced by the next
                // exercise.
                isCanceled = true;
                //Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this closes only this activity, not the others in the task.
                finish();
            }
        });

        // Botón rigth (siguiente)
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Establecer en cancelado
                isPaused = true;
                // Skips the remaining countdown. Both flags stop the timer, and this handler opens
                // the exercise screen directly instead of waiting for onFinish.
                isCanceled = true;
                //Voz
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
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
        // Restarts the gif every time the screen becomes visible, without checking isPaused. The
        // countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif while the screen is hidden. The countdown keeps running unless paused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*START_ADV****************************************************************************************************************/

    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Banner Ads listener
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
        // The banner is created in onCreate, but the null checks keep these lifecycle calls valid
        // before that point or after a failed lookup.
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
        // Stops the active timer so that onFinish can't start the next screen after this activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*END_ADV****************************************************************************************************************/

    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once. Callers create it only for this side
         * effect and keep no reference.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also closes it. As with dismiss, the
            // countdown stays paused afterwards.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned before leaving, so the timer does not move
                    // on to the exercise screen after this activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens the routine screen for this workout after finishing this activity.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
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
}
