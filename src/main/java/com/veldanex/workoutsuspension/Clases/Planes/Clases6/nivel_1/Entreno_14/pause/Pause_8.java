/*
 * Shows one exercise's name, GIF and body image during a 55-second rest countdown. When the
 * countdown reaches zero it can whistle and speak the exercise name, depending on the "pito" and
 * "voz" preferences, then clears the task and opens MainActivity8. onCreate sets everything up and
 * starts the first timer. Interrupting controls set isPaused, and the timer cancels itself on its
 * next tick. The continuar button starts a new timer from timeRemaining, the arrows jump to
 * MainActivity7 or MainActivity8, and the exit dialog returns to Clase6Nivel1Entreno14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in this one instance's fields. onCreate must assign gifImageView before onStart
 * uses it, which the activity lifecycle ensures.
 */
public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * isPaused is set by every interrupting control, and only the continuar button clears it
     * again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled is set by the arrows and the exit button and reset by continuar. Ticks and
     * onFinish treat it the same as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Only a tick running with neither flag set updates this value. If a pause comes before the
     * first tick, it is still 0 and continuar starts a zero-length timer.
     */
    private long timeRemaining = 0; //valor inicial del timer

    /**
     * duration is in seconds. It gives the starting length (×1000) and the progress divisor (×10).
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * DEVICE_ID is passed to addTestDevice in the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is spoken only by the left arrow. ejercicioName is spoken at the end of the
     * countdown and by the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * ejercicioVideo is only forwarded to DetailActivityClases as the "video" extra.
     */
    String ejercicioVideo;

    ImageView ejer9;
    ImageView ejer8;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //BOTON INFORMACIÓN DE LA CLASE
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The class-info dialog pauses the countdown, and only continuar restarts it
                // afterwards.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(Pause_8.this);

            }
        });
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Hides the ejer11 to ejer15 views of the shared layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //TITULO DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //MOSTRAR EL GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF asset is read fully into a byte array. An IOException is ignored, leaving
            // the view without frames while the rest of the screen works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //MARCAR EL EJERCICIO ACTUAL
        ImageView ejercicioActual = (ImageView) findViewById(R.id.ejer8);
        ejercicioActual.setImageResource(R.drawable.ic_ejercicios);
        // The SRC_IN colour filter paints the icon's shape in colorRojo on the view ejer8.
        ejercicioActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //MOSTRAR IMAGEN CUERPO
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //ABRIR MAS INFORMACIÓN SOBRE EL EJERCICIO
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // These final copies of the exercise values are what the anonymous listener below
        // captures.
        final String tituloEjercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen pauses the countdown. Returning calls onStart, which restarts
                // the GIF but not the timer.
                isPaused = true;
                Intent a = new Intent(Pause_8.this, DetailActivityClases.class);
                a.putExtra("titulo",tituloEjercicio);
                a.putExtra("desc",desc);
                a.putExtra("gif", gif);
                a.putExtra("video",video);
                startActivity(a);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned before setUpBottomBanner loads an ad into it.
        setUpBottomBanner();

        //TEXTO INFORMATIVO
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //RELOJ
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "55";
        // Parsing the fixed string "55" gives a 55-second rest.
        duration = Integer.parseInt(durationStr);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar's fill from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, because onFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);

        // 55 × 1000 = 55000 is computed as an int and then widened to long, far from overflow.
        long millisInFuture = duration * 1000;
        // The second argument, 100, is the tick interval in milliseconds given to the helper
        // timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every tick checks the flags and cancels the timer once one is set, which takes
                // effect within one 100 ms tick.
                if(!isPaused&&!isCanceled){
                    // Truncating integer division shows 54 at 54999 ms and 0 during the last
                    // second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 55 × 10 = 550, so 55000 ms maps to 100, 11000 ms maps to 20,
                    // and the value reaches 0 below 550 ms.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // This guard stops navigation when a flag was set after the last tick.
                if (isPaused || isCanceled) return;

                // The whistle plays unless "pito" is stored as false. The speech below follows
                // "voz" the same way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // A final tick can leave a value such as 1, so the bar is zeroed before leaving.
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so back from MainActivity8 does not land here.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown, and dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is shown.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //BOTON CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while running is ignored, so two timers never run at once from this
                // button.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Example: paused at 20350 ms, the new timer runs 20350 ms, showing 20 and
                // progress 20350 / 550 = 37.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer first covers one that has not yet ticked since
                    // the pause.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration keeps the bar continuous with where it
                            // stopped instead of refilling it.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //BOTON PARAR O PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF change here, and the timer cancels on its next tick.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });
        //BOTON RETROCEDER
        ImageView buttonRetroceder = (ImageView) findViewById(R.id.left);
        buttonRetroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the running countdown, so it cannot
                // later start MainActivity8 after this screen has moved on.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to the previous exercise screen.
                Intent i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes just this screen, so the activities below it remain.
                finish();
            }
        });
        //BOTON AVANZAR
        ImageView buttonAvanzar = (ImageView) findViewById(R.id.right);
        buttonAvanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping mirrors onFinish minus the whistle and progress reset. Both flags stop
                // the background timer.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity leaves the earlier activities in the task.
                finish();
            }
        });
    }
    //INICIAR Y PARAR EL GIF
    @Override
    protected void onStart () {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop () {
        super.onStop();
        // The GIF stops while the screen is hidden.
        gifImageView.stopAnimation();
    }
    //CAMBIAR EL BOTON ATRAS
    @Override
    public void onBackPressed () {
        // super is not called, so back never leaves directly. It opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The constructor builds and shows the dialog, so instantiating it is enough and no reference
     * is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss the dialog, and, like the close and continuar
            // buttons, this leaves the countdown paused.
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
                    // isCanceled is set before leaving. finish() closes only this screen, unlike
                    // Pause_7's exit, which uses finishAffinity and also shows an interstitial.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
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
    //BANNER
    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device. The listener callbacks below are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // These methods forward the activity lifecycle to the AdView, with a null check in case
        // the banner is absent.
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
        // Because continuar replaces countDownTimer, this cancels the latest timer on destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
