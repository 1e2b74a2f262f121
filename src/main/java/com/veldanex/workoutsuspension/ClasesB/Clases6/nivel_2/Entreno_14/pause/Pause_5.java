/*
 * Runs a 55-second countdown screen before the next exercise. It shows that exercise's title and
 * looping GIF, and opens MainActivity5 when the time runs out. The timer callbacks and every
 * button share two flags, isPaused and isCanceled. Once either is set, the next tick cancels the
 * timer and onFinish does nothing. Only the continue button clears them, and it starts a new timer
 * from timeRemaining, the value stored by the last tick that ran. The arrow buttons leave at once
 * for MainActivity4 or MainActivity5, and the close dialog can leave the whole routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Both ad requests register this device through addTestDevice, the banner in setUpBottomBanner
     * and the interstitial in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, back and arrow handlers, and cleared only by
     * continue. While it is true, ticks cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as left for good, either by an arrow button or by the exit button in the
     * close dialog, so that a timer still pending cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags false. Continue uses it as
     * the length of its new timer. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFORMACION CLASES

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown. Closing that dialog does not resume
        // it; only the continue button does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(Pause_5.this);

            }
        });

        //AQUI SE CAMBIA EL NOMBRE DE LA CLASE
        ejercicio0Name = getResources().getString(R.string.trx_01);
        // This name sets the screen title and is passed to the detail screen. It is also spoken
        // when the countdown ends or the right arrow is pressed.
        ejercicioName = getResources().getString(R.string.trx_03);

        // The description reads the same string resource as the name, so the detail screen
        // receives identical title and desc text.
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";



        //AQUI OCULTO LOS EJERCICIO QUE NO SE USARÁN (PAUSA)
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Only ejer11 to ejer15 are hidden here, so the indicator row shows ejer1 to ejer10.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //CAMBIO EL NOMBRE DEL EJERCICIO EN EL TITULO
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //PARA MOSTRAR AL GIF DESDE LA CARPETA ASSETS (CARGAR)
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If the file
            // cannot be opened or read, the catch leaves the view without frames and setup
            // continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //PONER AL EJERCICIO 4 DE ROJO Y DE UN ICONO DISTINTO
        ImageView ejer2 = (ImageView)findViewById(R.id.ejer5);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenn = (ImageView) findViewById(R.id. image);
        imagenn.setImageResource(R.drawable.clases_b_06);

        // These locals are what the info listener below captures. They hold the field values as of
        // this point.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout informacion = (LinearLayout) findViewById(R.id. info);
        informacion.setOnClickListener(new View.OnClickListener()
                                       {
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                               // The detail screen receives the exercise's title,
                                               // description, GIF asset name and video id as
                                               // extras. On return, onStart restarts the GIF, but
                                               // the countdown stays stopped because isPaused is
                                               // still true.
                                               Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);

                                               intent.putExtra("titulo",titulo2);
                                               intent.putExtra("desc",desc);
                                               intent.putExtra("gif",gif);
                                               intent.putExtra("video",video);

                                               startActivity(intent);
                                           }
                                       }
        );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded once during creation. onResume, onPause and onDestroy then forward
        // the lifecycle to it.
        setUpBottomBanner();

        //AQUI CAMBIO LOS TITULOS DE PREPARATE Y DEMÁS
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //AQUI CAMBIO AL TIEMPO DE LA CLASE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is 55 seconds. The timers below also use this value to scale the
        // progress bar, so it must stay the full length even after a resume.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so the progress value falling from 100 to 0
        // shows on the flipped bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is created before the timer starts, because onFinish and the button
        // handlers call initQueue on it.
        ttsManager.init(this);

        // The time is 55 × 1000 = 55,000 ms. The product is computed in int, which stays well in
        // range for this duration.
        long time = duration * 1000;

        // The timer ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused|| isCanceled){
                    // The timer stops itself from inside the tick instead of being stopped by the
                    // button handler. timeRemaining is left at the last running tick's value, for
                    // continue to use.
                    cancel();
                }else {
                    // Seconds are shown truncated: 54,900 ms displays "54", and anything under
                    // 1,000 ms displays "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millisUntilFinished / 550 on a 0–100 scale: 55,000 gives 100,
                    // 27,500 gives 50, and 549 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both the whistle ("pito") and the spoken name ("voz") are on unless the
                // preference has been stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textEvent = ejercicioName;
                    ttsManager.initQueue(textEvent);
                }
                progressBar.setProgress(0);
                Intent intent2 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task.
                // MainActivity5 then becomes the only screen left, so back does not return to the
                // pause.
                finishAffinity();
            }
        }.start();


        // The close icon pauses the countdown and asks for confirmation. It behaves the same as
        // onBackPressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the system chooser opens. The user must
                // press continue after coming back.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //BUTTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id. continuar);
        continuar.setOnClickListener(new View.OnClickListener()
                                     {
                                         public void onClick(View v) {
                                             // Pressing continue while the timer is running does
                                             // nothing. Without this check, each press would start
                                             // another timer from timeRemaining.
                                             if (!isPaused) return;
                                             if (sharedPref.getBoolean("voz", true)) {
                                                 String textW = getResources().getString(R.string.sn_weiter);
                                                 ttsManager.initQueue(textW);
                                             }
                                             gifImageView.startAnimation();
                                             isPaused = false;
                                             isCanceled = false;
                                             // The remaining time is copied before the new timer
                                             // starts, because that timer's ticks overwrite
                                             // timeRemaining.
                                             long timeRemaining2 = timeRemaining;
                                             if (countDownTimer != null) {
                                                 countDownTimer.cancel();
                                             }
                                             // This builds a fresh timer rather than resuming the
                                             // old one, and continue cancels the earlier timer
                                             // first.
                                             countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                                                 public void onTick(long millisUntilFinished) {
                                                     if(isPaused|| isCanceled){
                                                         cancel();
                                                     }else {
                                                         textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                         // The scale is still based on the full duration, so
                                                         // the bar resumes where it stopped. For example,
                                                         // 30,000 ms left gives 30,000 / 550 = 54.
                                                         int progress = (int) (millisUntilFinished / (duration * 10));
                                                         progressBar.setProgress(progress);
                                                         timeRemaining = millisUntilFinished;

                                                     }
                                                 }

                                                 public void onFinish() {
                                                     if (isPaused || isCanceled) return;
                                                     if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                                     if (sharedPref.getBoolean("voz", true)) {
                                                         String textEvent2 = ejercicioName;
                                                         ttsManager.initQueue(textEvent2);
                                                     }
                                                     progressBar.setProgress(0);
                                                     Intent intent2 = new Intent(Pause_5.this, MainActivity5.class);
                                                     startActivity(intent2);
                                                     overridePendingTransition(0, 0);
                                                     // This follows the same hand-off as the first timer:
                                                     // it opens MainActivity5 and clears the task below
                                                     // it.
                                                     finishAffinity();
                                                 }
                                             }.start();

                                         }
                                     }
        );

        ImageView pausa = (ImageView) findViewById(R.id. pausa);
        pausa.setOnClickListener(new View.OnClickListener()
                                 {
                                     public void onClick(View v) {
                                         gifImageView.stopAnimation();
                                         // Pausing only sets the flag. The running timer cancels
                                         // itself on its next tick, at most about 100 ms later,
                                         // and keeps the last timeRemaining.
                                         isPaused = true;

                                         if (sharedPref.getBoolean("voz", true)) {
                                             String textR = getResources().getString(R.string.sn_pause);
                                             ttsManager.initQueue(textR);
                                         }
                                     }
                                 }
        );


        ImageView left = (ImageView) findViewById(R.id. left);
        left.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v) {
                                        isPaused = true;
                                        // isCanceled is set here so the running timer stops itself
                                        // instead of reaching onFinish. onFinish would start
                                        // MainActivity5 a second time after this screen has
                                        // navigated away.
                                        isCanceled = true;
                                        if (sharedPref.getBoolean("voz", true)) {
                                            // The left arrow announces ejercicio0Name, the first
                                            // name loaded in onCreate, and then opens
                                            // MainActivity4.
                                            String textEvent = ejercicio0Name;
                                            ttsManager.initQueue(textEvent);
                                        }
                                        Intent intent2 = new Intent(Pause_5.this, MainActivity4.class);
                                        startActivity(intent2);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }
        );


        ImageView right = (ImageView) findViewById(R.id. right);
        right.setOnClickListener(new View.OnClickListener()
                                 {
                                     public void onClick(View v) {
                                         isPaused = true;
                                         // The timer is stopped here for the same reason. Without
                                         // it, the pending onFinish would open MainActivity5 again
                                         // on top of the one started below.
                                         isCanceled = true;
                                         if (sharedPref.getBoolean("voz", true)) {
                                             String textEvent = ejercicioName;
                                             ttsManager.initQueue(textEvent);
                                         }
                                         Intent intent2 = new Intent(Pause_5.this, MainActivity5.class);
                                         startActivity(intent2);
                                         overridePendingTransition(0, 0);
                                         finish();
                                     }
                                 }
        );


        //COSAS PARA EL INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // When a shown ad is closed, another is requested so that one can be loaded for a later
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop tie the GIF animation to visibility, independently of the pause
        // flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly. It opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * A new AdRequest is built and loaded into the interstitial on each call. It is called once at
     * creation and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener added after loadAd has empty callbacks, so banner load and close events
        // cause no action.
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
        // The banner is assigned in onCreate, and the null checks guard these callbacks if it was
        // not found in the layout.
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
        // The current timer, which may be the one made by continue, is cancelled along with the
        // banner when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOGO PARA CERRAR LA RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the confirmation dialog at once. The Dialog is held
         * only by its own listeners.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As a cancelable dialog, it can be dismissed by back or by touching outside. The
            // countdown stays paused in that case too.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss the dialog. isPaused stays
            // true, so the countdown still waits for the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exit clears the task, opens Clase6Nivel2Entreno14, shows the interstitial,
                    // and marks the screen as cancelled so no pending timer can reach onFinish.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
