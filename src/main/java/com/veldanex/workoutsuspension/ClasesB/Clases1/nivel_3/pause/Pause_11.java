/*
 * Runs a 40-second countdown before exercise trx_09, with an animated GIF, a seconds label, a
 * progress bar, voice cues and a bottom ad banner. The timer updates the label, the bar and
 * timeRemaining on each 100 ms tick. When it ends, it whistles, speaks the exercise name and opens
 * MainActivity11. The pause, info, share and close buttons and the back key set isPaused, and the
 * next tick then cancels the timer. The continue button builds a new timer from timeRemaining,
 * while isCanceled keeps a pending finish from navigating after the user has left.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

   private GifImageView gifImageView;
    private int duration;
    /**
     * Created and initialised in onCreate before the timer starts, so every initQueue call from
     * the callbacks and buttons finds it ready.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be halted. Ticks check it and cancel their timer, and
     * continuar only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by the arrows or the exit dialog, so neither tick nor
     * onFinish carries on.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick. If the user pauses before the
     * first tick, it is still 0, and continuing starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    //deviceID Cel
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
              new DialogInfoClases1Nivel3(Pause_11.this );
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_08);
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        TextView titulo = findViewById( R.id.titulo );
        titulo.setText(ejercicioName);

        //Ponemos gif
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory for the GIF view. On an IOException the view is
            // left without frames and setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource( R.drawable.ic_ejercicios );
        // SRC_IN keeps the icon's shape but paints all its visible pixels in the red colour.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN EJERCICIO + VIDEO
        ImageView img = findViewById( R.id.image );
        img.setImageResource(R.drawable.clases_b_01);

        //Ir a descripcion ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearIntent = findViewById( R.id.info );
        linearIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Halts the countdown while the detail screen is open. It stays halted on return
                // until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intento = new Intent(Pause_11.this, DetailActivityClases.class);
                intento.putExtra( "titulo",titu);
                intento.putExtra( "desc",des);
                intento.putExtra( "gif",g);
                intento.putExtra( "video",v);
                startActivity(intento);
            }
        });


        //BANNER
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        // Length of the pause in seconds. It is also the divisor that scales the progress bar.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TTS se inicia
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //PAUSA INICIAL - CUENTA ATRAS
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100 ) {

            public void onTick(long millisUntilFinished) {

                // Once paused or canceled, the first tick stops this timer. timeRemaining keeps
                // the value of the last running tick, so a resume picks up from there.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration × 10) maps the full pause to 100. For example, 40000 /
                    // 400 = 100 and 20000 / 400 = 50, falling toward 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers a finish that arrives after pause, skip or exit, so it neither plays
                // sounds nor opens the next screen.
                if (isPaused || isCanceled) return;

                // The "pito" (whistle) and "voz" (voice) preferences count as on when they have
                // never been set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    // Queue TTS
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it that share its affinity, so back from
                // MainActivity11 does not land on this pause.
                finishAffinity();
            }
        }.start();



        //BOTON PARA MODAL CERRAR
        ImageView c = findViewById(R.id.buttonClose);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it. The countdown stays
                // paused until continuar is pressed.
                new DialogCerrarRutina (Pause_11.this);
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
                // Builds a plain-text share of the store link and wraps it in a chooser. The
                // countdown remains paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Ignores taps while the countdown is already running.
               if (!isPaused) return;
               //VOZ
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // Queue TTS
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //CONTINUAR - CUENTA ATRAS
                long remainingTime = timeRemaining;
                // Stops the old timer before replacing it, so two timers never update the label
                // and the flags at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's callbacks but starts from the saved remainder.
                // Progress still divides by the full duration, so 25000 ms resumes the bar at 62
                // rather than at 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            // Queue TTS
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause. The running timer stops on its next tick, at most about
                // 100 ms later.
                isPaused = true;

                //VOZ
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    // Queue TTS
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused makes the next tick cancel the timer, and isCanceled also keeps
                // onFinish from opening MainActivity11 alongside MainActivity10.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //VOZ

                    String ejec0 = ejercicio0Name;
                    // Queue TTS
                    ttsManager.initQueue(ejec0);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is closed here, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the same screen the timer would
                // open.
                isPaused = true;
                isCanceled = true;

                //VOZ
                if(sharedPref.getBoolean("voz", true)) {

                    String ejec = ejercicioName;
                    // Queue TTS
                    ttsManager.initQueue(ejec);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }



    // MODAL CERRAR-VOLVER
    private  class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it the same way the close button
            // does, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView b_cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button b_salir = dialog.findViewById(R.id.buttonSalir);
            Button b_c = dialog.findViewById(R.id.buttonContinuar);


            b_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            b_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving, so a timer still pending cannot
                    // move on to MainActivity11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the level's class screen after closing this one.
                    startActivity(new Intent( getApplicationContext(), Clase1ActivityNivel_3.class ));
                }
            });

            b_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }




    //PARA MANTENER EL GIF ACTIVO
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();

    }


    //PAUSA CUANDO SALE DE LA APP
    @Override
    protected void onStop(){
        super.onStop();
        // Only the animation stops here. The countdown keeps its own state.
        gifImageView.stopAnimation();
    }


    //PAUSA CUANDO SE PULSA EL BOTON ATRAS
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina (Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //metodos de publicidad
    private void setUpBottomBanner() {
        // Registers the DEVICE_ID constant as a test device on the banner's request.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest2);
        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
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
    public void onResume(){
        super.onResume();
        // Keeps the banner's lifecycle in step with the activity. The null check covers a resume
        // before the banner has been looked up.
        if (mBottomBanner !=null) mBottomBanner.resume();
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the timer so a countdown still running cannot fire onFinish and start
        // MainActivity11 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
