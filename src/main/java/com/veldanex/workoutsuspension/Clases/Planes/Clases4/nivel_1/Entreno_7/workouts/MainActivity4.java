/*
 * Runs the next timed exercise of the same class workout. onCreate loads the texts, the GIF asset
 * and the buttons, then starts a 40-second countdown that ticks every 100 ms. The handlers and
 * timers share isPaused, isCanceled and timeRemaining. Handlers write the flags, each tick reads
 * them and stores the time left, and continue starts a fresh timer from that stored value. Any
 * exit, whether by an arrow, by the end of the countdown or by the exit dialog, first marks the
 * countdown canceled, so only one next screen is ever opened.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen: counts down a fixed duration, then opens Pause_5. The arrows open Pause_4
 * or Pause_5, and the close dialog returns to the class screen. Each timer stops itself on its next
 * tick once isPaused or isCanceled is set.
 */
public class MainActivity4 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;        //Duración del cronómetro.
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Every path that stops the countdown sets this; the continue button is the only place that
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Replaced on each resume after cancelling the previous instance; onDestroy cancels whichever
     * one is current.
     */
    private CountDownTimer timer;
    private boolean isCanceled = false; // para cancelar el CountDownTimer
    /**
     * Written only by active ticks. It keeps the last displayed value during a pause and seeds the
     * resumed timer's length.
     */
    private long timeRemaining = 0;    // para almacenar el tiempo restante

    /**
     * Given to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Set in onCreate. The left arrow speaks the current name and the right arrow and finish path
     * speak the next one; the first four go to the detail screen as extras.
     */
    String ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName, ejercicioNext;
    ImageView ejer8,ejer9,ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Shows the info dialog and raises isPaused; closing the dialog does not resume, so
        // continue is needed afterwards.
        @SuppressLint("CutPasteId") ImageView boton = findViewById(R.id.buttonInfoClases);
        boton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        // Asset file opened for the GIF view below, and sent to the detail screen under "gif".
        ejercicioGif = "z59.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        // The slots ejer11 through ejer15 of the shared layout are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        @SuppressLint("CutPasteId") ImageView ejercicioImg = findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_04);

        @SuppressLint("CutPasteId") TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the full GIF asset as bytes. An IOException is swallowed, leaving the view blank
        // without stopping the screen.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        final String titu = ejercicioName;          //Variables final para poder entrar al método OnClic()
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The local ejer2 refers to the view with id ejer4 and receives the tool icon.
        @SuppressLint("CutPasteId") ImageView ejer2 = findViewById( R.id.ejer4 );
        ejer2.setImageResource( R.drawable.ic_tool_8 );

        @SuppressLint("CutPasteId") LinearLayout masInfo =  findViewById( R.id.info );

        // Keeps this activity alive under the detail screen with its countdown paused, so on
        // return the time shown is unchanged.
        masInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                MainActivity4.this.startActivity(i);
            }
        });

        // Source of the "voz" and "pito" switches, each read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String segundos = "40";
        // 40 seconds. This value sets the start length and is also the progress divisor in every
        // tick.
        duration = Integer.parseInt(segundos);

        // Assigned before setUpBottomBanner runs, because that method uses the field without a
        // null check.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView next = findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on a paused timer, so repeated presses while running never create
                // extra timers.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // para que se puede iniciar el CountDownTimer
                // Continues from the stored time instead of restarting. For example, with 12080 ms
                // saved, the new timer starts at 12080 ms and the label reads 12.
                long remaining = timeRemaining;   // para obtener el tiempo restante
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(remaining, 100) { // Usa timeRemaining
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // verifica si no esta cancelado
                            textView.setText(String.valueOf (millisUntilFinished / 1000));
                            // Divides by 40 * 10 = 400 to give a 0 to 100 scale: 30000 ms gives 75
                            // and 1000 ms gives 2.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skipped when paused or canceled, so only an uninterrupted run reaches
                        // onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {        //Recoge la configuración de voz de la aplicación.
                    String seguir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(seguir);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag changes here. The active timer cancels itself on its next tick, at
                // most about 100 ms later, and timeRemaining holds the last tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {        //Recoge la configuración de voz de la aplicación.
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Cuando se presiona pausa, la variable isPaused cambia a true.
                isPaused = true;
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags first lets the old timer stop itself, and its finish callback
                // can no longer also open Pause_5.
                isPaused = true;                    //Evita que el CountDownTimer haga la cuenta atrás.
                isCanceled = true; // para cancelar el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {        //Recoge la configuración de voz de la aplicación.
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks this exercise's own name on the way back to Pause_4.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(i);

                // No transition animation. finish() drops this screen so it is not on the back
                // stack behind the pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same teardown as the left arrow, but it moves forward to Pause_5 and announces
                // the next exercise.
                isPaused = true;                    //Evita que el CountDownTimer haga la cuenta atrás.
                isCanceled = true; // para cancelar el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {        //Recoge la configuración de voz de la aplicación.
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent i = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(i);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself while being constructed; isPaused is raised right after
                // to hold the countdown while it is open.
                MainActivity4.DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is held before the share chooser opens and remains held until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Flipped 180 degrees so the shrinking value empties the bar from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialized after the handlers are registered, which works because they use it only when
        // clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms, computed as int before widening to long.
        long milli = duration*1000;

        // Initial countdown. It uses the same tick and finish logic as the resumed timer, so both
        // keep timeRemaining and the bar consistent.
        timer = new CountDownTimer((milli), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && ! isCanceled) { // verifica si no esta cancelado
                    textView.setText(String.valueOf (millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guarda el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen is shown, independent of the countdown's pause
        // state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super. Back only opens the close dialog and pauses, and the screen is left
        // only by the dialog's exit button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the exercise. It plays the whistle and speech if enabled, then moves to
     * Pause_5, the same target as the right arrow.
     */
    private void onCountdownFinish() {
        // Forces the bar to 0 regardless of the last tick's value.
        progressBar.setProgress(0);

        // "pito" controls the whistle and "voz" the announcement; both are on when unset.
        if (sharedPref.getBoolean("pito", true)) {        //Recoge la configuración del silbato de la aplicación.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        Intent i = new Intent(this, Pause_5.class);
        startActivity(i);

        overridePendingTransition(0, 0);
        finish();
    }

    //Se abre el cuadro de diálogo para cerrar el ejercicio, si se pincha Salir vuelve a la pantalla de la clase
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // A titleless dialog with a transparent window background, so only the custom layout's
            // content shows.
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it. The close and continue buttons likewise only
            // dismiss, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels first so a late finish cannot open Pause_5. finishAffinity closes
                    // this activity and those below it in the task before the class screen is
                    // started.
                    isCanceled = true; // para cancelar el CountDownTimer

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the bottom banner's request with DEVICE_ID registered as a test device.
        AdRequest testBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(testBannerRequest);

        // Both ad callbacks are empty and have no effect on the screen.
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
        // Passes the activity's resume on to the banner when it exists.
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
        // Cancels the current countdown on destruction, covering exits that set neither flag.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
