/*
 * Shows a 45-second rest before the next exercise. It counts down with seconds and a draining bar,
 * then whistles and announces the exercise, as preferences allow, and opens MainActivity6 while
 * closing the task's earlier screens. Every interrupting control sets isPaused. The current
 * countDownTimer sees that flag on its next tick and cancels itself, leaving the time left in
 * timeRemaining for Continue to restart from. The arrows also set isCanceled so a pending timer
 * cannot navigate after they jump to MainActivity5 or MainActivity6. A bottom banner ad is loaded
 * and tied to the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Registered as a test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;  //Tiempo restante
    private ProgressBar progressBar;    //BarraProgreso
    /**
     * Although the inline note says exercise, this is the rest length in whole seconds. It sets
     * the timer length (duration * 1000 ms) and the progress divisor (duration * 10), keeping the
     * bar on a 0 to 100 scale.
     */
    private int duration;  //Duraciòn total del ejercicio
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is spoken only by the back arrow. The other four describe the exercise that
     * follows and are used for the title, the gif view and the detail screen's extras.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by each interrupting control: info, detail, close, share, pause, back press and both
     * arrows. Only Continue sets it back to false, so the countdown stays stopped after dialogs
     * close or another screen returns.
     */
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each Continue; onDestroy cancels whichever instance the field
     * holds at that point.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the two arrows and the dialog's exit button, all of which leave this screen.
     * Continue clears it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run unpaused, so after a pause it holds the time left for the
     * next Continue to count down from.
     */
    private long timeRemaining = 0;

    /**
     * Assigned in onCreate just before setUpBottomBanner uses it; the lifecycle methods check it
     * for null before forwarding calls.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*****************Informaciòn*******************/
        ImageView buttonInfoClases6Nivel2Entreno1 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses and stops the gif, then constructs the info dialog without keeping a reference.
        // The countdown resumes only through Continue.
        buttonInfoClases6Nivel2Entreno1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(Pause_6.this);
            }
        });

        /*****************Informaciòn*******************/

        ejercicio0Name = getResources().getString(R.string.z38); //Ejercicio #previo
        ejercicioName = getResources().getString(R.string.z73); //Ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z73); //Descripciòn
        // Must match a file name in the app's assets, because it is opened by this exact name
        // below. The video id is only passed on to the detail screen.
        ejercicioGif = "z73.gif";   //gif
        ejercicioVideo = "CfPpScpPQVc"; //Id Video

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //Establecer la imagen gif del ejercicio a realizar
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the entire asset into memory for the GifImageView. An IOException from opening
            // or reading is ignored, leaving the view without data while setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Modificar la imagen y sus filtros
        ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo, marking ejer6 differently
        // from the other icons.
        ejercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Establecer la imagen de fondo principal
        ImageView imageViewPrincipal = (ImageView) findViewById(R.id.image);
        imageViewPrincipal.setImageResource(R.drawable.clases_06);

        /*****************Informaciòn*******************/
        final String titulo = ejercicioName;
        // Final local copies so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInformacion = (LinearLayout) findViewById(R.id.info);
        buttonInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four extras. On return, isPaused is still true,
                // so the countdown waits for Continue even though onStart restarts the gif.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*****************Mùsculos*******************/
        ImageView musculo11 = (ImageView) findViewById(R.id.ejer11);
        // All five muscle slots, ejer11 to ejer15, are hidden on this rest screen.
        musculo11.setVisibility(View.GONE);
        ImageView musculo12 = (ImageView) findViewById(R.id.ejer12);
        musculo12.setVisibility(View.GONE);

        ImageView musculo13 = (ImageView) findViewById(R.id.ejer13);
        musculo13.setVisibility(View.GONE);

        ImageView musculo14 = (ImageView) findViewById(R.id.ejer14);
        musculo14.setVisibility(View.GONE);

        ImageView musculo15 = (ImageView) findViewById(R.id.ejer15);
        musculo15.setVisibility(View.GONE);

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById just above, because setUpBottomBanner dereferences
        // mBottomBanner directly.
        setUpBottomBanner();

        //Pausa entre ejercicios
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        /*Inicio del Temporizador*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del contador (segundos)
        duration = Integer.parseInt("45");

        // Rotated 180 degrees so the filled part shrinks from the opposite edge as progress drops
        // from 100 toward 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Inicializar sonido de voz
        ttsManager = new TTSManager();
        // Set up before the timer starts because onFinish and the buttons queue speech through it.
        ttsManager.init(this);

        // declaración del temporizador
        // 1º-millisInFuture: la cuanta atrás a partir de la que activar onFinish()
        // 2º-countDownInterval: el intervalo en calcular nuevo tiempo, activando onTick cada vez que calcule.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Callback llamado en cada tick del temporizador
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state is detected here, on the next tick after a button
                // sets it. Until then the display keeps updating.
                if (!isPaused && !isCanceled) {
                    //Mostrar en TextView el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Actualizar el progreso de la barra
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                    // 50 and the last tick before finishing gives 0.
                    progressBar.setProgress(progress);
                    // Saved only while running, so a later pause keeps the last shown value here.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer and freezes the text and bar; a new timer from Continue
                    // picks up from timeRemaining.
                    cancel();
                }
            }

            // Callback llamado al finalizar el temporizador
            public void onFinish() {
                // Ignores a finish that comes while paused or after leaving, so only a countdown
                // that ran to the end moves on.
                if (isPaused || isCanceled) return;
                //Establecer el sonido del pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks the upcoming exercise's name when the voice preference is on (default
                // true).
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones beneath it in the task with the
                // same affinity, so back from MainActivity6 does not return here.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Cerrar la Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog and pauses. Any way of closing it other than its exit
                // button leaves the countdown paused until Continue.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir App
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share the store link as plain text; the countdown
                // stays paused afterwards.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String mensaje = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                compartir.putExtra(Intent.EXTRA_TEXT, mensaje);
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        //Botón Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so repeated taps cannot start several timers
                // at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous instance, so a timer that has not yet seen isPaused on a
                // tick cannot later reach onFinish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved time left, for example 30000 ms if the pause came at 30
                // seconds, and writes timeRemaining again on each unpaused tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //Mostrar en TextView el tiempo restante
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Actualizar el progreso de la barra
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Divides by the full duration rather than the resumed length, so a
                            // resume at 30000 ms continues the bar at 66 instead of refilling it.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a finish while paused or cancelled is
                        // ignored.
                        if (isPaused || isCanceled) return;
                        // Whistle and voice follow the "pito" and "voz" preferences, both on
                        // unless set false.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // The same exit path as the first timer's onFinish: open MainActivity6
                        // with no animation and clear the task.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa dentro del ejercicio
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses. The running timer cancels itself on its next tick, with the time
                // left already saved in timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Retorceder al ejercicio Anterior
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well so the running timer cancels on its next tick and
                // cannot fire onFinish and open MainActivity6 after this screen has moved to
                // MainActivity5.
                isCanceled = true;
                // Announces ejercicio0Name rather than ejercicioName, since this arrow returns to
                // MainActivity5 instead of going forward.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen closes as MainActivity5 opens.
                finish();
            }
        });

        //Avanzar al ejercicio Siguiente
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The timer is cancelled before skipping ahead so its own onFinish cannot start
                // MainActivity6 a second time.
                isCanceled = true;
                // Announces the next exercise but, unlike onFinish, plays no whistle.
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
        // Restarts the gif each time the screen becomes visible. The countdown is not resumed; it
        // stays under the flags' control.
        super.onStart();
        //Inicializar gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the gif while the screen is hidden, for example behind the detail screen or the
        // share chooser.
        super.onStop();
        //Detener gif
        gifImageView.stopAnimation();
    }

    //Botòn atrás
    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it shows the confirm
        // dialog and pauses, like the close button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro dialogo
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so callers only create an
         * instance. As an inner class it can set isCanceled and finish the activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it. Like its close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDiaolog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDiaolog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any later tick or finish of the timer do nothing. The
                    // screen is then finished and Clase6Nivel3Entreno2 opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets up the common attributes for the ad views we use.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ads
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set an AdListener on the banner ad.
        mBottomBanner.setAdListener(new AdListener() {

            // Both callbacks only call super, so ad events change nothing else on this screen.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner along with the activity; the countdown is not touched here.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner; the countdown still needs Continue if it was paused.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops a running timer so its onFinish cannot open MainActivity6 after the activity
            // has been destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
