/*
 * Runs the countdown screen that sits between MainActivity7 and MainActivity8. It shows exercise
 * z37's title and GIF and counts down 40 seconds on a reversed progress bar and a seconds label.
 * When the count ends, it whistles and speaks the exercise name, each only if its "pito" or "voz"
 * setting is on, then opens MainActivity8. The flags isPaused and isCanceled and the field
 * timeRemaining are shared by every button and timer. Pausing only sets a flag, the running timer
 * cancels itself on its next tick, and continue builds a fresh timer from the last stored
 * remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the first timer's length and is the base of the
     * progress divisor, so it must stay above zero.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back controls. Each tick checks it, so the running
     * timer stops itself instead of being cancelled by the button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (dialog exit, left, right) so that a timer still running neither
     * updates views nor navigates on finish. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. Continue starts
     * the replacement timer from this value.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when the left arrow goes back to MainActivity7. The other four
     * describe the exercise shown here and are sent to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicio0Name;

    // Confirmation dialog for leaving the routine
    private class DialogCerrarRutina {
        /**
         * Building the object builds and shows the dialog in one step; the instance itself is not
         * kept anywhere.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marking the screen canceled before finishing makes the running timer cancel
                    // itself at its next tick and skip its onFinish navigation, so MainActivity8
                    // is not opened after the user left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));

                   }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Dismissing does not resume the countdown. isPaused stays true until the continue
                // control is pressed.
                dialog.dismiss();
                 }
            });

            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the screen and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoImageViewClases = findViewById(R.id.buttonInfoClases);

        infoImageViewClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown. The timer notices the flag on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(Pause_8.this);


            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read into the GifImageView below and also passed as the "gif" extra to
        // the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";


        final TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes. If the asset
        // can't be opened, the exception is swallowed and the GIF stays empty while the rest of
        // the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);



        ImageView imageView0 = findViewById(R.id.image);
        imageView0.setImageResource(R.drawable.clases_05);


        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Final copies so that the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;


                // The extra keys "titulo", "desc", "gif" and "video" are what this screen hands to
                // DetailActivityClases.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);

        // Removing these from layout, not just hiding them, lets the remaining images take up the
        // freed space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // TTS is initialised before the timer starts, since onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so the timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored and shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Counts down from 40000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is noticed here within one tick, and the timer cancels itself.
                // The last values shown stay on screen.
                if (!isPaused && !isCanceled) {
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Set current progress to progressbar
                    int currentProgress = (int) ((millisUntilFinished) / (duration * 10));
                    // The divisor makes progress a percentage of the full time: with 40 s it is
                    // 400, so 20000 ms left gives 20000 / 400 = 50.
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;

                } else cancel();
            }

            @Override
            public void onFinish() {
                // A finish arriving after a pause or leave does nothing, so only an uninterrupted
                // countdown moves on.
                if (isPaused || isCanceled) return;


                // Both settings count as on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, not just this one.
                finishAffinity();

            }
        };
        //Start counting down
        countDownTimer.start();


        ImageView imageViewCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown without blocking, so the pause below still takes effect at
                // once.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown, and it resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView botoncontinuar = (ImageView) findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled outright in case it has not yet cancelled itself, for
                // example when continue is pressed within 100 ms of pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Display the remaining seconds to app interface
                            //1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Set current progress to progressbar
                            int currentProgress = (int) ((millisUntilFinished) / (duration * 10));
                            // This still divides by the full duration, so a resumed bar continues
                            // from where it stopped instead of jumping back to 100.
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;

                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        // The same guard as the first timer: only a countdown that reaches zero
                        // unpaused moves on.
                        if (isPaused || isCanceled) return;


                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }


                        progressBar.setProgress(0);


                        // Reaching zero after a resume leads to the same screen, MainActivity8, as
                        // an uninterrupted run.
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                };
                //Start counting down
                countDownTimer.start();

            }
        });

        // Pause only sets the flag and speaks. The timer stops itself on its next tick.
        ImageView botonpausa = (ImageView) findViewById(R.id.pausa);
        botonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }


            }
        });


        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops and won't navigate. MainActivity7
                // then opens without animation and only this screen finishes.
                isPaused = true;
                isCanceled = true;



                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown. The flags keep the old timer from also opening
                // MainActivity8 when it would have reached zero.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }


    /**
     * Restarts the GIF whenever the screen becomes visible again, for example after the detail or
     * share screen. The countdown flags are not touched.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * There is no super call, so back never closes the screen directly. It opens the leave dialog
     * and pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Requests the banner with DEVICE_ID marked as a test device; both listener callbacks are
     * empty. mBottomBanner must already be assigned.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Forwards the resume to the banner so it can continue its work while the screen is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the pause to the banner while the screen is not in the foreground.
     */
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
        // Cancelling here stops a timer that would otherwise keep ticking and, at zero, start
        // MainActivity8 from a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
