/*
 * Runs one timed exercise screen in a suspension-training routine: it shows the exercise's
 * animated GIF and title, counts down 35 seconds on a text label and a progress bar, and then
 * opens the next rest screen. Pause, resume, info, share and close actions all coordinate through
 * the shared flags isPaused and isCanceled. Each tick checks those flags, and the tick that sees
 * either one set cancels the timer. The milliseconds last shown are stored in timeRemaining, so
 * resuming can build a fresh timer from that point. Voice prompts and a whistle depend on the
 * "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set to true by pause, info, detail, share, close and back; cleared only by the resume
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the screen as abandoned (moved left or right, or exited) so that no later tick or
     * finish callback acts.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it is the starting length of the timer
     * the resume button builds.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it also scales the progress bar, so it stays 35 even after a
     * resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Exercise title, description, GIF asset name, video id and next exercise's title; the first
     * four go to the detail screen and the last is spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog does not clear isPaused, so the countdown stays stopped until the
                // resume button is pressed.
                new DialogInfoClases2Nivel1(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

//carga gifs
        try {
            // The GIF is read from the app's assets as raw bytes; if opening or reading fails, the
            // exception is ignored and the view shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exercise detail also pauses the countdown, so time does not run
                // while the user reads.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                gifImageView.stopAnimation();
                isPaused = true;
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ejercicio siguiente
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the five extra exercise icons in the shared layout, leaving only the icon set
        // above.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        // Obtenemos una referencia al objeto SharedPreferences de nuestra app
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //obtenemos duración
        String durationString = "35";
        // Fixed at 35 seconds, giving a 35000 ms first timer and a progress divisor of 350.
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView valor_continuar = (ImageView) findViewById(R.id.continuar);
        valor_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can be resumed; pressing it while running would otherwise
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Shadows the field: the new timer runs only for the milliseconds left, e.g. 12300
                // after pausing with 12.3 s to go.
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    // Stops the old timer if it has not already cancelled itself on a tick, so
                    // only one timer ever drives the screen.
                    countDownTimer.cancel();
                }
                CountDownTimer mCountDownTimer =
                        new CountDownTimer(duration, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {

                                    // Whole seconds, truncated: 12300 ms left shows "12".
                                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                                    // Uses the field (35), not the local remaining time, so the
                                    // bar keeps the full-exercise scale: 12300 / 350 = 35.
                                    int progreso = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                                    progressBar.setProgress(progreso);

                                    // Guardar el tiempo restante
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // Si el countdown está en pausa o cancelado, cancelar la ejecución
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                onCountdownFinish();
                            }
                        };
                mCountDownTimer.start();
                countDownTimer = mCountDownTimer;

                // Announces the resume by voice only when the "voz" preference is on (default
                // true).
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView valor_pausa = (ImageView) findViewById(R.id.pausa);
        valor_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Setting the flag is the whole pause: the timer cancels itself on its next tick,
                // leaving the last tick's value in timeRemaining.
                isPaused = true;
            }
        });

        ImageView valor_left = (ImageView) findViewById(R.id.left);
        valor_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first so any tick still queued cancels the timer instead of
                // updating views or navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    // The pause phrase is joined with this exercise's own name, because Pause_6 is
                    // the rest screen before it.
                    ttsManager.initQueue(voz + texto);
                }

                // Leaves for the previous rest screen without a transition animation and closes
                // this exercise so it is not kept on the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView valor_right = (ImageView) findViewById(R.id.right);
        valor_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    // Announces the next exercise's name, the same announcement the natural finish
                    // makes.
                    ttsManager.initQueue(voz + texto);
                }

                // Skips straight to the next rest screen, the same target as onCountdownFinish.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the local reference is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well; the user resumes it by hand on return.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // Turned half a turn so the bar visibly empties from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first countdown starts so voice prompts from any button or from
        // onCountdownFinish have an engine.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds: 35 * 1000 = 35000, ticking every 100 ms.
        long duration = this.duration * 1000;

        CountDownTimer mCountDownTimer =
                new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
                            // Maps 35000..0 ms onto 100..0 for the bar: 17500 / 350 = 50.
                            int progreso = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                            progressBar.setProgress(progreso);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or cancelled this timer is never restarted; resuming
                            // builds a new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end while paused or cancelled must not move the
                        // routine on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
        mCountDownTimer.start();
        countDownTimer = mCountDownTimer;


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only restarts the GIF; isPaused is left as it was, so a paused countdown stays paused
        // after returning from the detail screen or share.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A dialog asking whether to leave the routine, built and shown entirely in its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with the back key or an outside tap only dismisses, like the two dismiss
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //cerrar cuadro
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so a finish callback cannot open a rest screen after the
                    // user has quit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the same task, then starts the
                    // routine's level screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_1.class);
                    startActivity(intent);
                }
            });
            //continuar rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes when the user presses the
                    // resume button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The last tick shown may be up to 100 ms before the end, so the bar is cleared
        // explicitly.
        progressBar.setProgress(0);
        //comprobamos si pitido está activado en SharedPreferences
        if (sharedPref.getBoolean("pito", true)) {
            //metodo del pitido
            SoundPool.playWhistle(getApplicationContext());
        }
        //definimos voz
        if (sharedPref.getBoolean("voz", true)) {
            // Speaks the pause phrase followed by the next exercise's title.
            String voz = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(voz + texto);
        }
        //abrimos la pausa siguiente
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so Back on the rest screen does not
        // return here.
        finish();
    }

    //google banner
    private void setUpBottomBanner() {

        // Every request made here lists DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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

        if (mBottomBanner != null) {
            // Resumes the banner together with the activity; the null check covers a lifecycle
            // call before the view is looked up.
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

    // Called before the activity is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops a timer that may still be running, so it cannot update views or start the next
            // screen after the activity is gone.
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner along with the activity.
            mBottomBanner.destroy();
        }
    }
}
