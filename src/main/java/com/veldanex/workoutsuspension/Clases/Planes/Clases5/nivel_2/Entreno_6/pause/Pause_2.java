/*
 * Shows a 40-second get-ready countdown before the next exercise. The screen has the exercise
 * title, a GIF from assets, a banner ad, and buttons for info, detail, share, close, pause,
 * continue, back and skip. All wiring happens in onCreate. The timer callbacks and every button
 * share the isPaused and isCanceled flags and the timeRemaining value. Pausing only raises a flag
 * that the running timer acts on at its next tick, and continue starts a new timer from the last
 * remembered milliseconds. At zero the screen can whistle and speak the exercise name, then opens
 * MainActivity2 and finishes its affinity stack.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All UI references and countdown state are fields so the anonymous click listeners and timer
 * callbacks can read and change them.
 */
public class Pause_2 extends AppCompatActivity {

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Added as a test device to the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Name of the upcoming exercise: shown as the title, sent to the detail screen, and spoken
     * when the countdown ends or skip is pressed.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the preceding exercise, spoken only when the back button returns to MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioDesc;

    /**
     * Raised by pause, info, detail, share, close and back. While it is true, each timer tick
     * cancels the timer, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the user leaves through back, skip or the close dialog's exit. It makes the
     * timer cancel itself and makes onFinish return without navigating.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor of the progress percentage, so it must
     * not be zero.
     */
    private int duration;
    /**
     * Milliseconds left as of the last unpaused tick; continue builds its replacement timer from
     * this value.
     */
    private long timeRemaining = 0;

    private TTSManager ttsManager = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Fijar orientación vertical
        setContentView(R.layout.activity_clase_ejercicio);

        // + Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before showing the info dialog. It stays paused after the
                // dialog closes, until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno6(Pause_2.this);
            }
        });


        // Declaración de título, gif, vídeo y descripción para el botón info (i)
        ejercicio0Name = getResources().getString(R.string.z01);



        // Title, description, GIF asset name and video id of the upcoming exercise. The GIF name
        // must match a file in assets, and the same four values are handed to the detail screen.
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";



        // Nombre del ejercicio
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);


        // Gif con los movimientos del ejercicio
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The view is fed raw bytes rather than a stream, so the whole asset is read into
            // memory first.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si el gif no se puede leer se continúa sin animación
        }


        // Cambio de color Drawable
        ImageView ejercicioStatic = findViewById(R.id.ejer2);
        ejercicioStatic.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colors with red.
        ejercicioStatic.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //ebene
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        //Open detail description
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the exercise under the keys titulo, desc, gif and video, which the detail
                // screen has to read with the same names.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        //Ads banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner uses mBottomBanner.
        setUpBottomBanner();


        // Texto de preparación
        TextView descansa = findViewById(R.id.textPausa);
        descansa.setText(R.string.preparate);







        // Source of the pito and voz switches. Both are read with a default of true, so whistle
        // and speech stay on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String tiempo =  "40";
        // 40 seconds, which the timer below turns into 40 * 1000 = 40000 ms with a tick every 100
        // ms.
        duration = Integer.parseInt(tiempo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side it fills from, so the remaining percentage
        // drains in the reversed direction.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts, since onFinish and several buttons queue speech on it.
        ttsManager.init(this);


        // Starts counting at once. This instance runs only until a tick sees a flag; after a
        // pause, continue replaces it with a new timer.
        countDownTimer = new CountDownTimer((duration) * 1000, 100) {
            /*Se ejecuta cada 100 ms y recibe los milisegundos que faltan para terminar*/
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer from outside. The timer stops itself here within
                // about 100 ms of the flag being set, and timeRemaining keeps the last unpaused
                // value.
                if (isPaused || isCanceled) {

                    cancel();

                }else {
                    /*Abajo se establece la cuenta de segundos restantes y se actualiza la
                     * gráfica correspondiente*/
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400 to turn milliseconds into percent of 40 s.
                    // For example, 40000 ms gives 100, 30000 gives 75, and 399 gives 0.
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(porcentaje);
                 
                    timeRemaining = millisUntilFinished;
                }
            }

            /*Acciones a realizar cuando se cumpla el tiempo*/
            public void onFinish() {
                // Guard so that a paused or departed screen never whistles, speaks or opens the
                // next exercise.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Empties the bar and opens MainActivity2 with no transition. finishAffinity then
                // closes this activity and those below it in the task that share its affinity.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
      
            }
        }.start();







        // Boton para cerrar el ejercicio
        ImageView closeClass = findViewById(R.id.buttonClose);
        closeClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Shows the exit confirmation and pauses. Dismissing the dialog leaves the
               // countdown paused until continue is tapped.
               new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        // Boton para compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store link as plain text through the system chooser. The
                // countdown is still paused when the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // Si envías un texto simple debes usar text/plain
                shareIntent.setType("text/plain");

                String shareSub = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });









         // Botón para continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so taps while the countdown runs change nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    // Obtener voz
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    String textToSpeak = sn_weiter;
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                
                // tiempo
                long tiempo = timeRemaining;

                // The old timer may not yet have reached a tick that saw the pause flag, so it is
                // cancelled here to keep two timers from running at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the onCreate callbacks over the remaining time. The percentage still
                // divides by the full duration, so 12000 ms left shows 30.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    /*Se ejecuta cada 100 ms y recibe los milisegundos que faltan para terminar*/
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        }else {
                             /*Abajo se establece la cuenta de segundos restantes y se actualiza la
                             * gráfica correspondiente*/
                            textView.setText("" + (millisUntilFinished / 1000));
                            int porcentaje = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(porcentaje);
                          
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    /*Acciones a realizar cuando se cumpla el tiempo*/
                    public void onFinish() {
                        // Same guard as in the first timer: a pause or exit during this run blocks
                        // navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {

                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                      
                    }
                }.start();
            }
        });






        //  Botón de Pausa el ejercicio
        ImageView pauseClass = findViewById(R.id.pausa);
        pauseClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only raises the flag; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Obtener voz
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    String textToSpeak = sn_pause;
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });




        // Boton para ir a la anterior pagina
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself and its onFinish cannot
                // also open MainActivity2 after the user has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }

                // Opens the previous exercise and finishes only this activity, not the whole
                // affinity stack as the countdown end does.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Boton para saltar al siguiente ejercicio
        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                // Moves to the next exercise at once instead of waiting for the countdown.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }



     @Override
    protected void onStart() {
        super.onStart();
         // Restarts the GIF each time the screen becomes visible. The countdown's pause state is
         // untouched here and in onStop.
         gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen directly; it asks for confirmation
        // and pauses instead.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog immediately; callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continua = dialog.findViewById(R.id.buttonContinuar);




            // Close and continue only dismiss the dialog, and isPaused stays true.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the countdown for good, so it cannot open MainActivity2 after this
                    // screen closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });

            continua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   dialog.dismiss();
                }
            });


            dialog.show();

        }
    }




    /*-------------------------------------------------------------------------------------------*/
    /*------------------------------COLOCAR BANNER (ANUNCIO) AL FINAL---------------------------*/
    /*-------------------------------------------------------------------------------------------*/


    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device and loads one banner; both listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Only the banner follows the activity lifecycle here. The countdown is not paused by
            // onPause, so it keeps running in the background.
            mBottomBanner.resume();
        }
    }

    // Called before the mAdView is put into the paused state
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
        // Cancels the current timer so no tick or onFinish runs after destruction. Earlier timers
        // were already cancelled by their own tick or by continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
       
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
