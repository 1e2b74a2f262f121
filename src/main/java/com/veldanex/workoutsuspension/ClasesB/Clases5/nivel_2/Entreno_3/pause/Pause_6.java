/*
 * Runs the 10-second rest between two exercises of this routine. It counts down with a progress
 * bar and seconds text while showing the GIF of the exercise that follows, then whistles, speaks
 * that exercise's name and opens MainActivity6. The handlers for info, detail, share, close,
 * pause, back, skip and continue share three fields. isPaused and isCanceled are set by the
 * handlers, and the running timer checks them on each tick and cancels itself. timeRemaining keeps
 * the last value a tick reported, and continue builds a new timer from it. Banner ad calls follow
 * the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import org.apache.commons.io.IOUtils;

// ENTRENAMIENTO 3 NIVEL 2

public class Pause_6 extends AppCompatActivity {

    /**
     * Set once in onCreate. The last four are copied into final locals so the detail listener can
     * send them as extras.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Added to each banner AdRequest as a test device, so that device gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // PREFERENCIAS
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in whole seconds. It sets the first timer's length in milliseconds and the
     * divisor of the progress formula in both timers.
     */
    private int duration;

    /**
     * Set by every handler that halts or leaves the countdown. The running timer reads it on every
     * tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the pause by skipping, going back or quitting. Like isPaused, it
     * stops the timer, and it also keeps onFinish from navigating.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    /**
     * Last millisecond count a live tick reported. Continue starts its new timer from this value,
     * so a resumed pause picks up from the last tick shown.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // fuerza orientacion vertical
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts the countdown. It stays halted after the dialog
                // closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);

        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        // NOMBRE EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // IMAGEN GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read whole into a byte array for GifImageView. If opening or reading fails,
        // the exception is swallowed, the view gets no animation and the countdown runs on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (java.io.IOException e){}

        // CAMBIO COLOR ICONOS
        ImageView buttonEjercicios = (ImageView) findViewById(R.id.ejer6);
        // SRC_IN replaces the icon's own colours with red while keeping its shape. Only the ejer6
        // slot is changed here.
        buttonEjercicios.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // CARGAR IMAGEN DE FONDO
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // These finals are what the detail listener captures and sends as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout layout2 = (LinearLayout) findViewById(R.id.info);
        layout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen halts the countdown, and coming back does not resume
                // it, because onStart restarts only the GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // ANUNCIO
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner view must be bound before this call, because setUpBottomBanner loads the ad
        // into mBottomBanner.
        setUpBottomBanner();

        // PAUSA TEXT
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURACION  PAUSA
        duration = Integer.parseInt("10"); // pausa = 10 segundos

        // TIEMPO RESTANTE
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The view is turned 180 degrees, so the filled part shrinks from the opposite end of an
        // unrotated bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // INICIALIZAR TEXT TO SPEECH
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, because the timer's onFinish queues speech
        // through it.
        ttsManager.init(this);

        // 10 × 1000 = 10000 ms. The int product is widened to long.
        long durationTest = duration * 1000; //1000 = 1 segundo

        // NUEVO COUNTDOWN TIMER PARA PODER PAUSAR Y CONTINUAR
        countDownTimer = new CountDownTimer(durationTest, 100){

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 9900 ms shows 9 and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is the number of milliseconds per percent, which is 100 for a 10
                    // s pause. The start gives 10000/100 = 100, and 7300 ms left gives 73.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Handlers only set flags. The first tick that sees either flag cancels this
                    // timer, leaving timeRemaining at the last value shown.
                    this.cancel();
                }
            }

            public void onFinish() {
                // If the pause has been halted or abandoned when the countdown ends, nothing plays
                // and nothing opens.
                if (isPaused || isCanceled) return;
                // PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                }
                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; // para empezar el primer ejercicio despues de la pausa
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // The next exercise opens with no transition animation. finishAffinity then
                // finishes this activity and the ones below it in the task that share its
                // affinity.
                startActivity(new Intent(Pause_6.this, MainActivity6.class));
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog without quitting leaves isPaused set, so the countdown
                // stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link as plain text through the system chooser. The countdown is
                // paused first.
                String text = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        final ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses while the countdown runs are ignored, so a second timer never runs
                // beside the first.
                if (!isPaused) return;
                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter); // weiter
                    ttsManager.initQueue(text);
                }
                // Continue clears both flags. Any earlier timer is cancelled below, so only this new
                // one drives the views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If paused at 6400 ms, the new timer runs 6400 ms more. Progress still divides by
                // the full duration, so the bar goes on from 64.
                long durationTest = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // NUEVO COUNTDOWN TIMER PARA PODER PAUSAR Y CONTINUAR
                countDownTimer = new CountDownTimer(durationTest, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // This ending is the same as the first timer's: guard, whistle, speech,
                        // then MainActivity6.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        // TEXT TO SPEECH
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName; // para empezar el primer ejercicio despues de la pausa
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        startActivity(new Intent(Pause_6.this, MainActivity6.class));
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // BOTON PAUSA
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The timer stops itself on its next tick.
                isPaused = true;
                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause); // pausa
                    ttsManager.initQueue(text);
                }
            }
        });

        // BOTON ATRAS (IR A EJERCICIO ANTERIOR)
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes the running timer cancel itself, so
                // it cannot also open MainActivity6 after this jump back.
                isPaused = true;
                isCanceled = true;
                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is the exercise before the pause, the one MainActivity5
                    // shows.
                    String text = ejercicio0Name; // para empezar el ejercicio anterior después de la pausa
                    ttsManager.initQueue(text);
                }
                // Only this activity is finished, unlike the countdown ending, which calls
                // finishAffinity.
                startActivity(new Intent(Pause_6.this, MainActivity5.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON PLAY (IR A SIGUIENTE EJERCICIO)
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer is cancelled here too, so skipping ahead cannot start MainActivity6 a
                // second time when the countdown ends.
                isPaused = true;
                isCanceled = true;
                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; // para empezar el próximo ejercicio
                    ttsManager.initQueue(text);
                }
                startActivity(new Intent(Pause_6.this, MainActivity6.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts every time the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves the screen directly. It opens the quit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building the object creates and shows the quit dialog, and the instance itself is not
         * kept. Because the class is inner, its handlers can reach the activity's flags and
         * finish().
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside closes the dialog like the close icon
            // does, and the countdown stays paused.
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

            // BOTON SALIR RUTINA
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so the countdown cannot also open
                    // MainActivity6. The routine's overview screen is opened after that.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
                }
            });

            // BOTON CONTINUAR RUTINA
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ANUNCIO BANNER
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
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
        if(mBottomBanner != null){
            // AdView pause, resume and destroy are forwarded from the matching activity callbacks.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a live countdown from opening the next exercise after this screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
