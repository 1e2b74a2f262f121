/*
 * Runs a 35-second rest countdown between two exercises of a workout, showing the next exercise's
 * title and animated GIF, a progress bar and the seconds left. When the countdown reaches zero it
 * may whistle and speak the exercise name, depending on preferences, then opens MainActivity2 and
 * closes the task's activities. Every button that leaves or interrupts the screen shares two
 * flags, isPaused and isCanceled; the running timer checks them on each tick and in onFinish.
 * Resuming builds a new timer from timeRemaining, the last value recorded by a tick.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/*
* Clase en la que se muestra una cuenta regresiva despues de un ejercicio.
* Se definen objetos para acciones al pulsar diversos botones.
*/

public class Pause_2 extends AppCompatActivity {

    /**
     * Test-device identifier passed to the AdRequest builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The description is filled from the same string resource as the name, so the detail screen
     * receives identical title and desc extras.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. It is also the divisor base for progress, so a resumed timer
     * keeps the same scale as the first one.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate. Each voice announcement on this screen goes through
     * initQueue.
     */
    private TTSManager ttsManager = null;

    // indicar si no se muestra el cronometro
    private boolean isPaused = false;
    /**
     * Always the most recently started timer. The continue button cancels it before replacing it,
     * and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the previous/next arrows and the exit dialog, which leave the screen. Unlike
     * isPaused, the continue button clears it but nothing else does.
     */
    private boolean isCanceled = false;

    // valor de la cuenta regresiva
    private long timeRemaining = 0;

