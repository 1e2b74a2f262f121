/*
 * Runs one timed exercise screen of a suspension-training routine. onCreate fills in the title and
 * looping GIF from fixed resources, wires the control buttons and starts a 25-second countdown
 * that drives the number label and a progress bar. Pausing is cooperative: buttons and dialogs
 * only set isPaused or isCanceled, and the timer's next tick cancels itself. Resuming builds a
 * fresh timer from the saved timeRemaining. A natural finish whistles, speaks and opens Pause_7;
 * the arrow buttons open Pause_6 or Pause_7 directly. The banner ad follows the activity's resume,
 * pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity  {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //TESTER DE ANUNCIOS
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * The pause, info, share, close, back and arrow controls set this. The running timer's onTick
     * sees it and cancels itself, and the continuar handler acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through the arrows or the exit dialog, so a pending
     * tick or onFinish does nothing. continuar clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last accepted tick. continuar restarts from this value rather
     * than from duration.
     */
    private long timeRemaining =0;


    //ANUNCIOS:
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ImageView  buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and the timer before the info dialog opens.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(MainActivity6.this);
            }
        });

        // The name and the description are both read from trx_04. ejercicioNext holds the
        // following exercise's name, which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView  image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView tituloClases =findViewById(R.id.titulo);
        tituloClases.setText(ejercicioName);

        // The GIF is read from assets as a byte array. If the asset cannot be opened, the
        // IOException is caught with no action and the view shows no animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous info listener capture these values as extras for
        // DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView  ejer6 =  findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity6.this.startActivity(intent);
            }
        });


        // Icons ejer9 to ejer15 are set to GONE, so they are hidden and take no layout space.
        ImageView  ejer9 =  findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView  ejer10 =  findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView  ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView  ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView  ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView  ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView  ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. Every timer, label and progress value below is derived from
        // it.
        duration = Integer.parseInt("25");

        //Anuncios:
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView  continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping it while the timer runs does not restart the
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // The old timer may still exist if no tick has fired since pausing. It is
                // cancelled so only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down only the saved remainder, with 100 ms ticks and the same tick and
                // finish logic as the first timer in onCreate.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps remaining milliseconds onto a percentage. With duration 25 the
                            // divisor is 250, so 25000 ms gives 100 and 12500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause flags are checked here rather than in the buttons, so a
                            // pause takes effect on the next tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on by default when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView  pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag is set here. The running timer notices it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });

        ImageView  left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so no later tick or onFinish can call
                // onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz1 = getResources().getString(R.string.pausa);
                    String textoVoz2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    String textoVoz = textoVoz1+textoVoz2;
                    ttsManager.initQueue(textoVoz);
                }

                // Opens Pause_6 with no transition animation, then finishes, so this screen is not
                // returned to with Back.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView  right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz1 = getResources().getString(R.string.pausa);
                    String textoVoz2 = ejercicioNext;
                    String textoVoz = textoVoz1 + textoVoz2;
                    ttsManager.initQueue(textoVoz);
                }

                // Opens Pause_7, the same target as a natural finish, but without the whistle.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog opens while the exercise is paused. Closing it without exiting
                // leaves the exercise paused until continuar is tapped.
                new  DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends the store link as plain text through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT,share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty toward the opposite side as progress falls
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created with this activity as context. Every voice prompt in the handlers and in
        // onCountdownFinish goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This must run after progressBar and textView are found, because the first tick writes to
        // both. 25 seconds becomes 25000 ms.
        int resetTime = duration * 1000;
        // The label uses integer division, which floors, so 24999 ms shows 24 and the last second
        // shows 0.
        countDownTimer = new CountDownTimer(resetTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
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
        // Restarts the GIF each time the screen becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks for confirmation through
        // the exit dialog.
        new  DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onFinish when neither flag is set. It empties the bar and plays the whistle
     * when "pito" is on (the default). It then announces the next exercise when voice is on, and
     * replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textoVoz1 = getResources().getString(R.string.pausa);
            String textoVoz2 = ejercicioNext;
            String textoVoz = textoVoz1+textoVoz2;
            ttsManager.initQueue(textoVoz);
        }
        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it into the bottom banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        //////////////////////// ANUNCIOS ////////////////////////////////

        //anuncio de PRUEBA
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //Añadir el id de tu dispositivo para recibir anuncios de prueba con el device-id correcto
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes along with the
        // screen.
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
        // Cancelling here stops a live timer from touching views or starting Pause_7 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * The constructor builds and shows the exit confirmation dialog. Nothing keeps a reference to
     * the instance afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so Back or a tap outside closes it just like buttonCerrar,
            // and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled silences any pending timer callback. finishAffinity closes this
                    // activity and the activities below it with the same affinity, then
                    // Clase6Nivel2Entreno8 is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
