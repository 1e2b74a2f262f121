/*
 * Runs a ten-second "get ready" countdown before an exercise, showing that exercise's name and
 * looping GIF, then opens MainActivity15 when the time runs out. A CountDownTimer ticking every
 * 100 ms updates a seconds label and a circular progress bar. Controls that interrupt the
 * countdown (pause, both info buttons, share, close, back) set the shared isPaused flag; the next
 * tick then cancels the timer, and timeRemaining keeps the last value. The continue button starts
 * a fresh timer from timeRemaining, while the previous and next arrows and the exit dialog set
 * isCanceled so that no pending callback can still navigate. Speech and the whistle are gated by
 * the "voz" and "pito" preferences, both on by default, and a bottom ad banner follows the
 * activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Clases19.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.Clases.Clases19.DialogInfoClases19NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases19.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Clases19.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;


    /**
     * A ticking timer reads this flag and cancels itself when it is true, and both onFinish
     * handlers return early while it is true. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen through the arrows or the exit dialog, so that a timer
     * callback still queued cannot also start the next activity. The continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * The milliseconds-left value from the latest unpaused tick, and the starting point for the
     * timer that the continue button creates. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor in both onTick
     * handlers.
     */
    private int duration;


    /**
     * The name that is spoken when the user taps the back arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity and rebuild the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //////////////////////////// Ejercicio anterior///////////////////////////////
        {
            // The previous and current names resolve to the same string resource, so the back
            // arrow, the next arrow and the timeout all announce the same text.
            ejercicio0Name = getResources().getString(R.string.z15);

        }
        //////////////////////////// Ejercicio actual///////////////////////////////
        {
            ejercicioName = getResources().getString(R.string.z15);
            ejercicioDesc = getResources().getString(R.string.Desc_z15);
            // Asset file name, loaded into the GIF view below and also forwarded to the detail
            // screen.
            ejercicioGif = "z15.gif";
            // Passed unchanged to DetailActivityClases as the "video" extra.
            ejercicioVideo = "SzlE8B9SV6U";
        }
        //////////////////////////// Ejercicios siguientes///////////////////////////////
        {
            // Indicators 9 to 15 are set to GONE, so they take no space in the layout.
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
        }

        //Ejercicio actual
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {

            // A failed asset read is swallowed, which leaves the view without an animation while
            // the rest of onCreate carries on.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView image8 = findViewById(R.id.ejer8);
        image8.setImageResource(R.drawable.ic_ejercicios);
        // Indicator 8 is tinted red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        image8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image3 = findViewById(R.id.image);
        image3.setImageResource(R.drawable.clases_19);

        // Final copies let the anonymous click listener below capture the current exercise's
        // details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Info
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown. Returning does not resume it, so the
                // user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //////////////////////////////////////////  BOTONES INFERIORES //////////////////////////////////////////////////////

        /////////////////////////////// ANUNCIO //////////////////////////////////
        {
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();
        }

        //texto x segundos
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        {

            //SHARED
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            //TIEMPO
            {
                // Fixed at ten seconds. The preferences fetched above are read later only for the
                // whistle and voice switches.
                String time = "10";
                duration = Integer.parseInt(time);
            }
        }


        //Progreso Circular
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        //Texto Segundos
        textView = findViewById(R.id.timer);
        //Titulo Ejercicio
        {
            // The speech engine is initialized once here and reused by every announcement below.
            ttsManager = new TTSManager();   //texto ejercicio
            ttsManager.init(this);
        }

        //Tiempo
        long duracion = duration * 1000;

        //Info
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog leaves isPaused set after it closes, so the countdown waits for
                // the continue button.
                new DialogInfoClases19NoEquip(Pause_15.this);
            }
        });


        /////////////////////////////// CUANTITATIVO //////////////////////////////////
        {
            // Counts down from 10000 ms in 100 ms ticks. Progress is the milliseconds left divided
            // by duration*10, which gives a percentage of the whole: 7300 ms left gives 7300 / 100
            // = 73. The label truncates to whole seconds, so 7300 shows 7.
            countDownTimer = new CountDownTimer(duracion, 100) {
                public void onTick(long milisegundos) {
                    // Pausing takes effect lazily: the first tick after isPaused or isCanceled is
                    // set cancels this timer, leaving timeRemaining at the value from the previous
                    // tick.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(milisegundos / 1000));
                        int progress = (int) (milisegundos / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = milisegundos;
                    } else
                        cancel();
                }

                public void onFinish() {
                    // The last tick can pass before a pause is requested, so onFinish checks again
                    // to keep a paused or exited screen from advancing.
                    if (isPaused || isCanceled) return;

                    //sonido pitido
                    {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                    }

                    //Titulo Ejercicio
                    {
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                    }

                    // finishAffinity closes this activity and the ones beneath it in the task that
                    // share its affinity, so the next exercise screen is not stacked on top of
                    // this one. The zero transition makes the swap instant.
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }


        //BOTON CERRAR RUTINA /////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only asks for confirmation. The countdown is paused meanwhile, and the
                // dialog's dismiss paths leave it paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTON SHARE ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser opens, and the countdown stays
                // paused after the user returns.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String url = ("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //CONTINUAR ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        {
            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored unless paused, so a second tap cannot start a second timer running
                    // at the same time.
                    if (!isPaused) return;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The old timer has usually cancelled itself on its next tick already.
                    // Cancelling it here covers a resume tapped before that tick arrived.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Each resume creates a new timer that starts from timeRemaining; the previous
                    // timer is cancelled above.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long milisegundos) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(milisegundos / 1000));
                                // Progress stays relative to the full duration rather than to the
                                // resumed span, so the ring continues from the value where it
                                // stopped.
                                int progress = (int) (milisegundos / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = milisegundos;
                            } else
                                cancel();
                        }

                        // Ends the same way as the first timer: whistle, spoken name, then the
                        // hand-off to MainActivity15.
                        public void onFinish() {
                            if (isPaused || isCanceled) return;

                            //Titulo Ejercicio
                            {
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }
                            }

                            progressBar.setProgress(0);

                            Intent iniciolibre = new Intent(Pause_15.this, MainActivity15.class);
                            startActivity(iniciolibre);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });
        }


        //PAUSA ////////////////////////////////////////////////////////////////////////////////////////////////////////////
        {
            ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only sets the flag. The running timer stops on its next tick, up to about
                    // 100 ms later.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });
        }

        //ANTERIOR RUTINA ////////////////////////////////////////////////////////////////////////////////////////////////////
        {
            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any pending tick or finish from also navigating, because
                    // the running timer continues until its next tick.
                    isPaused = true;
                    isCanceled = true;

                    //Titulo Ejercicio
                    {
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                    }

                    // Goes to MainActivity7 and finishes only this activity, whereas the timeout
                    // path uses finishAffinity.
                    Intent left = new Intent(Pause_15.this, MainActivity7.class);
                    startActivity(left);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        //SIGUIENTE RUTINA
        {
            ImageView buttonRight = findViewById(R.id.right);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    isCanceled = true;

                    //Titulo Ejercicio
                    {
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                    }

                    // Skips the rest of the countdown and opens the same screen that the timeout
                    // would open.
                    Intent right = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(right);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every onStart, including the return from the detail screen,
        // even though the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its exit button can set isCanceled and finish the enclosing activity.
     * Constructing it shows the dialog immediately.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as exited before finishing, so no later timer callback can
                    // start the next exercise. It then returns to Clase19Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase19Activity.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing here only closes the dialog. The countdown stays paused until the
                    // continue control is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //ANUNCIO
    private void setUpBottomBanner() {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // The request is built with DEVICE_ID registered as a test device.
        adBuilder.addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(adBuilder.build());
        // Both callbacks are empty, so load and close events have no effect.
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
        // The banner is paused and resumed together with the activity so that it does not keep
        // refreshing while the activity is in the background.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and onFinish from touching views or starting activities
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
