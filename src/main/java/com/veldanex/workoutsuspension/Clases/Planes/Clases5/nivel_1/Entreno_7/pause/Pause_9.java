/*
 * Runs a 40-second rest countdown before the next exercise in a sequence, showing that exercise's
 * title and animated GIF, a seconds counter and a progress bar. The running CountDownTimer is
 * steered by two shared flags, isPaused and isCanceled: buttons, dialogs and back press set them,
 * and the next tick cancels the timer while timeRemaining keeps the last value seen. The continue
 * button builds a fresh timer from timeRemaining. When a timer finishes with neither flag set, the
 * screen optionally whistles and speaks the exercise name, then opens MainActivity9 and finishes
 * the task's activities, while the arrows jump straight to MainActivity8 or MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Bottom ad view; loaded once in setUpBottomBanner and then paused, resumed and destroyed
     * along with the activity lifecycle.
     */
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //para gif inicio
    String ejercicio0Name;
    /**
     * ejercicioName is the exercise that follows this pause: it titles the screen and is spoken on
     * finish and on the forward arrow, while ejercicio0Name is spoken only on the back arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //para gif fin

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, because duration * 10
     * milliseconds make one progress unit.
     */
    private int duration;
    private SharedPreferences sharedPref;

    //para TTS inicio
    private TTSManager ttsManager = null;
    //para TTS fin

    //para el Timer inicio
    private boolean isPaused = false;
    /**
     * Whichever timer is running now; continue cancels this reference before replacing it, and
     * onDestroy cancels it so no callback fires after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, or the dialog's exit button) so that any later
     * tick cancels the timer and onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags clear; continue restarts from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    //para el Timer fin


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //portrait aquí
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //para Info Clases inicio
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the timer before opening the info dialog; the timer stays paused
        // afterwards until continue is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fin-gifImageView
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(Pause_9.this);
                // fin-gifImageView
            }
        });
        //para Info Clases fin

        //gif inicio
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset name used both to load the GIF below and as an extra for the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        // Hides indicators 11 to 15; 8, 9 and 10 are left as the layout defines them.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes;
        try {
            // Reads the whole asset into memory; if it cannot be opened or read, the view is left
            // without an animation and the rest of onCreate still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {

        }

        // SRC_IN keeps the icon's shape but paints all its visible pixels in colorRojo, setting
        // indicator 9 apart from the others.
        ImageView Ejer9 = findViewById(R.id.ejer9);
        Ejer9.setImageResource(R.drawable.ic_ejercicios);
        int color9 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        Ejer9.setColorFilter(color9, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        //para info inicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses first, then sends title, description, GIF file name and video id under the keys
        // "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fin-gifImageView
                gifImageView.stopAnimation();
                isPaused = true;
                // fin-gifImageView
                Intent Intent = new Intent(Pause_9.this, DetailActivityClases.class);
                Intent.putExtra("titulo", titu);
                Intent.putExtra("desc", des);
                Intent.putExtra("gif", gif);
                Intent.putExtra("video", video);
                startActivity(Intent);
            }
        });
        //para info fin

        //gif fin




        // Admob para Banner inicio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Admob para Banner fin



        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always yields 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks toward the opposite end as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        //para TTS inicio
        ttsManager = new TTSManager();
        // Initialised before the timer starts so every callback below has a manager to queue
        // speech on.
        ttsManager.init(this);
        //para TTS fin

        //timer inicio
        {
            // 40 * 1000 = 40000 ms, with a tick every 100 ms.
            final long millisInFuture = duration * 1000;
            final long countDownInterval = 100L;
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //para poder pausar el timer inicio
                    if (!isPaused && !isCanceled) {
                        //etc update ui
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto 0 to 100: divisor 40 * 10 = 400, so 40000 ms
                        // gives 100, 20000 ms gives 50 and 399 ms gives 0; the seconds text uses
                        // integer division, so 39999 ms shows 39.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        //para guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Pausing never cancels the timer directly; it only sets a flag, so the
                        // timer stops here on the next tick, up to 100 ms later, without
                        // overwriting timeRemaining.
                        cancel();
                    }
                    //para poder pausar el Timer fin
                }

                @Override
                public void onFinish() {
                    // Without this guard a timer that reaches zero after pause or leave would
                    // still move on to the next exercise.
                    if (isPaused || isCanceled) return;
                    // Both preference checks default to true, so whistle and speech are on until
                    // the settings store false.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    //para TTS inicio
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicioName = Pause_9.this.ejercicioName;
                        ttsManager.initQueue(ejercicioName);
                    }
                    //para TTS fin
                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity also finishes the activities beneath this one in the task, so
                    // back from MainActivity9 cannot return to this pause or earlier screens.
                    finishAffinity();
                }
            }.start();
        }
        //timer fin


        //para cerrar inicio
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the close dialog and pauses; dismissing it without exiting leaves the
                // timer paused.
                new DialogCerrarRutina(Pause_9.this);

                // Fin-gifImageView
                gifImageView.stopAnimation();
                isPaused = true;
                // fin-gifImageView
            }
        });
        //para cerrar fin


        //para share inicio
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fin-gifImageView
                gifImageView.stopAnimation();
                // Sharing pauses the countdown just like the other interruptions.
                isPaused = true;
                // fin-gifImageView


                //para share
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

                //para share fin
            }
        });
        //para share fin




        //para continuar inicio
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while running, so tapping continue cannot start a second timer alongside
                // the first.
                if (!isPaused) return;
                //TTS inicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //TTS fin

                // Fin-gifImageView
                gifImageView.startAnimation();
                // fin-gifImageView

                isPaused = false;
                isCanceled = false;

                //repetir todo inicio
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100L;
                // Cancels the old timer so only one timer ever drives the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        //para poder pausar el timer inicio
                        if (!isPaused && !isCanceled) {
                            //etc update ui
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full 40-second scale, so resuming keeps the bar
                            // continuous, e.g. 23450 / 400 = 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //para guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                        //para poder pausar el Timer fin
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //TTS inicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        //TTS fin

                        progressBar.setProgress(0);

                        //para ir al siguiente intent inicio
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                        //para ir al siguiente intent fin
                    }

                }.start();
                //repetir todo fin
            }
        });
        //para continuar fin




        //para pausar inicio

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, and the spoken
        // "pause" text plays when voice is enabled.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fin-gifImageView
                gifImageView.stopAnimation();
                // fin-gifImageView

                isPaused = true;

                //TTS inicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                //TTS fin

            }
        });
        //para pausar fin





        //para ir Atras inicio

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and keeps its
                // onFinish from also opening a screen.
                isPaused = true;
                isCanceled = true;

                //TTS inicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                //TTS fin

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task stay.
                finish();

            }
        });
        //para ir atras fin



        //para ir al siguiente inicio

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same flag handling as the back arrow, but moves forward to the exercise this
                // pause leads to.
                isCanceled = true;

                //para tts inicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                //para tts fin
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        //para ir al siguiente fin


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, e.g. after returning from
        // the detail screen, although the countdown stays paused until continue.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    //Evita salir de la rutina con el botón atrás del teléfono
    @Override
    public void onBackPressed() {
        // Back press opens the close dialog and pauses instead of leaving the routine.
        new DialogCerrarRutina(this);
// Fin-gifImageView
        gifImageView.stopAnimation();
        isPaused = true;
// fin-gifImageView


    }





    // Admob para Banners inicio
    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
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
        // Stops the current timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Admob para Banners fin





    //para cerrar inicio
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless dialog with a transparent background; it reads and writes
         * the outer activity's flags.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // Closing and continuing only dismiss the dialog, leaving isPaused true, so the user
            // still has to tap continue to resume the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled so it stops firing, then finishes this screen
                    // and opens Clase5Nivel1Entreno7.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
                }
            });


            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //para cerrar fin


}
