/*
 * Runs a 40-second rest countdown before the next suspension exercise, showing that exercise's
 * title, an animated gif, a countdown number, a progress bar and a bottom ad banner. A
 * CountDownTimer ticks every 100 ms, updating the text and bar and saving the time left in
 * timeRemaining. The help, info, close, share, pause and back actions set isPaused, and the next
 * tick then cancels the timer. The continue button builds a fresh timer from timeRemaining. When a
 * timer finishes unpaused, it may whistle and speak the exercise name, then opens MainActivity7
 * and closes the task's activities, while the left and right arrows jump straight to MainActivity6
 * or MainActivity7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created and initialised in onCreate; it speaks the exercise names and the pause and continue
     * prompts when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    //reloj y progressbar
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Checked by every tick and finish callback: once true, the running timer cancels itself on
     * its next tick and its onFinish does nothing. Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and the dialog's exit button so that a timer still pending
     * cannot navigate after this screen has been left. Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen on an unpaused tick; continue uses it as the length of the
     * replacement timer, so at most one 100 ms step is lost per pause.
     */
    private long timeRemaining = 0;

    //AdMob
    private AdView mBottomBanner;

    //general
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation never recreates the activity and never starts a second
        // timer from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //botón ayuda
        ImageView buttonInfoC = findViewById(R.id.buttonInfoClases);
        // Opening help stops the gif and sets isPaused so the countdown halts while the dialog is
        // up; it resumes only through the continue button.
        buttonInfoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 dialogInfoClases4Nivel3Entreno2 = new DialogInfoClases4Nivel3Entreno2(Pause_7.this);
            }
        });


        ////nombre de todos ejercicios incluid Train

        String trainName = getResources().getString(R.string.trx_04);
        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName is shown as
        // the title and spoken on finish or on the right arrow.
        ejercicio0Name = trainName;
        String trx5Name = getResources().getString(R.string.trx_05);
        ejercicioName = trx5Name;
        ejercicioDesc = trx5Name;
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);


        //cargar gif  con IOUtils lib
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole gif asset into a byte array, because GifImageView is fed raw bytes
        // rather than a resource id.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // cargando imagen
        ImageView ejer7Image = findViewById(R.id.ejer7);
        ejer7Image.setImageResource(R.drawable.ic_ejercicios);
        ejer7Image.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //clic on info, para ver desc-ejer.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Tapping the info row pauses the countdown and passes title, description, gif asset name
        // and video id as extras to DetailActivityClases.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() { //hago clic que vaya a DetailActivityClases
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo); //props a detailActivity.class
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //clear images
        ImageView ejer11I = findViewById(R.id.ejer11);
        ImageView ejer12I = findViewById(R.id.ejer12);
        ImageView ejer13I = findViewById(R.id.ejer13);
        ImageView ejer14I = findViewById(R.id.ejer14);
        ImageView ejer15I = findViewById(R.id.ejer15);
        // The shared layout holds more exercise markers than this routine uses, so markers 11 to
        // 15 are removed from the layout entirely.
        ejer11I.setVisibility(View.GONE);
        ejer12I.setVisibility(View.GONE);
        ejer13I.setVisibility(View.GONE);
        ejer14I.setVisibility(View.GONE);
        ejer15I.setVisibility(View.GONE);


        //adMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);


        //pause duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 40 seconds; sharedPref is read here only for the "pito" and
        // "voz" switches.
        String durationString = "40";
        duration = Integer.parseInt(durationString);    //conv. str in int

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it empties from the opposite side as the
        // progress value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);    //TTS


        // 40 s × 1000 gives 40000 ms, counted down in 100 ms ticks.
        long totalMillis = duration * 1000;
        final long interval = 100;
        // Pausing and leaving stop a running timer through the flags checked on each tick below.
        countDownTimer = new CountDownTimer(totalMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns the time left into a percentage of the full
                    // rest: with 40 s the divisor is 400, so 40000 ms gives 100 and 20000 ms gives
                    // 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or left must not play sounds or navigate, even if its
                // finish still arrives.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);
                // Moves on to the exercise screen without a transition, and finishAffinity then
                // closes this activity along with every activity below it in the task, leaving the
                // new screen as the only one.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//dont animate
                finishAffinity();//close all
            }
        }.start();


        //botón cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor, so only the side effects matter here.
                // isPaused stops the countdown, and dismissing the dialog does not restart it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //clic en share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //clic para continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second tap cannot start a second timer alongside one
                // that is already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //reload timer
                long remainingTime = timeRemaining;
                final long interval = 100;
                // The paused timer cancels itself on its next tick, but cancelling it here makes
                // sure it stops before its replacement starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic but covers only the saved
                // remaining time. Progress is still measured against the full duration, so
                // resuming at 12000 ms shows 30.
                countDownTimer = new CountDownTimer(remainingTime, interval) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//dont animate
                        finishAffinity();//close all

                    }
                }.start();
            }
        });


        //clic en pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the gif; timeRemaining keeps the last tick's value
        // for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        //clic en left  para ir al ejeri anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the pending timer can neither tick on nor finish into
                // MainActivity7 after the switch to the previous exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent myIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);//dont animate
                finish();
            }
        });


        //clic en right  para ir al sieg. ejer.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes to the same screen the timer would open.
                // Unlike onFinish, it uses finish(), which closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);//dont animate
                finish();
            }
        });

    }




    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, regardless of isPaused; the
        // countdown itself resumes only through the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the exit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device and loads it into the banner found in
        // onCreate; the listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    /**
     * Called when the activity comes back to the foreground
     */
    @Override
    public void onResume() {
        // Resumes the banner paired with the pause in onPause; the null check covers lifecycle
        // calls made before onCreate assigned it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when current activity is being paused and put into background
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from calling onFinish and starting MainActivity7
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Dialog Cerrar rutina

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit-confirmation dialog on construction. Only the exit button acts
         * on the activity, and closing or continuing just dismisses it, leaving the countdown
         * paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog, with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //clic en cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Clic en salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Exit sets isCanceled first so the paused timer cannot navigate, then finishes
                // this screen and returns to the Clase4Nivel3Entreno2 overview.
                @Override
                public void onClick(View view) {
                    //finish
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                }
            });


            //clic en continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the user must still tap the continue image to
                    // restart the countdown.
                    dialog.dismiss();

                }
            });

            // Shown last, after all three button listeners are attached.
            dialog.show();

        }

    }
}
