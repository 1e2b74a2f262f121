/*
 * A 40-second rest screen precedes MainActivity7. It shows the upcoming exercise's GIF, title and
 * details and counts down with a progress bar, then whistles and speaks the exercise name before
 * moving on. The countdown is shared through isPaused, isCanceled and timeRemaining. Each tick
 * cancels its own timer once either flag is set, and onFinish moves on only when neither is set.
 * The continuar button replaces the stopped timer with one that starts from timeRemaining. Left
 * returns to MainActivity6 and right skips to MainActivity7. The close button and the back key
 * show DialogCerrarRutina, whose exit button opens Clase5Nivel1Entreno7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Slots ejer11 to ejer15 among these are hidden in onCreate.
     */
    ImageView ejer8, ejer7, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown for any interruption. isCanceled is set only when the screen is
     * being left. Each timer callback checks both before updating the screen or moving on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is shown and read by continuar to build the replacement timer. It
     * starts at 0 and is set only inside onTick.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;


    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView ibInfo = findViewById(R.id.buttonInfoClases);
        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                new DialogInfoClases5Nivel1Entreno7(Pause_7.this);
            }
        });

        // ejercicio0Name, trx_13, is spoken when going back to MainActivity6. ejercicioName,
        // trx_12, is the title and the name spoken on finish or skip.
        ejercicio0Name =getResources().getString(R.string.trx_13);
        ejercicioName =getResources().getString(R.string.trx_12);
        // Name and description both come from trx_12, so the detail screen receives the same text
        // twice.
        ejercicioDesc =getResources().getString(R.string.trx_12);
        ejercicioGif ="trx_12.gif";
        ejercicioVideo ="0ClPx1LCoBg";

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

        TextView mTextPrincipal =  findViewById(R.id.titulo);
        mTextPrincipal.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Usar un gif guardado en la carpeta asset (la ruta NO debe comenzar con '/')
        InputStream inputStream = null;
        try {
            // GifImageView needs the GIF as bytes, so the whole asset is loaded first. An
            // IOException is caught with no action, and the screen then shows no animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // The local ejer7 gets the exercise icon, and SRC_IN recolors every visible pixel to
        // colorRojo while keeping the icon's shape.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // These are final copies captured by the detail listener below.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout linearInfo=findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // mBottomBanner is declared further down the class, and it must be assigned here before
        // setUpBottomBanner calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView mTextPausa = findViewById(R.id.textPausa);
        mTextPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. It sets both the timer length and the progress divisor.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        // Initialised once and reused by every spoken cue on this screen.
        ttsManager.init(this);

        // duration * 1000L is computed as a long: 40 gives 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000L, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 25400 ms shows 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 25400 ms gives progress 63 and 40000
                    // gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else  {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that came after the last tick still stops the countdown from
                // moving on.
                if (isPaused || isCanceled) return;
                // The whistle and voice preferences are on unless saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so going
                // back from MainActivity7 does not return to this pause.
                finishAffinity();
            }
        }.start();


        // The close button only asks for confirmation and pauses the countdown until the user
        // decides.
        ImageView ibClose = findViewById(R.id.buttonClose);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView ibShare = findViewById(R.id.buttonShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Sends the app's store link as plain text through the system chooser.
                Intent enviar = new Intent(Intent.ACTION_SEND);
                enviar.setType("text/plain");
                enviar.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(enviar, "Share with"));
            }
        });

        ImageView ibContinuar = findViewById(R.id.continuar);
        ibContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so repeated taps cannot stack timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // Cancels the previous timer in case it has not yet seen the pause on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reiniciar el temporizador desde el último tiempo pausado
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else  {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView ibPausa = findViewById(R.id.pausa);
        // Stops the GIF and sets the flag; the timer stops itself on its next tick with
        // timeRemaining preserved.
        ibPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView ibLeft = findViewById(R.id.left);
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's running countdown cancels
                // itself and never reaches onFinish. That stops it from opening MainActivity7 over
                // the previous screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The voice announces the previous exercise while that screen opens.
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Mover a la pantalla anterior
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ibRight = findViewById(R.id.right);
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reason as the left button: without the flags the pending countdown would
                // still fire onFinish and open MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Mover a la siguiente pantalla
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, for example after the detail or
        // share screens. The countdown stays paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    private class DialogCerrarRutina {

        /**
         * The dialog has no title and a transparent background, and back can cancel it. The close
         * icon and continuar only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ibCerrrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            ibCerrrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This cancels the countdown before leaving, so a finish can no longer open
                    // MainActivity7 over the routine overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // This is started after finish(), which only requests that the activity close,
                    // so the call still runs.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class);
                    startActivity(intent);

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }



    /**
     * Each ad request registers this as its test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // A single request is built with the test device registered, then loaded into the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mBottomBanner.loadAd( request );
        // Both callbacks are empty overrides, so loading and closing the ad trigger nothing on
        // this screen.
        mBottomBanner.setAdListener( new AdListener() {

            @Override
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner pauses and resumes with the activity. The null checks skip this while the
        // field is unassigned.
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a timer that is still scheduled when the screen is destroyed, for example right
        // after the left, right or exit buttons call finish().
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }

}
