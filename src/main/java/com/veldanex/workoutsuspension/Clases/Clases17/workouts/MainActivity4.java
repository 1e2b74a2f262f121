/*
 * Runs one timed exercise screen of class 17. It shows the exercise GIF and title, counts down 35
 * seconds with a progress bar and a seconds label, and, depending on the "voz" and "pito"
 * preferences, speaks cues and plays a whistle. The flags isPaused and isCanceled and the field
 * timeRemaining are shared by every handler: pausing actions set isPaused, each timer tick cancels
 * itself once a flag is set, and the continue button builds a fresh timer from the last remembered
 * remaining time. Reaching zero or tapping the right arrow opens Pause_5, the left arrow opens
 * Pause_4, and the close dialog returns to Clase17Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.Clases.Clases17.DialogInfoClases17NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * These eight image views are only looked up so onCreate can hide them on this screen.
     */
    ImageView ejer10, ejer11,ejer12,ejer13,ejer14,ejer15,ejer8, ejer9;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown but still allows resuming; isCanceled is also set when the
     * screen is being left, so no finish handler moves on.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last live tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Used only to mark a test device in the banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private com.google.android.gms.ads.AdView mBottomBanner;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise data is fixed here. The name becomes the title and the spoken label when
        // going back, and ejercicioNext is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z84);
        ejercicioDesc = getResources().getString(R.string.Desc_z84);
        ejercicioGif = "z84.gif";
        ejercicioVideo = "e84sxfF4Uv0";
        ejercicioNext = getResources().getString(R.string.z88);

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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


        // Poner imagen
        ImageView title_Imagen = (ImageView) findViewById(R.id.image);
        title_Imagen.setImageResource(R.drawable.clases_17);


        // Poner titulo
        TextView title_Text = (TextView) findViewById(R.id.titulo);
        title_Text.setText(ejercicioName);


        // The GIF bytes are read from the app assets. An IOException is swallowed, so a missing
        // asset leaves the view without animation while the timer still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView tool = (ImageView) findViewById(R.id.ejer4);
        tool.setImageResource(R.drawable.ic_tool_8);



        // final Cache the data
        final String titulo  = ejercicioName;
        // The fields are copied into final locals so the anonymous listener below can capture
        // them.
        final String desc  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        assert info != null;
        // Opening the detail screen sets isPaused, so the running timer cancels itself on its next
        // tick. Coming back does not resume it; the continue button must be tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Info Ejercicio
                Intent infoExercise = new Intent(MainActivity4.this, DetailActivityClases.class);
                infoExercise.putExtra("titulo",  titulo);
                infoExercise.putExtra("desc",  desc);
                infoExercise.putExtra("gif",  gif);
                infoExercise.putExtra("video",  video);
                startActivity(infoExercise);
            }
        });

        // Preference manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        String time_Ex = "35";
        // 35 seconds. This value sets the total countdown length (35000 ms) and the progress
        // divisor (35 * 10 = 350).
        duration = Integer.parseInt(time_Ex);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {  // BOTON INFO
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Cuadro de dialogo info clases
                DialogInfoClases17NoEquip InfoClases17 = new DialogInfoClases17NoEquip(MainActivity4.this);


            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner must be assigned before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();


        // Continuar entrenamiento
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping while the timer runs cannot start a second
                // timer alongside it.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long continuartime = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled before the field is replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continuartime, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With 350 as the divisor, 35000 ms gives 100 and 17500 ms gives 50.
                            // The bar therefore falls from 100 toward 0. The label uses integer
                            // division, so 34999 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Adjust the multiplier based on the countdown timer interval (100 ms)
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after the screen was paused or left must not
                        // advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The sn_weiter string is spoken only when the "voz" preference is on, which is
                // the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Giving the button a functionality
        final ImageView button = findViewById(R.id.pausa);
        // Pausing does not cancel the timer directly. The flag makes the timer cancel itself at
        // its next tick, within about 100 ms, and timeRemaining keeps the value of the last live
        // tick.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) { // voz
                    String comenzar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(comenzar);
                }
                isPaused = true;
            }
        });



        ImageView leftArrow = findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {  // FLECHA IZQUIERDA = EJERCICIO ANTERIOR
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither ticks into the views
                // nor runs onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // voz
                    String text = getResources().getString(R.string.pausa);
                    String exName = ejercicioName;

                    // The pausa text and the exercise name are joined with no separator added.
                    ttsManager.initQueue(text + exName);
                }

                Intent pauseIntent = new Intent(MainActivity4.this , Pause_4.class);
                startActivity(pauseIntent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0,0);
                // finish removes this screen from the back stack, so back from the pause screen
                // does not return here.
                finish();
            }
        });

        ImageView rightArrow = findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {  // FLECHA DERECHA = SIGUIENTE EJERCICIO
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // voz
                    String text = getResources().getString(R.string.pausa);
                    String exName = ejercicioNext;


                    ttsManager.initQueue(text + exName);
                }
                // Siguiente ejercicio
                Intent right_Activity = new Intent(MainActivity4.this , Pause_5.class);
                startActivity(right_Activity);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cerrar Rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
                // The dialog is already shown by the constructor above; the GIF and countdown are
                // then stopped while it is open.
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text send intent with the store link, offered through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the progress
        // value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initiate tts manager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms.
        int milliseconds = duration * 1000;

        // The first countdown starts right away and ticks every 100 ms. Its tick and finish logic
        // matches the one the continue button builds.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Decrease the progress to empty the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Adjust the multiplier based on the countdown timer interval (100 ms)
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every return to the screen but leaves isPaused untouched, so the countdown
        // stays stopped until continue is tapped.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Cerrar Rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;

    }
    /**
     * Builds and shows the close-routine dialog from its constructor; callers only create an
     * instance and keep no reference to use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown resumes only through the continue button on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Clase17Activity is started after finish, so the class screen is what remains
                    // on top.
                    startActivity(new Intent(getApplicationContext(), Clase17Activity.class));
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
     * Runs only from a timer's onFinish when neither flag is set. It plays the optional whistle
     * and voice cue, then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {

        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String exName = ejercicioNext;
            ttsManager.initQueue(text + exName);
        }
        // Start the desired activity when the countdown reaches 0
        Intent pause_5 = new Intent(MainActivity4.this, Pause_5. class);
        startActivity(pause_5);
        overridePendingTransition(0,0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);
        // The listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the lifecycle calls in case the banner field was never set.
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
        // Cancelling here stops further ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
