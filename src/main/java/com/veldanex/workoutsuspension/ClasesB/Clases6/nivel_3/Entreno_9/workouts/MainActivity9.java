/*
 * Shows one timed exercise of a suspension-training session: a 40-second countdown drawn as digits
 * and as a progress bar, a looping GIF read from assets, optional spoken cues and a bottom banner
 * ad. The countdown, the resume button and every navigation button share two flags, isPaused and
 * isCanceled. A running timer calls cancel() on its next tick once either is set, and its onFinish
 * returns early, while timeRemaining keeps the last ticked value so the resume button can build a
 * new timer from it. An unpaused finish or the right button replaces the screen with Pause_15, the
 * left button goes to Pause_9, and the close dialog can leave for Clase6Nivel3Entreno9.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the info, pause, share, close, back and navigation actions, and cleared only by the
     * resume button; a tick that sees it true cancels its timer and leaves timeRemaining
     * unchanged.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Length of the countdown in seconds. Ticks divide by duration * 10, which maps the remaining
     * milliseconds onto 0 to 100: with 40, 40000 / 400 = 100 and 20000 / 400 = 50.
     */
    private int duration;
    /**
     * Set when this screen is being left (left, right, or the exit button of the close dialog), so
     * neither a tick nor onFinish acts afterwards; the resume button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick that updated the display; the resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Name and description both come from trx_07. ejercicioNext (trx_08) is only spoken, when
     * moving forward or when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here stops the GIF at once, but the timer only stops on its next tick, within
        // about 100 ms.
        buttonInfo.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno9 DialogInfoClases6Nivel3Entreno9 = new DialogInfoClases6Nivel3Entreno9(MainActivity9.this);
            }
        });

        // Cargar información del ejercicio actual
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        // Ocultar herramientas que no se usan en este ejercicio
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        // Cargar imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        // Cargar título
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before being handed to the view. If the asset
        // cannot be opened or read, the view gets no animation and onCreate carries on.
        InputStream ins2 = null;
        try {
            ins2 = getAssets().open(ejercicioGif);
            gifImageView.setBytes(IOUtils.toByteArray(ins2));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Descripción
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Cargar imagen herramientas
        ImageView ejerActual = (ImageView) findViewById(R.id.ejer9);
        ejerActual.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown does not keep running while
        // that screen is on top. The four extras use the keys titulo, desc, gif and video.
        info.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", name);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo del ejercicio
        final String dur = "40";
        // Parses to 40, so the first timer runs for 40000 ms.
        duration = Integer.parseInt(dur);

        // Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Acting only while paused keeps a click during a running countdown from starting
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is started from the stored timeRemaining, and the previous one is
                // cancelled just above. Both flags are cleared first so this timer's ticks are not
                // cancelled straight away.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Worked example: 12345 ms left shows "12" and sets progress to 12345
                            // / 400 = 30.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The timer is not cancelled here: its next tick sees the flag and cancels itself,
                // so timeRemaining keeps the value the resume button needs.
                isPaused = true;
            }
        });

        // Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Both flags are set before finish() so the old timer stops on its next tick and
                // cannot reach onCountdownFinish and open Pause_15 after this screen has moved to
                // Pause_9.
                isPaused = true;
                isCanceled = true;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto =getResources().getString(R.string.pausa);
                    // Announces the current exercise name, appended straight after the pausa
                    // string.
                    ttsManager.initQueue(texto + ejercicioName);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // The running timer is stopped the same way as on the left button. This path and
                // onCountdownFinish both lead to Pause_15.
                isPaused = true;
                isCanceled = true;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String texto =getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog constructor shows the dialog itself. The flag then pauses the countdown while
        // the dialog is up.
        buttonClose.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the countdown does not run on behind
                // it.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Iniciar el tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties toward the opposite edge as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the timer starts. The listeners above reach ttsManager only on clicks,
        // which come after onCreate has returned, so none of them sees it as null.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returning when either flag is set keeps a paused or abandoned screen from
                // playing the whistle and opening Pause_15.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // AL INICIAR LA ACTIVIDAD
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, matching the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    // AL DETENER LA ACTIVIDAD
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // AL PULSAR EL BOTON ATRAS
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back does not close the activity: it only opens
        // the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG CANCELAR
    private class DialogCerrarRutina {
        /**
         * The dialog is cancelable, so Back or a touch outside dismisses it. Dismissing it,
         * whether that way or with buttonCerrar or buttonContinuar, leaves isPaused set, so the
         * countdown stays stopped until the resume button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishAffinity(), which finishes this activity and
                    // those below it in the same task. The exercise list, Clase6Nivel3Entreno9, is
                    // then started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class);
                    startActivity(intent);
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

    // CUANDO ACABA EL TIEMPO
    private void onCountdownFinish() {
        // Reached only from an onFinish that found both flags clear. The bar is zeroed because the
        // last tick usually leaves a small nonzero value, such as 99 / 400 = 0 or 399 / 400 = 0
        // rounded down, but a tick interval can end above that.
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on, which it is by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS
        if (sharedPref.getBoolean("voz", true)) {
            final String texto =getResources().getString(R.string.pausa);
            ttsManager.initQueue(texto + ejercicioNext);
        }

        // The same target as the right button, with no transition animation, and this activity is
        // finished so it does not stay on the back stack.
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // PUBLICIDAD
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. Both listener callbacks are empty, so load
        // and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, each only once the field has been set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any timer still ticking, so no callback touches the views or
        // starts another activity after this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
