/*
 * Runs a ten-second get-ready countdown before an exercise, showing the exercise name and looping
 * GIF, a seconds counter and a progress bar. When the count ends, it plays a whistle and speaks
 * the exercise name if the preferences allow, then opens MainActivity4. The click handlers and the
 * running timer share two flags, isPaused and isCanceled. Handlers set them, and the timer's tick
 * and finish callbacks read them to stop updating and to skip navigation. Pause keeps the last
 * remaining time in timeRemaining, and Continue starts a fresh timer from it. The arrows leave
 * early to MainActivity3 or MainActivity4, and the exit dialog returns to Clase5Nivel2Entreno10.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is used both to size the timer (duration * 1000 ms)
     * and to scale the remaining milliseconds into progress-bar units (duration * 10).
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Set by the pause, info, share and close buttons and by back; only the Continue handler
     * clears it. The timers read it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a timer still running
     * cannot navigate afterwards. Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by an active tick, which becomes the start time of the timer
     * Continue creates. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;//pausa
                // The dialog is created without keeping a reference. The countdown stays paused
                // after it closes until Continue is pressed.
                new DialogInfoClases5Nivel2Entreno10(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView txtNombre = findViewById(R.id.titulo);
        txtNombre.setText(ejercicioName);

        //NOMBRE Y GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView is fed raw bytes, so the whole asset is loaded into memory first. On an
            // IOException the view stays empty, but the countdown and the rest of the screen still
            // work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // si el GIF no se puede leer, no se muestra
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and replaces its colours with the red resource
        // colour.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //BOTON INFORMACIÓN
        final String titulo = ejercicioName;
        // Final local copies let the anonymous listener below capture the values. They hold the
        // same strings as the fields at this point.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;//pausa

                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video. This screen stays paused behind it.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The field is assigned first because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo descanso
        String time = "10";
        // The rest time comes from a fixed string, so duration is 10 here.
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite side as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(Pause_4.this);

        // 10 * 1000 = 10000 ms counted down, with onTick called about every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // The ticks poll both flags and the timer cancels itself once either is set. A
                // pause is therefore noticed up to 100 ms late, and any time elapsed after the last
                // good tick is still counted as remaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into hundredths of the full
                    // time. For example, with 7350 ms left, 7350 / 100 gives progress 73, and the
                    // text shows 7350 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Actualizar la barra de progreso
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador cuando está en pausa
                    cancel();
                }

            }

            public void onFinish() {
                // A paused or abandoned screen must not whistle, speak or open MainActivity4 when
                // the count reaches zero.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //obtener el nombre del ejercicio
                    String initText = ejercicioName;
                    ttsManager.initQueue(initText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so going back from MainActivity4 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        //BOTON CERRAR FLECHA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor. Setting isPaused right after stops
                // the countdown on its next tick while the dialog is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;//pausa
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses like the other buttons, and the countdown stays paused after the
                // chooser returns.
                isPaused = true;//pausa
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //BOTON CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                //comentario de voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue for resuming. Like the other cues, it is skipped when the voz
                    // preference is false.
                    String initText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initText);
                }

                // The GIF is restarted here because every pausing path stops it.
                gifImageView.startAnimation();
                isPaused = false;

                // Continuar donde se quedó
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeToResume = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled directly as well, since its own self-cancel
                    // happens only on a tick after the pause.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, but progress still uses the
                // original duration. For example, pausing at 4300 ms gives a 4300 ms timer whose
                // first progress value is 4300 / 100 = 43, so the bar continues from where it
                // stopped instead of refilling.
                countDownTimer = new CountDownTimer(timeToResume, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Actualizar la barra de progreso
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador cuando está en pausa
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a pause or exit during the resumed run
                        // also blocks navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //obtener el nombre del ejercicio
                            String initText = ejercicioName;
                            ttsManager.initQueue(initText);
                        }

                        progressBar.setProgress(0);

                        // The finish path matches the first timer's: progress is set to 0 and
                        // MainActivity4 opens with finishAffinity.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSAR
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag. The running timer notices it on its next tick and
                // cancels itself, leaving timeRemaining at that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initText);
                }
            }
        });

        //ANTERIOR
        ImageView antes = (ImageView) findViewById(R.id.left);
        antes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and its onFinish cannot open MainActivity4
                // after the screen has switched to the previous exercise.
                isPaused = true;//cancelado
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //obtener el nombre del ejercicio
                    String initText = ejercicio0Name;
                    // The name of the previous exercise is spoken, not the one this pause leads
                    // to.
                    ttsManager.initQueue(initText);
                }
                // Regresar a la pantalla anterior
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);

                overridePendingTransition(0, 0); //0 for no animation
                // finish closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        //SIGUIENTE
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops and cannot launch
                // MainActivity4 again.
                isPaused = true;//cancelado
                isCanceled = true;
                // Pasar al siguiente ejercicio

                if (sharedPref.getBoolean("voz", true)) {
                    //obtener el nombre del ejercicio
                    String initText = ejercicioName;
                    // The upcoming exercise's name is spoken before MainActivity4 opens, as when
                    // the countdown finishes normally.
                    ttsManager.initQueue(initText);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);

                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation when the screen is hidden leaves the countdown flags unchanged.
        gifImageView.stopAnimation();
    }

    //diálogo salir
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It shows the exit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;//pausa
    }

    //diálogo salir
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor; callers only create an instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside tap dismiss the dialog, which like the X and
            // Continue buttons leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog, so the countdown stays paused until the screen's
                    // Continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick before this activity finishes.
                    // Otherwise its onFinish would open MainActivity4 on top of the routine
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The routine screen is opened from the application context after finish has
                    // been requested for this activity.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite its name, this button only dismisses the dialog and does not resume
                    // the timer.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //******************* BANNER PUBLICITARIO **********************//
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // No need for any implementation
            }

            @Override
            public void onAdClosed() {
                // No need for any implementation
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity's lifecycle. The null checks
            // cover calls made before the banner field is set.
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
        // Cancelling the timer on destroy stops its callbacks from touching views or starting
        // activities after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
