package com.veldanex.workoutsuspension.Est.Clases.Clases5.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. It counts down, then opens MainActivity4. The left
 * and right arrows jump to MainActivity3 or MainActivity4 straight away.
 */
public class Pause_4 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;
    /**
     * The countdown only reads these flags on each tick, so a pause or cancel takes effect within
     * one 100 ms interval. The timer then cancels itself; continuar also cancels it before it
     * starts the next one.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private TextView textView;
    private int duration;
    /**
     * Last tick's remaining time in milliseconds. The continue button restarts a new countdown
     * from this value, so it must be updated on every live tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the previous exercise. It is announced when the left arrow goes back to
        // MainActivity3.
        ejercicio0Name = getResources().getString(R.string.est_15);

        // The name, description, GIF and video id describe the upcoming exercise. They feed the
        // title, the info screen, and the announcement when the rest ends.
        ejercicioName = getResources().getString(R.string.est_16);
        ejercicioDesc = getResources().getString(R.string.Desc_est_16);
        ejercicioGif = "est_16.gif";
        ejercicioVideo = "odv9Dx2dkv0";

        // The layout is shared with the exercise screens, so all eight extra thumbnails are hidden
        // on this rest screen.
        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be opened or read, the exception is swallowed and the view stays
            // without animation. The countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ///MARCAR EN LA CLASE YA VISTA////////
        ImageView ejer4 =(ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // CAMBIAR IMAGEN DE CLASE /////
        ImageView backgroundImage = (ImageView) findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.est_clases_05);

        /*IR A LA ACTIVITY DETALLE DEL EJERCICIO*/
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info =(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before opening the detail screen stops the countdown on its next tick.
                // The rest then waits until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*ANUNCIOS BANNER ABAJO*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Obtenemos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. Both the millisecond total and the progress divisor are derived
        // from it.
        duration = Integer.parseInt("30");

        // Obtenemos la ProgressBar y el TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // The TTS manager is created before the countdown starts, because onFinish and the buttons
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // With 30 seconds this is 30000 ms. The int product stays well inside range for short
        // rests.
        long durationMillis = duration * 1000;

        // Ticks every 100 ms. Each tick either refreshes the display or, once paused or canceled,
        // cancels this timer for good.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizamos el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculamos el porcentaje restante y actualizamos la ProgressBar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a pause or cancel set after the last tick would still
                // whistle, speak and open MainActivity4.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to on when the user never set
                // them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                // Al terminar el temporizador vaciamos la ProgressBar
                progressBar.setProgress(0);

                // Open next activity
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Sin animación de transición
                overridePendingTransition(0, 0);
                // Finish current activity
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // otra forma de "By Implementing The onClickListener Interface"
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aca ponemos el evento onclick
                Pause_4.DialogCerrarRutina alert = new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is a fixed store listing link, not anything about the current
                // exercise.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown is running, so they cannot start a second
                // timer next to the live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                ///START ANIMACION GIF////
                gifImageView.startAnimation();

                // Restablecer el estado de los indicadores de pausa y cancelación
                isPaused = false;
                isCanceled = false;

                // A new timer resumes from the saved remaining time. For example, pausing at 12400
                // ms continues from 12400 ms rather than from 30 s.
                long remainingMillis = timeRemaining;
                // The old timer is canceled before the field is replaced, so at most one timer
                // drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizamos el TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculamos el porcentaje restante y actualizamos la ProgressBar
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a late pause or cancel must not move on
                        // to MainActivity4.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //// AUDIO TTS ///
                        if (sharedPref.getBoolean("voz", true)) {

                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }

                        // Al terminar el temporizador vaciamos la ProgressBar
                        progressBar.setProgress(0);

                        // Open next activity
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        // Sin animación de transición
                        overridePendingTransition(0, 0);
                        // Finish current activity
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isPaused is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the last tick before the pause.
                gifImageView.stopAnimation();
                isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }

            }
        });

        // ir al item anterior
        ImageView left = (ImageView) findViewById(R.id.left);

        // 'View.OnClickListener' use an anonymous class
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running countdown cancels itself. This keeps its
                // onFinish from also starting MainActivity4 after navigation.
                isPaused = true;
                isCanceled = true;

                //// AUDIO TTS ///
                if (sharedPref.getBoolean("voz", true)) {

                    // The previous exercise's name is spoken, to match the screen being opened.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                Intent myIntent = new Intent(Pause_4.this, MainActivity3.class);
                Pause_4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Plain finish is used here, so activities below this one in the task stay in
                // place. The timer's own finish uses finishAffinity instead.
                finish();
            }
        });
        //////////////////
        // ir al item siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops the countdown before MainActivity4 is opened directly.
                isPaused = true;
                isCanceled = true;
                //// AUDIO TTS ///
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                // Opens the same screen the countdown would open at its end, without waiting for
                // it.
                Intent myIntent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }




    /// AQUI TERMINA EL ONCREATE /////


    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen. The countdown itself stays paused until the continue
        // button is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // En vez de llamar a finish(), podemos mostra un cuadro de diálogo de confirmación
        Pause_4.DialogCerrarRutina alert = new Pause_4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /*ANUNCIOS ABAJO*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Loads the bottom banner once from onCreate. The listener callbacks are empty, so load
     * results are not acted on.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The banner is lifecycle-bound. It is paused, resumed and destroyed together with the
        // activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here keeps the timer from ticking against views or opening MainActivity4 after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    ////CUADRO DE DIALOGO AL VOLVER A ATRAS///
    private class DialogCerrarRutina {
        /**
         * Building this object shows the exit dialog at once. Only Salir leaves the routine; the
         * other two buttons just close the dialog.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            /* quitamos el titulo */
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*ponemos la opcion de cancelar para ocultar el cuadro de dialogo*/
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //mandamos llamar al boton x y hacemos accion cuando aprete
            ImageView boton1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // otra forma de "By Implementing The onClickListener Interface"
            boton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // aca ponemos el evento onclick
                    dialog.dismiss();
                }
            });

            //mandamos llamar al boton2 y hacemos accion cuando aprete
            Button boton2 = (Button) dialog.findViewById(R.id.buttonSalir);
            // otra forma de "By Implementing The onClickListener Interface"
            boton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // aca ponemos el evento onclick
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The application context is used to return to the class overview after this
                    // activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase5Activity.class);
                    startActivity(intent);
                }
            });

            //mandamos llamar al boton3 y hacemos accion cuando aprete
            Button boton3 = (Button) dialog.findViewById(R.id.buttonContinuar);
            // otra forma de "By Implementing The onClickListener Interface"
            boton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // aca ponemos el evento onclick
                    dialog.dismiss();// cierra la ventana emergente
                }
            });
            dialog.show();
        }
    }
}
