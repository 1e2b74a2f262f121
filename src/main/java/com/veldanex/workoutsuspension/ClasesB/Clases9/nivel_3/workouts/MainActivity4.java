/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF from assets, counts down 40
 * seconds on a progress bar and a seconds label, and reads cues aloud or plays a whistle when the
 * preferences allow it. Four fields are shared by every listener and both countdowns: isPaused,
 * isCanceled, timeRemaining and timer. Pausing only sets a flag, and the running countdown cancels
 * itself on its next tick. The continue button builds a new countdown from timeRemaining. An
 * uncancelled finish, or the next arrow, opens Pause_5 and closes this screen; the previous arrow
 * opens Pause_4 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    // ads
    private AdView mBottomBanner;

    /**
     * Created near the end of onCreate; the listeners that use it run only on later clicks, after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    /**
     * Default preferences. "voz" switches the spoken cues and "pito" switches the whistle, and
     * both count as true when the key is absent.
     */
    private SharedPreferences sharedPref;

    public MainActivity4() {
    }
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the exercise in seconds. It sets the first countdown's length (duration * 1000 ms)
     * and the progress divisor (duration * 10).
     */
    private int duration;

    private boolean isPaused = false; // Variable de estado para controlar si la cuenta atrás está en pausa
    /**
     * Countdown that is running or was last started. Continue replaces it and onDestroy cancels
     * it.
     */
    private CountDownTimer timer;
    private boolean isCanceled = false; // Variable de estado para controlar si se canceló

    private long timeRemaining = 0; // Variable para rastrear el tiempo restante al pausar

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioVideo,
            ejercicioGif, ejercicioNext;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);

        // Configurar OnClickListener para el botón y mostrar información adicional
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets isPaused, so the running countdown cancels itself on its
                // next tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases9Nivel3 show_dialog_info_crear_rutinas = new DialogInfoClases9Nivel3(MainActivity4.this);
            }
        });


        // Display and spoken strings for this step; ejercicioNext is appended to the spoken cue
        // when the step ends or the next arrow is used.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView backgroundImageView = findViewById(R.id.image);
        backgroundImageView.setImageResource(R.drawable.clases_b_09);


        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. On an IOException the view stays
        // empty and the rest of the screen still works.
        try {

            byte[] gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final snapshots that the info listener below can capture and place in the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g =ejercicioGif;
        final String v=ejercicioVideo;


        final ImageView img = findViewById(R.id.ejer4);
        final ImageView img9 = findViewById(R.id.ejer9);
        final ImageView img10 = findViewById(R.id.ejer10);
        final ImageView img11 = findViewById(R.id.ejer11);
        final ImageView img12 = findViewById(R.id.ejer12);
        final ImageView img13 = findViewById(R.id.ejer13);
        final ImageView img14 = findViewById(R.id.ejer14);
        final ImageView img15 = findViewById(R.id.ejer15);

        // The first progress slot gets this step's icon, and the other seven slots are hidden
        // further down.
        img.setImageResource(R.drawable.ic_tool_8);


        LinearLayout expl = findViewById(R.id.info);

        expl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused=true;

                // Opens the detail screen with the extras "titulo", "desc", "gif" and "video".
                // This activity is not finished, so the user returns to it paused.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });
        //-------------------------PREFS---------------------------//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //-----------------------------------------------------------------------------------------//

        String duracion = "40";
        // The fixed text "40" parses to 40, so the countdown runs for 40 000 ms.
        duration = Integer.parseInt(duracion);

        img9.setVisibility(View.GONE);
        img10.setVisibility(View.GONE);
        img11.setVisibility(View.GONE);
        img12.setVisibility(View.GONE);
        img13.setVisibility(View.GONE);
        img14.setVisibility(View.GONE);
        img15.setVisibility(View.GONE);



        //--------------------------------ADMOB--------------------------------------//

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Ignores the tap unless paused, so a second countdown never runs beside one that
                // is still ticking.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old countdown before the field is overwritten, so it cannot call
                // onCountdownFinish later.
                if (timer != null) {
                    timer.cancel();
                }
                // Reanudar la cuenta atrás desde el tiempo restante pausado
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Both flags are read on every tick. Setting either one is how the pause
                        // buttons and dialogs stop this countdown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40 000 ms gives 100, 20 000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Progreso de 0 a 100
                            progressBar.setProgress(progress);

                            // Saved only on ticks that run, so after a pause this holds the last
                            // value shown.
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante al valor actual
                        } else {
                            cancel(); // Detener la cuenta atrás si está en pausa o se canceló
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A countdown that ends after a pause or cancel must not move on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Says the resume cue only when "voz" is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Pausing does not cancel the timer directly; the tick check sees isPaused and
                // cancels the timer, so timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused=true;
            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are set before leaving, so a tick or finish still pending on the old
                // countdown stops instead of starting a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    // The cue for this arrow appends the current exercise name, while the next
                    // arrow and the natural finish append ejercicioNext.
                    msg += ejercicioName;
                    ttsManager.initQueue(msg);
                }
                // Goes to the previous pause screen with no animation; finish() keeps this step
                // from staying under it.
                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String msg = getResources().getString(R.string.pausa);
                    msg += ejercicioNext;
                    ttsManager.initQueue(msg);
                }

                // Same target as a natural finish, so skipping ahead and finishing the countdown
                // lead to the same place.
                Intent i = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //-----------------------------------------------------------------------------------------//

        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself when constructed; the lines after it pause the GIF and
                // the countdown behind it.
                DialogCerrarRutina cuadrodialogoCerrar = new DialogCerrarRutina(MainActivity4.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused=true;

                // Plain-text share of the app's store listing through the system chooser. The
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        //----------------------------------TIMER---------------------------------------//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite end as the progress value
        // drops from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar cuenta atrás
        CountDownTimer countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si está en pausa o se canceló
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Actualizar el texto del temporizador
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Progreso de 0 a 100
                    progressBar.setProgress(progress); // Actualizar el progreso de la ProgressBar

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante al valor actual
                } else {
                    cancel(); // Detener la cuenta atrás si está en pausa o se canceló
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Al finalizar el temporizador, establecer el progreso en 0 para que desaparezca la ProgressBar
                onCountdownFinish();
            }
        };

        countDownTimer.start();
        // Kept in the field so the continue button and onDestroy can cancel it.
        timer = countDownTimer;


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; isPaused is unchanged, so
        // the countdown waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    // Método para realizar la llamada al presionar el botón de retroceso
    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the close dialog and pauses, and only the dialog's
        // exit button leaves.
        DialogCerrarRutina showdialogo = new DialogCerrarRutina(MainActivity4.this);

        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Método para realizar las acciones al finalizar la cuenta atrás
    private void onCountdownFinish() {
        // Realiza las acciones que deseas hacer al finalizar la cuenta atrás

        progressBar.setProgress(0); // Establecer el progreso en 0 para que desaparezca la ProgressBar

        // Whistle when "pito" is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String msg = getResources().getString(R.string.pausa);
            msg += ejercicioNext;
            ttsManager.initQueue(msg);
        }

        Intent i = new Intent(this, Pause_5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //------------------------------ADMOB BANNER BOTTOM------------------------------------//

    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a lifecycle call made before onCreate has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it cannot update views or navigate after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog. It is an inner class so its buttons can set isCanceled and call
     * the activity's navigation methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature    (Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap just dismisses the dialog and the step
            // stays paused.
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled so the countdown cannot finish and open Pause_5 while the
                    // app goes back to the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task, then starts the
                    // class overview.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }



}
