/*
 * Runs a 30-second rest countdown between two exercises of a class routine. It previews the next
 * exercise's name, GIF and details, and when the countdown ends it may play a whistle and speak
 * the exercise name, then opens MainActivity5. The shared flags isPaused and isCanceled link the
 * timer to the UI. Info, share, close, back and pause set isPaused, and the next tick then cancels
 * the running timer while timeRemaining keeps the last remaining time. Continuar replaces that
 * timer with a new one started from that value. The arrows leave early, and a bottom ad banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases3.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is also the base of the progress formula (duration * 10), so
     * the full duration maps to a progress of 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when going back with the left arrow. ejercicioName is the title and
     * is spoken on finish and on the right arrow. Desc, gif and video are passed to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Set by info, share, close, back and pause, and read on every tick and in onFinish. Continuar
     * acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a later finish does not navigate;
     * continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick. It starts at 0, so resuming
     * before any tick builds a 0 ms timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    ImageView
            ejer8,
            ejer9,
            ejer10,
            ejer11,
            ejer12,
            ejer13,
            ejer14,
            ejer15;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //Poner aquí id del telele


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear la orientación en vertical
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Poner un diseño
        setContentView(R.layout.activity_clase_ejercicio);

        // Valores GIF
        ejercicio0Name = getResources().getString(R.string.est_27);
        ejercicioName = getResources().getString(R.string.est_47);
        ejercicioDesc = getResources().getString(R.string.Desc_est_47);
        // The GIF is loaded by file name from the app's assets, not from drawable resources.
        ejercicioGif = "est_47.gif";
        ejercicioVideo = "6yqLkZbxQzc";

        //Ocultar imágenes de ejercicios 8 a 15
        ejer8 = (ImageView) findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);


        //Nombre ejercicio
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array for setBytes. On IOException the view
            // stays without an image and onCreate goes on.
            InputStream inputStream2 = this.getAssets().open(ejercicioGif);
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //Ejercitar músculos
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red color.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_03);


        //Detalles ejercicio
        //Variables con los datos del ejercicio que van a ser enviados como parámetros
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown. Coming back restarts the GIF through
                // onStart, but the timer stays stopped until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_5.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });

        //Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Temporizador
        duration = Integer.parseInt("30") ;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before any later initQueue call for voice prompts.
        ttsManager.init(this);

        long time = duration * 1000;  // tiempo en milisegundos si se ingresa en 1 = 1 seg , si se ingresa en 60 = 1 minuto.
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags. The timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 29,950 ms shows "29".
                    String s = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(s);
                    // Worked example with duration 30: 30,000 / 300 = 100, 15,000 / 300 = 50, and
                    // 299 / 300 = 0.
                    int i2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a finish after pausing or leaving would still open
                // MainActivity5.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" count as on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Goes on to the next exercise. finishAffinity also closes the activities below
                // with the same affinity in this task, so back does not return into them.
                Intent ejer6 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(ejer6);
                // Zero animation IDs switch screens with no transition.
                Pause_5.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start(); // to start the counter


        //Cerrar diálogo
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void  onClick(View view) {
                // The dialog shows itself from its constructor. The pause applies whether the user
                // stays or exits.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void  onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown stays paused
                // afterwards.
                Intent share =new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the timer runs is ignored, so a second timer is never created
                // alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // Starts a new timer from the last recorded remaining time. The old timer is
                // cancelled below.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is normally already self-cancelled by its tick; cancelling
                    // again leaves only the new timer active.
                    countDownTimer.cancel();
                }
                // Example: paused at 12,300 ms gives a new 12,300 ms timer, whose first progress
                // value of 12,300 / 300 = 41 continues the bar where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String s = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(s);
                            // The divisor still uses the full duration, not remainingTime, so the
                            // bar keeps its 0 to 100 scale.
                            int i2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent ejer6 = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(ejer6);
                        Pause_5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //FLECHAS
        //Ejercicio Anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so neither a pending tick nor the finish acts after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to MainActivity4. Only this activity is finished here, unlike
                // finishAffinity on timer end.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Saltar
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest and opens MainActivity5 at once, announcing its exercise name.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after the detail or
        // share screens, regardless of isPaused.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops while the activity is not visible.
        gifImageView.stopAnimation();
    }


    //BACK
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of the default finish. super is not called, so back
        // alone never closes the screen.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //CUADRO DIÁLOGO PARA CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor; callers only create the object and discard it.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss the dialog. isPaused stays true, so the
                    // countdown resumes only through continuar.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so the timer cannot later open MainActivity5
                    // over Clase3Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));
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


    //PUBLICIDAD
    private void setUpBottomBanner() {
        AdRequest adRequest;

            // DEVICE_ID is registered as a test device on the ad request.
            adRequest = new AdRequest.Builder()
                  .addTestDevice(DEVICE_ID)
                  .build();

        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are left empty.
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
        // Ad pause and resume follow the activity's own lifecycle calls.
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
        // Cancels whichever timer is current, the first one or the one created by continuar.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
