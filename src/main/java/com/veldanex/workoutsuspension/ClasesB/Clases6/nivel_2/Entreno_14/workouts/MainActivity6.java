/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, then counts down 35
 * seconds on a CountDownTimer that updates a text label and a progress bar every 100 ms. When the
 * countdown ends, it whistles and speaks, then moves on to Pause_7. The isPaused and isCanceled
 * flags are shared by all the buttons and both timers: buttons only set them, and the running
 * timer cancels itself on its next tick, while continuar rebuilds a timer from timeRemaining. The
 * left and right arrows jump to Pause_6 and Pause_7, and the close dialog ends the task and
 * returns to Clase6Nivel2Entreno14.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's AdRequest is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * isPaused is set by the info, detail, pause, close, share and back actions and is cleared
     * only by continuar; isCanceled is set when the screen is being left, so the timer stops and
     * onFinish does not navigate a second time.
     */
    private boolean isPaused = false,isCanceled = false;
    private CountDownTimer timer;
    /**
     * Holds the last millisUntilFinished stored by a tick and is the length of the timer that
     * continuar builds; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog only raises the pause flag; the timer stops itself on
                // its next tick, and no reference to the dialog object is kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno14 dialog = new DialogInfoClases6Nivel2Entreno14(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif  = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before it is handed to the view; on an
        // IOException the view is left without an animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_tool_8);
        // Opens the detail screen with titulo, desc, gif and video extras; this activity pauses
        // but is not finished, so after coming back the user must press continuar to resume the
        // countdown.
        LinearLayout anterior = (LinearLayout) findViewById(R.id.info);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds; the initial timer uses duration * 1000 ms and the
        // progress formula divides by duration * 10.
        String tiempoDuración = "35";
        duration = Integer.parseInt(tiempoDuración);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second timer is never started while one is already
                // ticking.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer may still be alive if its next tick has not yet come, so it is
                // cancelled before being replaced.
                if (timer != null) {
                    timer.cancel();
                }
                // Resumes from the stored remaining time, e.g. a pause at 12,400 ms starts a new
                // 12,400 ms countdown.
                timer = new CountDownTimer(timeRemaining, 100)  {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on each tick and the timer cancels itself on the
                        // next 100 ms tick after a pause or exit.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // set time text

                            // Gives the percentage of time left: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // get progress percentage
                            progressBar.setProgress(progress); // set progress

                            timeRemaining = millisUntilFinished; // store time remaining
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled must not trigger the move to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        // timer finished
                        onCountdownFinish();
                    }

                }.start();

                // The "voz" preference defaults to true when it is unset; ttsManager is created
                // later in onCreate, but before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);
                }

                // The running timer is not cancelled here; it sees the flag and cancels itself
                // within about 100 ms.
                isPaused = true;

            }
        });

        ImageView anterior1 = (ImageView) findViewById(R.id.left);
        anterior1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised so the timer stops and its onFinish returns early after
                // this activity is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(Text);
                }

                // overridePendingTransition(0, 0) removes the switch animation, and finish keeps
                // this screen off the back stack.
                Intent myIntent = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(myIntent);
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();

            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(Text);
                }

                // Goes to the same screen that the end of the countdown leads to.
                Intent myIntent = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(myIntent);
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing follows so the
                // timer stops while it is open.
                MainActivity6.DialogCerrarRutina  dialog= new MainActivity6.DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar makes it drain from the other side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts because onCountdownFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        // The first countdown runs duration * 1000 = 35000 ms with a 100 ms tick.
        timer = new CountDownTimer(duration * 1000, 100)  {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // set time text

                    int progress = (int) (millisUntilFinished / (duration * 10)); // get progress percentage
                    progressBar.setProgress(progress); // set progress

                    timeRemaining = millisUntilFinished; // store time remaining
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // timer finished
                onCountdownFinish();
            }

        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the pause state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses instead.
        MainActivity6.DialogCerrarRutina  dialog= new MainActivity6.DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from a timer's onFinish when neither flag is set: it clears the bar, plays the
     * whistle if "pito" is on, speaks the next exercise name if "voz" is on, then replaces this
     * screen with Pause_7.
     */
    private void onCountdownFinish() {
        // reset progress bar
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String Text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(Text);
        }

        Intent myIntent= new Intent(MainActivity6.this,Pause_7.class);
        MainActivity6.this.startActivity(myIntent);
        MainActivity6.this.overridePendingTransition(0,0);
        MainActivity6.this.finish();

    }

    private void setUpBottomBanner() {

        // The request is built once; its listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null only if onResume runs before onCreate has assigned it.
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
        // Stops any timer still running so no callbacks arrive after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used only for its constructor, which builds the exit confirmation dialog, wires its three
     * buttons and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Crear diálogo personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like the close and continue buttons
            // do; the timer stays paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Configuración y acción de los botones del diálogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before finishAffinity so a timer that is still live cannot start Pause_7
                    // after the exit.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this activity together with the activities below it in the task
                    // that share its affinity, then opens the workout's overview screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class);
                    startActivity(intent);
                }
            });

            // Only dismisses; resuming the countdown still needs the continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
