/*
 * Runs a 50-second rest screen for one exercise of a class. It shows the exercise named by
 * ejercicioName, plays its GIF from assets, and counts down as both a number and a rotated
 * progress bar. Every listener and both timer instances share three fields. isPaused and
 * isCanceled are raised by the buttons, and each tick checks them and cancels the running timer
 * when either is set. timeRemaining keeps the last unpaused tick so Continuar can build a new
 * timer of that length. An unpaused finish may whistle and speak the name, depending on the "pito"
 * and "voz" preferences, then opens MainActivity12 and clears the task.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases22.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in fields rather than locals, because the click listeners and both
 * anonymous timers read and write the same isPaused, isCanceled and timeRemaining values.
 */
public class Pause_12 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set once in onCreate. It gives both the first timer's length and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    //Ejercicio Info + Video
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Set by every control that interrupts the rest: info, help, close, share, pause, back, Left
     * and Right. Only Continuar clears it. A running timer cancels itself on the first tick that
     * sees it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the rest as abandoned rather than paused. Left, Right and Salir set it, and Continuar
     * clears it. Both onFinish callbacks do nothing while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the length of the timer Continuar
     * creates. It starts at 0 and changes only inside onTick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    // Banner Ad in bottom
    private AdView mBottomBanner;
    // Admob Test Phone device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Ejercicios 0 Name
        ejercicio0Name = getResources().getString(R.string.z72);
        //Ejercicio Name
        ejercicioName = getResources().getString(R.string.z74);
        //Ejercicio Desc
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        //Ejercicio Gif
        ejercicioGif = "z74.gif";
        //Ejercicio Video
        ejercicioVideo = "RbeZLKiAk50";

        //Set nombre ejercicio
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        //ejercicioGif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Inicia el gifDrawable
        try {
            // The view takes raw bytes, so the asset is read fully into an array. If the asset
            // cannot be opened, the empty catch leaves the view without an animation and onCreate
            // carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //(byte[] es requerido.)
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        //Set Icon ejercicio + Color ImageView
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red colour resource and keeps its shape.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Set Imagen ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);


        //Abrir + Info + Video ejerciciooo
        //Variables para mostrar informacion
        final String titulo = ejercicioName;
        // Final locals so the anonymous listener below can capture them. They are passed unchanged
        // as the detail screen's extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Abrir Intent con informacion y video del ejercicio
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop Gif
                gifImageView.stopAnimation();
                // The countdown stops itself on its next tick while the detail screen is open. On
                // return it stays stopped until Continuar is pressed, since onResume only resumes
                // the banner.
                isPaused = true;
                //start Intent activity detal
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Boton Info Help ---> Dialog
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop Gif
                gifImageView.stopAnimation();
                isPaused = true;
                //start Dialog
                new DialogInfoClases22NoEquip(Pause_12.this);
            }
        });

        // set up the Admob Banner at bottom of total layout
        // container is at bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();


        //Set Texto Pausa+
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);


        // Contador /////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_12.this);
        // The rest is fixed at 50 seconds, so the first timer runs 1000 * 50 = 50,000 ms.
        int time = Integer.parseInt("50");
        duration = time;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other end as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_12.this);

        //Iniciando Contador + Text to speech
        long millisFinished = 1000 * duration;
        // Ticks every 100 ms so the seconds text and the bar move smoothly. This instance is
        // replaced whenever Continuar resumes.
        countDownTimer = new CountDownTimer(millisFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Maps the remaining time onto 0..100. With duration 50 the divisor is 500, so
                    // 50,000 ms gives 100, 25,000 ms gives 50, and anything under 500 ms gives 0
                    // by integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so after a pause it holds the value from
                    // the last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or cancelled does nothing. A paused rest can
                // still be finished by resuming from timeRemaining.
                if (isPaused || isCanceled) return;

                // Both preference keys default to true, so the whistle and the voice stay on until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                // The next exercise in this class's sequence. The Left button goes back to
                // MainActivity11.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so MainActivity12 starts with nothing of this routine beneath it.
                finishAffinity();
            }

        }.start();


        ////////Boton Salir
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open Dialog cerrar rutina
                new DialogCerrarRutina(Pause_12.this);
                // Creating the dialog does not touch the countdown. Setting isPaused here makes
                // the timer cancel itself on its next tick while the dialog is shown.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Comparttir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, so the rest cannot run out and navigate away while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                //Share play store
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Volver a iniciar contador
                long millisFinished = timeRemaining;
                // The old timer has normally cancelled itself on a paused tick already. Cancelling
                // it again covers a press that lands before that tick has run.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same tick, but progress keeps the 50-second
                // scale. For example, resuming at 20,000 ms shows 20 and a bar at 20,000 / 500 =
                // 40.
                countDownTimer = new CountDownTimer(millisFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and finish path as the first timer, so a resumed rest ends
                        // the same way as an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Boton Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause itself always takes effect through the flag. Only the spoken prompt
                // depends on the "voz" preference.
                isPaused = true;
                //Texto to voz pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes the running timer cancel itself on its next tick.
                // Without it, onFinish would still open MainActivity12 after this screen has
                // closed.
                isPaused = true;
                isCanceled = true;
                //Text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Returns to the previous exercise. finish() closes only this screen, unlike the
                // finishAffinity used when the timer ends.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() runs after startActivity, so no visible gap appears between the two
                // screens when the transition animation is turned off.
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set for the same reason as Left, so the old timer cannot start a
                // second MainActivity12.
                isPaused = true;
                isCanceled = true;
                //Text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Skips the rest and opens the next exercise at once, speaking the same name the
                // finished timer would.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /////////////////////////////EL DIALOG
    ////////////Ventana de dialogo al pulsar cerrar
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog inside its own constructor, so callers only create the
         * object and keep no reference. Being an inner class, it can set isCanceled and call
         * finish on this activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or a touch outside dismisses it like the Cerrar icon. The rest stays
            // paused either way.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog window fill.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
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
                    // Set before leaving so neither timer callback can open MainActivity12 after
                    // the user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only takes effect after this handler returns, so the class screen
                    // is still started on the following lines.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase22Activity.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite its label, this only closes the dialog. The countdown stays stopped
                    // until the screen's own Continuar button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    ////////////Ventana de dialogo al pulsar cerrar

    /** Gif Start + Stop **/
    @Override
    protected void onStart() {
        // The GIF restarts each time the activity becomes visible. The countdown is not affected
        // here.
        super.onStart();
        //start gifImage
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the animation stops while hidden. The countdown is controlled by the flags, not by
        // visibility.
        super.onStop();
        //stop gifImage
        gifImageView.stopAnimation();
    }

    //Metodo para botton back ---> Dialog
    @Override
    public void onBackPressed() {
        //Open Dialog cerrar rutina
        new DialogCerrarRutina(Pause_12.this);
        //stop Gif
        gifImageView.stopAnimation();
        // Back never leaves directly. It opens the exit dialog and pauses, so leaving requires
        // Salir.
        isPaused = true;
    }

    // Botton Banner Ad in bottom
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so ad loading and closing have no effect on the
            // rest or the navigation.
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /** AdView Resume  **/
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner. The null check skips the call when no banner view
        // was assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** AdView Pause  **/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** AdView Destroy  **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so it stops ticking once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
