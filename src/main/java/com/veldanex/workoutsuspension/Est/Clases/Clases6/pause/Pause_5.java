/*
 * Runs the 30-second rest screen before the next exercise of a class. It shows that exercise's
 * title and looping GIF, counts down with a text timer and a progress bar, then whistles, speaks
 * the exercise name and opens MainActivity5. The pause, close, share and info actions only set
 * isPaused. The running timer sees that flag on its next 100 ms tick and stops, leaving the last
 * remaining time in timeRemaining, which the continue button uses to build a new timer. The left
 * and right buttons leave at once and set isCanceled, so a timer that is still pending can never
 * navigate afterwards.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Rest length in seconds. It sets the timer length and is also the divisor that turns
     * remaining milliseconds into a progress percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown and cleared only by the continue button.
     * Timers check it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so a timer's onTick or onFinish does nothing
     * afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name holds the est_18 title, which is spoken when going back. The other four
     * fields describe the upcoming exercise shown and announced here.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and never
        // restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_18);

        ejercicioName = getResources().getString(R.string.est_22);

        ejercicioDesc = getResources().getString(R.string.Desc_est_22);

        ejercicioGif = "est_22.gif";

        ejercicioVideo = "eDT5JzUUG2M";

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // The shared activity_clase_ejercicio layout contains icons ejer8 to ejer15, and this
        // screen hides all of them.
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        //título del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If reading fails, the view is left without an
            // animation and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //botón "ejercicios"
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen info
        ImageView image2 = (ImageView) findViewById(R.id.image);
        image2.setImageResource(R.drawable.est_clases_06);

        //info del ejercicio
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses like the pause button but speaks nothing. The
                // user comes back paused and must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        //DESCANSO
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest time is fixed at 30 seconds. sharedPref is not read for it.
        String s = "30";
        duration = Integer.parseInt(s);

        // Inicializar la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and empty from the opposite side.
        progressBar.setRotation(180); // Rota 180 grados
        textView = findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // TIMER

        long duracionEnMillis = (duration * 1000);

        countDownTimer = new CountDownTimer(duracionEnMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing only sets flags. This check on the next tick stops the timer, so
                // timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12,345 ms shows "12" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar la barra de progreso
                    int progreso = (int) (millisUntilFinished / (duration * 10)); // Convertir millis a porcentaje
                    progressBar.setProgress(progreso);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Protects against a flag that was set just before the end, so a paused or
                // cancelled screen never whistles or navigates.
                if (isPaused || isCanceled) return;

                // Pita
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                    progressBar.setProgress(0); // Resetear la barra de progreso

                    Intent intent2 = new Intent(Pause_5.this, MainActivity5.class);
                    startActivity(intent2);
                    overridePendingTransition(0, 0);
                    // finishAffinity also closes the activities below this one that share its
                    // affinity, so Back from MainActivity5 does not return to this rest screen.
                    finishAffinity();

            }
        }.start();


        //botón cerrar

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Setting isPaused stops
                // the countdown on its next tick while the dialog is open.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botón compartir

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends fixed plain text through the system chooser. The countdown pauses, so it
                // is still stopped when the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //botón continuar

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated presses cannot start a second timer while one
                // is running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each press of "continuar" starts a fresh timer for the remaining time, after the
                // old timer is cancelled.
                long newDuration = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly because it may not have ticked since
                    // the flag was set, and it would otherwise keep running beside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar la barra de progreso
                            int progreso = (int) (millisUntilFinished / (duration * 10)); // Convertir millis a porcentaje
                            progressBar.setProgress(progreso);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Does the same as the first timer's onFinish, with the same guard against a
                    // pause or cancel arriving late.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        //voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0); // Resetear la barra de progreso

                        Intent intent2 = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        //botón pausa

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here. It stops itself on its next tick once it sees
                // isPaused.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        //botón izquierdo

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and its onFinish stays inert.
                // finish() removes only this screen from the back stack.
                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back to MainActivity4 announces the est_18 exercise, which is the one
                    // that screen belongs to.
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent2 = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón derecho

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the countdown and goes straight to MainActivity5 with the
                    // same announcement the timer would make.
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent2 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        //COMIENZA LA ANIMACIÓN
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        //DETIENE LA ANIMACIÓN
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses the countdown and asks through the close-routine
        // dialog.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //método anuncio

    private void setUpBottomBanner() {

        // The ad request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            // Both ad callbacks are left empty, so ad events change nothing on this screen.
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
        // The null check keeps the banner's lifecycle calls from failing if the view was not
        // found.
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
        // Cancelled so no tick or finish runs after destruction and touches the views or starts
        // MainActivity5.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //método cerrar rutina

    private class DialogCerrarRutina {

        /**
         * The constructor creates and shows the dialog. No reference is kept, so each close or
         * Back press builds a new one.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing Back dismisses it the same way as the cerrar
            // button does.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and edges show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Cerrar and continuar only dismiss the dialog. isPaused stays true, so the
                    // countdown resumes only through the activity's continue button.
                    dialog.dismiss();

                }
            });

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing so any pending timer callback stays
                    // inert. The user then goes to Clase6Activity instead of the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Activity.class));
                }
            });

            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

}
