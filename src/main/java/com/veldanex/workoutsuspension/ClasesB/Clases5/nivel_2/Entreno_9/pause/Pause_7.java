/*
 * Shows the 50-second rest that comes before the exercise in MainActivity7, with that exercise's
 * title and animated GIF, a seconds counter and a progress bar. When the count runs out, it
 * whistles and speaks the exercise name if the "pito" and "voz" preferences allow. It then opens
 * MainActivity7 and calls finishAffinity. Controls that pause or leave the screen set isPaused or
 * isCanceled. The timer reads these flags on each tick and cancels itself, and timeRemaining
 * carries the last count into the timer that Continue builds. The arrows skip straight to
 * MainActivity6 or MainActivity7, and close or Back asks for confirmation before returning to
 * Clase5Nivel2Entreno9.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {





    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds (50). It also fixes the progress scale: every timer, including
     * resumed ones, divides by duration*10.
     */
    private int duration;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Pause flag read by every timer callback. Info, detail, share, close, pause, the arrows and
     * Back set it, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as being left. The arrows and the dialog's exit button set it, so no later
     * tick or onFinish can open MainActivity7.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count recorded by an unpaused tick, or 0 before the first tick. It seeds
     * the timer that Continue creates.
     */
    private long timeRemaining = 0;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info dialog pauses the countdown, which stays paused after the dialog closes until
        // Continue is pressed.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno9 dialogoinfo = new DialogInfoClases5Nivel2Entreno9(Pause_7.this);
                return;
            }
        });

        // ejercicio0Name (trx_04) is spoken when going back to MainActivity6. ejercicioName
        // (trx_05) is the upcoming exercise titled and spoken here. The description reuses that
        // string, ejercicioGif names an asset file and ejercicioVideo is passed on to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.trx_04);

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        // Point views ejer11 through ejer15 are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);;
        ejer15.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the asset file fully into a byte array for the GIF view. On an IOException the
        // view is left empty and setup continues with the countdown.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Point ejer7 is tinted red to mark the exercise coming after this pause.
        ImageView ejerPoint1 = (ImageView)findViewById(R.id.ejer7);
        ejerPoint1.setImageResource(R.drawable.ic_ejercicios);
        ejerPoint1.setColorFilter(ContextCompat.getColor( this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView ejerImage = (ImageView) findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_b_05);

        // Effectively final locals, captured by the detail listener below.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;

        String gif = ejercicioGif;

        String video = ejercicioVideo;


        // Pauses the countdown, then opens DetailActivityClases with the title, description, GIF
        // asset name and video string.
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);

                intent.putExtra("gif", gif);

                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is fixed at 50 seconds.
        String durationPause = "50";
        duration = Integer.parseInt(durationPause);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The seconds are widened to long before multiplying, giving 50,000 ms for the 50-second
        // rest.
        long durationMillis = ((long)duration) * 1000;
        countDownTimer = new CountDownTimer(durationMillis,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag makes the timer cancel itself here instead of updating the display,
                // so timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 12,900 ms left displays "12".
                    textView.setText("" + (millisUntilFinished / 1000));

                    // duration*10 is 500, so progress runs from 100 at 50,000 ms to 0 below 500
                    // ms; 12,900 ms gives 25.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that lands after the last tick still stops the move to
                // MainActivity7.
                if (isPaused || isCanceled) return;

                // Whistle and voice default to on when their preferences have never been stored.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();


        //Display close button

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // The close button shows the confirmation dialog and pauses the countdown; the dialog's
        // own buttons decide whether to exit.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
                return;
            }
        });


            // Display share button

            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            // Pauses before the share chooser appears; the shared text is the app's store link.
            buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Continue

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the countdown is running returns here without effect.
                if (!isPaused) return;


                // Speaks the sn_weiter string when voice is on.
                if(sharedPref.getBoolean("voz",true)) {

                   String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The count saved by the last unpaused tick. With a pause at 12,900 ms, the new
                // timer starts from 12,900 and the bar from 25.
                long remainingTime = timeRemaining;

                // Cancels the previous timer explicitly, so that even if it has not yet seen the
                // flags it cannot tick or finish next to the replacement.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same flag check, display update and finish steps as the first timer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);

                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

            // Display pause button

            ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
            // Stops the GIF and sets isPaused, so the countdown halts at its next tick. The
            // sn_pause string is spoken only when "voz" is on.
            buttonStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    if(sharedPref.getBoolean("voz",true)) {

                        String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                    }
                }
            });


            // Previous exercise

            ImageView left = (ImageView) (findViewById(R.id.left));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled as well as isPaused so the running timer cancels on its next tick
                    // and cannot open MainActivity7 after moving to the previous exercise.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz",true)) {

                        // Announces the previous exercise's name, read from trx_04, since
                        // MainActivity6 is being opened.
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);
                    }
                    // The arrows call finish rather than finishAffinity, so only this activity
                    // closes.
                    Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

            // Next exercise

            ImageView right = (ImageView) (findViewById(R.id.right));
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the countdown first; otherwise it would also launch MainActivity7 when
                    // it runs out, on top of the one started here.
                    isPaused = true;
                    isCanceled = true;

                    // Speaks the upcoming exercise's name as MainActivity7 opens.
                    if (sharedPref.getBoolean("voz",true)) {

                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finish();
                }
            });


        return;
    }

    /**
     * The GIF restarts every time the activity becomes visible, regardless of isPaused; onStop
     * halts it.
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
     * Back is intercepted: instead of closing, it pauses the countdown and asks through the exit
     * dialog.
     */
    @Override
    public  void onBackPressed() {

        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancelling the active timer prevents tick or finish callbacks after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance builds and shows the dialog immediately. buttonCerrar and
     * buttonContinuar only dismiss it, so the countdown stays paused until the screen's Continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is Window.FEATURE_NO_TITLE and 0 is a fully transparent color, giving a dialog
            // with no title bar and no window background.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled so no pending timer callback can open MainActivity7, then
            // closes this activity and opens Clase5Nivel2Entreno9.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