    /**
     * Wires the whole screen in one pass: static exercise data, GIF, ad banner, preferences, TTS,
     * the first countdown, and the listeners that pause, resume or navigate. The listeners read
     * fields assigned earlier here, so this order matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced so a rotation cannot recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // cuadro de dialogo informativo
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only raises isPaused. The timer then stops on its next tick and
        // stays stopped until the continue button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3Nivel1 cuadro = new DialogInfoClases3Nivel1(Pause_2.this);
            }
        });

        // datos para "ejercicios siguientes" e "intent información"
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // animacion
        gifImageView = findViewById(R.id.gifImageView);
        // carga el gif
        byte[] bytes = null;
        // The whole asset is read into memory before it is handed to the view. If the read fails,
        // the exception is swallowed and the view is left without an animation, while the rest of
        // the screen still works.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // resalta el icono de ejercicio
        ImageView ejer2 = findViewById(R.id.ejer2);
        // Tints the second exercise icon red as the current position. ejer9 to ejer15 are hidden
        // below, so they are not shown on this screen.
        ejer2.setImageResource(R.drawable.ic_ejercicios); //set color
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); //set color

        // imagen siguiente ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03); //set image

        // Final local copies are captured by the anonymous listener, so the intent extras hold the
        // values from onCreate.
        final String ejerTitulo = ejercicioName;
        final String ejerDesc = ejercicioDesc;
        final String ejerGif = ejercicioGif;
        final String ejerVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Context context = Pause_2.this;
                Intent intent = new Intent(context, DetailActivityClases.class);
                intent.putExtra("titulo", ejerTitulo);
                intent.putExtra("desc", ejerDesc);
                intent.putExtra("gif", ejerGif);
                intent.putExtra("video", ejerVideo);
                startActivity(intent);
            }
        });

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

        // para cargar anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner right after it is looked up; the lifecycle methods at the end pause,
        // resume and destroy this same view.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // configura el cronometro
        String duracion = "35";
        // The literal is parsed into seconds; for example "35" gives duration 35 and a runtime of
        // 35000 ms.
        duration = Integer.parseInt(duracion); // duración en segundos
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn draws it mirrored, so it empties from the opposite side as
        // the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // cuenta regresiva
        long milisRuntime = (long) (duration * 1000);
        // Ticks every 100 ms so the progress bar moves smoothly, even though the label changes
        // only once per second.
        countDownTimer = new CountDownTimer(milisRuntime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause does not stop the timer directly. The next tick sees the flag and calls
                // cancel(), so at most one more tick arrives after a button press.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down. For example, 34999 ms shows 34, so the label
                    // reaches 0 during the final second.
                    long secondsLeft = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsLeft));
                    // Divides by duration*10 to map the remaining time onto 0..100. With duration
                    // 35: 35000/350 = 100 at the start, 17500/350 = 50 halfway.
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);
                    // Recorded only while running, so after a pause it holds the last value seen
                    // before the pause. The continue button restarts from it.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards the end path in case the timer finishes after a button has set a flag, so
                // a paused or left screen does not navigate on its own.
                if (isPaused || isCanceled) return;

                // pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                }

                // tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the next exercise, which is the same one opened in MainActivity2.
                    ttsManager.initQueue(text);
                }

                // oculta el progressbar
                progressBar.setProgress(0);

                //dirige a la clase activity
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation, so the switch to the exercise
                // screen is instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this task's activities, so back from MainActivity2 does
                // not return to this pause screen.
                finishAffinity();

            }
        }.start();

        // cuadro de dialogo al pulsar boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close dialog raises isPaused as well. Dismissing it through its close or continue
        // buttons does not clear the flag, so the countdown stays stopped until the continue icon
        // is used.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and sends the store link as plain text through the system
        // chooser. The timer does not restart on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String playStore = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, playStore);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continuar > crea una nueva cuenta regresiva con el tiempo restante
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the cancelled timer with a new one that runs for the saved
        // timeRemaining. The progress arithmetic still uses the full duration, so the bar
        // continues from where it stopped; for example, 20000 ms left gives 20000/350 = 57.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when nothing is paused, so pressing continue while the countdown
                // runs cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // cuenta regresiva
                long milisRuntime = timeRemaining;
                // Cancelling the old instance first ensures that two timers cannot both reach
                // onFinish and open MainActivity2 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisRuntime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long secondsLeft = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsLeft));
                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end sequence as the first timer: whistle and voice per
                        // preference, empty bar, open MainActivity2, close the task.
                        if (isPaused || isCanceled) return;

                        // tts
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // oculta el progressbar
                        progressBar.setProgress(0);

                        //dirige a la clase activity
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // pausa > se anula el tiempo actual
        ImageView pausa = findViewById(R.id.pausa);
        // Only raises the flag and announces the pause. The actual stop happens in the timer's
        // next onTick, and timeRemaining keeps the value needed to resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // ejercicio anterior
        ImageView left = findViewById(R.id.left);
        // Goes back to the previous exercise screen, announcing ejercicio0Name, the name of the
        // exercise shown in MainActivity1. It uses finish() rather than finishAffinity(), so only
        // this screen is closed.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled, along with isPaused, makes sure the running timer cancels before
                // this screen finishes and cannot start MainActivity2 on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity2 at once, announcing the same name
        // that the timer would have spoken.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is stopped before navigating, so its onFinish cannot open
                // MainActivity2 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, for example after returning from
     * the detail screen. It does not clear isPaused, so the countdown stays stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the animation while the screen is hidden; the countdown itself is governed only by the
     * flags.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never leaves directly. It opens the exit dialog and
     * pauses the countdown instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers the test device, then loads the banner. The listener's
     * callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        //Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Dispositivo de prueba
                .build();
        mBottomBanner.loadAd(adRequest);

        /*con el AdListener podemos darnos cuenta de todos los cambios o eventos que sucedan en el anuncio,
        y asi saber si clickearon el anuncio, se cargo con exito, etc. */
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Aca podemos setear los eventos que sucedan al cerrarse el anuncio.
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // dialogo para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog entirely inside the constructor, so creating an instance is
         * enough to display it; callers keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(transparent);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit marks the screen as cancelled so a pending onFinish will not navigate. It then
            // finishes this screen and opens the class overview screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Context context = getApplicationContext();
                    startActivity(new Intent(context, Clase3ActivityNivel_1.class));
                }
            });
            // Continue only dismisses the dialog. Resuming the countdown still requires the
            // continue icon, because isPaused remains true.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Dentro de este método los recursos son liberados con el método destroy().
        super.onDestroy();
        // Cancels the active timer so none of its callbacks run against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Resumes the banner that was paused in onPause; the null check covers the banner view not
     * being set.
     */
    @Override
    public void onResume() {
        // Dentro de este método los recursos son re-iniciados con el método resume().
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground. The countdown is not affected
     * here.
     */
    @Override
    public void onPause() {
        // Dentro de este método los recursos son liberados con el método pause().
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
}
