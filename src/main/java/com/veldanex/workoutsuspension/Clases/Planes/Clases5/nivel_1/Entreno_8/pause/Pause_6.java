/*
 * Runs the 35-second countdown that comes before MainActivity6. During it, it shows the upcoming
 * exercise's name, its GIF and a link to its detail screen. At the end it whistles and speaks the
 * name when their preferences allow, then moves on. The buttons and timer callbacks share
 * isPaused, isCanceled and timeRemaining: interrupting handlers set isPaused, the next tick
 * cancels the timer, and the continue button builds a replacement timer from timeRemaining. The
 * arrows jump to MainActivity5 or MainActivity6, the exit dialog returns to Clase5Nivel1Entreno8,
 * and the banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back; the others describe the exercise that follows and
     * are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Default preferences; the "pito" and "voz" keys are read with a default of true.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, used both for the timer length and as the base of the progress
     * divisor.
     */
    private int duration;

    private GifImageView gifImageView;
    /**
     * Set by the info, detail, close, share, pause and arrow buttons and by back; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the exit dialog's leave button; it blocks ticks and onFinish in
     * the same way as isPaused, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick, and 0 until the first such tick; the
     * continue button restarts from it.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device in the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation never recreates the activity and never restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing info stops the GIF and pauses the countdown until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created with this activity and not used afterwards.
                DialogInfoClases5Nivel1Entreno8 dialogInfoClases = new DialogInfoClases5Nivel1Entreno8(Pause_6.this);
            }
        });

        // Names and description come from the string resources z38, z73 and Desc_z73.
        Resources ejercicio0_name = getResources();
        ejercicio0Name = ejercicio0_name.getString(R.string.z38);

        Resources ejercicioText = getResources();
        ejercicioName = ejercicioText.getString(R.string.z73);

        Resources avanzadoDesc = getResources();
        ejercicioDesc = avanzadoDesc.getString(R.string.Desc_z73);

        // Asset file name, loaded below and also sent as the "gif" extra.
        ejercicioGif = "z73.gif";

        // Sent unchanged as the "video" extra.
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into a byte array. An IOException is caught and ignored, so a
            // missing file only leaves the GIF view blank.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Marks this position in the step row by giving ejer6 the ic_ejercicios icon tinted with
        // colorRojo.
        ImageView botonEjercicio = (ImageView) findViewById(R.id.ejer6);
        botonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        botonEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePlan = (ImageView) findViewById(R.id.image);
        imagePlan.setImageResource(R.drawable.clases_05);

        // Final copies captured by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout info  = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id;
                // the countdown stays paused after returning.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Hides the seven step icons ejer9 to ejer15 of the shared layout.
        ImageView botonNumero = (ImageView) findViewById(R.id.ejer9);
        botonNumero.setVisibility(View.GONE);
        ImageView botonNumero2 = (ImageView) findViewById(R.id.ejer10);
        botonNumero2.setVisibility(View.GONE);
        ImageView botonNumero3 = (ImageView) findViewById(R.id.ejer11);
        botonNumero3.setVisibility(View.GONE);
        ImageView botonNumero4 = (ImageView) findViewById(R.id.ejer12);
        botonNumero4.setVisibility(View.GONE);
        ImageView botonNumero5 = (ImageView) findViewById(R.id.ejer13);
        botonNumero5.setVisibility(View.GONE);
        ImageView botonNumero6 = (ImageView) findViewById(R.id.ejer14);
        botonNumero6.setVisibility(View.GONE);
        ImageView botonNumero7 = (ImageView) findViewById(R.id.ejer15);
        botonNumero7.setVisibility(View.GONE);


        // Set up the BottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner, so mBottomBanner has to be found first.
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        // textPausa shows the preparate string throughout the countdown.
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The 35 seconds come from a string literal parsed to an int.
        String str = "35";

        //Defines the duration of the counter based on the value
        duration = Integer.parseInt(str);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //Initializes TTS
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, so onFinish and the buttons can hand it text.
        ttsManager.init(this);
        //Initializes the countdown
        int miliInFuture = duration * 1000;
        // 35 × 1000 = 35000 ms in total, with a tick requested every 100 ms.
        countDownTimer = new CountDownTimer(miliInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the first tick that sees it cancels this timer.
                // That leaves timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division: 12999 ms shows 12.
                    textView.setText("" + millisUntilFinished / 1000);
                    //Progress goes from 100 down to 0 over the whole duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is 35 × 10 = 350, so 35000 ms gives 100, 7000 gives 20 and
                    // anything below 350 gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish after a pause or exit is ignored, so no sound, speech or navigation
                // happens.
                if (isPaused || isCanceled) return;
                // Whistle and voice each count as on unless stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // Empties the bar before moving on.
                progressBar.setProgress(0);
                // MainActivity6 follows this pause, and MainActivity5 is the previous step.
                Intent nextActivity = new Intent(Pause_6.this, MainActivity6.class);

                // Iniciar la actividad
                startActivity(nextActivity);
                // .. Desactivar las transiciones
                overridePendingTransition(0, 0);
                //Clears this task's activities from the stack
                finishAffinity();
            }
        }.start();



        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close opens the same exit dialog as back and pauses the countdown.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser opens.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView siguiente = findViewById(R.id.continuar);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so this button never adds a second timer
                // beside a live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources audioContinuar = getResources();
                    String toSpeak = audioContinuar.getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                // Restarts the GIF, then clears both flags before building the new timer, since
                // its ticks cancel it if either is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the saved time. If the last tick saved 12400 ms, the new timer runs
                // for 12400 ms and the bar restarts at 12400 / 350 = 35, because the divisor uses
                // the full duration. If no tick ran before the pause, this is 0.
                long miliInFuture1 = timeRemaining;


                // The previous timer is cancelled so it cannot tick again now that isPaused is
                // false.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(miliInFuture1, 100) {

                    public void onTick(long millisUntilFinished1) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished1 / 1000);
                            //Progress goes from 100 down to 0 over the whole duration
                            int progress = (int) (millisUntilFinished1 / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished1;
                        }
                    }

                    public void onFinish() {
                        // Same ending as the first timer: whistle, speech, an empty bar, then
                        // MainActivity6 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_6.this, MainActivity6.class);

                        // Iniciar la actividad
                        startActivity(nextActivity);
                        // .. Desactivar las transiciones
                        overridePendingTransition(0, 0);
                        //Clears this task's activities from the stack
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
                // Stops the GIF, pauses and, with voice on, speaks sn_pause; the timer cancels
                // itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources audioFertig = getResources();
                    String toSpeak = audioFertig.getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps the running timer from ever
                // reaching onFinish, which would otherwise open MainActivity6 after this screen
                // has moved on.
                isPaused = true;
                isCanceled = true;

                // Speaks the previous exercise's name, then opens MainActivity5.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                // Iniciar la actividad
                startActivity(intent);
                // .. Desactivar las transiciones
                overridePendingTransition(0, 0);
                // A plain finish, so only this activity is removed, unlike finishAffinity on
                // timeout.
                finish();
            }
        });
        ImageView siguiente2 = findViewById(R.id.right);
        siguiente2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the remaining countdown and opens MainActivity6 at once. Setting both
                // flags keeps the running timer from opening it a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                // Iniciar la actividad
                startActivity(intent);
                // .. Desactivar las transiciones
                overridePendingTransition(0, 0);
                // Only this activity is finished.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }

    //Closing routine dialog
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog inside its constructor, and callers discard the
         * instance. The close icon and continue button only dismiss it, leaving the countdown
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog.
            dialog.setCancelable(true);
            //Transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the timer's onFinish from starting MainActivity6
                    // after the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity only, then opens Clase5Nivel1Entreno8.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class));
                }
            });
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Shows the dialog in the screen
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Banner
    // ####################### Publicidad #######################
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the banner triggers nothing.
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
        // Forwards resume to the banner so its state follows the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards pause to the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, the current timer is cancelled and the banner is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // ####################### Publicidad #######################
}
