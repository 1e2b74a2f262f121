package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen for one step of the routine. The countdown runs from duration seconds with
 * 100 ms ticks. Left opens Pause_7, while right and a natural finish open Pause_8.
 */
public class MainActivity7 extends AppCompatActivity {

    private TextView textView;
    private int duration; // Duration of the timer in seconds
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null; //Sprachausgabe

    /**
     * Set by pause, info, share, close and back. Every timer checks it on its next tick and
     * cancels itself. Only Start clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so no timer reaches onCountdownFinish afterwards. Start clears
     * it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Filled once in onCreate. ejercicioName is spoken on left, ejercicioNext on right and on
     * finish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /*In which devices you want your app to show test ads. For the list of testing hashed device IDs, check the logcat output from an ad request.*/
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //AdView, das Layout, das ein Anzeigen-View aufnimmt
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so turning the device does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown through isPaused. Start must be pressed to
                // continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog is enough here, and the reference is not used.
                DialogInfoClases6Nivel1Entreno11 dialog6 = new DialogInfoClases6Nivel1Entreno11(MainActivity7.this);
            }
        });

        // Obtener los datos del ejercicio
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";


        ejercicioNext = getResources().getString(R.string.z55);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Initialisiere den GifImageView und lade das GIF

        gifImageView = findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the view is left without an image and the rest of the
        // screen works normally.
        try {
            // Asset öffnen und das GIF in ein ByteArray umwandeln
            InputStream inputStream = getAssets().open(ejercicioGif); // Pfad zur GIF-Datei in den Assets
            // The whole asset is read into memory before it is handed to the view.
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // GIF in den GifImageView setzen und die Animation starten
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //Codigo para imamgen herramienta
        final String titulo6 = ejercicioName;
        final String desc6 = ejercicioDesc;
        final String gif6 = ejercicioGif;
        final String video6 = ejercicioVideo;


        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the exercise, so the countdown does not run out
                // while the user reads.
                gifImageView.stopAnimation(); // Stoppe die GIF-Animation
                isPaused = true; // setze isPaused auf true
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo6);
                intent.putExtra("desc", desc6);
                intent.putExtra("gif", gif6);
                intent.putExtra("video", video6);
                startActivity(intent);

            }

        });


        // "voz" turns on spoken prompts and "pito" the finishing whistle. Both default to true
        // when not set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. Both the countdown length and the progress scaling derive
        // from this value.
        duration = Integer.parseInt("35");
        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton Start
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        //acción botón Start
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Start is ignored while a countdown runs, so pressing it twice cannot start a
                // second timer.
                if (!isPaused) return;
                // Diese Methode wird ausgeführt, wenn der Button angeklickt wird
                gifImageView.startAnimation(); // Starte die GIF-Animation
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time saved by whichever timer ticked last, not
                // from the full duration. This local copy hides the field, so the field must be
                // written back through MainActivity7.this below.
                long timeRemaining = MainActivity7.this.timeRemaining;
                // Pause may have been pressed less than 100 ms ago, before the old timer's next
                // tick saw the flag. Cancelling it here keeps only one timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is started on every Start press. An older timer stops itself only on
                // its next tick, when it sees isPaused or isCanceled. Resuming therefore depends
                // on those flags, not on holding a timer reference.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {
                        // Überprüfen, ob isPaused oder isCanceled gesetzt ist und ggf. den Countdown stoppen
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Update the TextView with the remaining time in seconds
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is in hundredths of the full duration. With duration 35 the
                        // divisor is 350, so 35000 ms left gives 100, 17500 ms gives 50, and the
                        // bar drains toward 0.
                        int n = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(n);

                        // Storing the remaining time on every tick lets the next Start continue
                        // from where this timer stopped.
                        MainActivity7.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // A timer that ends after a pause or exit does nothing, so only an
                        // uninterrupted countdown moves on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech is queued after the timer starts, so the countdown does not wait for the
                // announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        //Boton Stop
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        //acción botón Stop
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Diese Methode wird ausgeführt, wenn der Button angeklickt wird
                gifImageView.stopAnimation();//stoppe die GIF-Animation
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // The running timer stops on its next tick. timeRemaining keeps the value from
                // that timer's last tick for Start.
                isPaused = true;
            }
        });

        //Boton izquierda ir a anterior
        ImageView left = (ImageView) findViewById(R.id.left);

        //acción botón izquierda
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish() so the running timer cancels itself on its
                // next tick. Without this, it could still reach onFinish and open the next pause
                // screen as well.
                isPaused = true; // setze isPaused auf true
                isCanceled = true; // den Countdown abbrechen
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);// "Pause"
                    String ejerciId = ejercicioName; //Nombre del ejercicio
                    // The spoken text is the pause phrase followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(mensaje + ejerciId);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen look like one continuous
                // flow.
                overridePendingTransition(0, 0);
                // finish() after startActivity keeps this exercise off the back stack.
                finish();
            }
        });

        //Boton derecha ir a siguiente
        ImageView right = (ImageView) findViewById(R.id.right);

        //acción botón derecha
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left button. The flags stop the running timer before this screen is
                // left for Pause_8.
                isPaused = true; // setze isPaused auf true
                isCanceled = true; // den Countdown abbrechen
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);// "Pause"
                    String ejerciId = ejercicioNext; //Nombre del ejercicio
                    ttsManager.initQueue(mensaje + ejerciId);
                }
                // Pause_8 is also where onCountdownFinish goes, so right ends up where waiting out
                // the timer would, without the whistle.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor shows the dialog. The countdown stays paused while it is open
                // and after it closes, until Start is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation(); // Stoppe die GIF-Animation
                isPaused = true; // setze isPaused auf true
            }
        });
        //botón compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stoppe die GIF-Animation
                // Sharing pauses the countdown in the same way, because the chooser covers this
                // screen.
                isPaused = true; // setze isPaused auf true
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // The bar is drawn rotated 180 degrees while its progress falls from 100 toward 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Gradenzahl für progress element in layout
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created at the end of onCreate, before any click can reach the listeners that call
        // initQueue. Clicks are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer starts automatically when the screen opens. For duration 35 this is 35000 ms,
        // with a tick every 100 ms.
        final int amountOfTime = 1000 * duration;
        countDownTimer = new CountDownTimer(amountOfTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Überprüfen, ob isPaused oder isCanceled gesetzt ist und ggf. den Countdown stoppen
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Update the TextView with the remaining time in seconds
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same scaling as the resumed timer. For 35 s, 35000 / 350 = 100 at the start.
                int n = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(n);

                // Saved so the Start button can resume from this point after a pause.
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation is stopped in onStop and restarted here, so it runs only while the
        // screen is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. isPaused and the countdown are not touched.
        gifImageView.stopAnimation(); // Stoppe die GIF-Animation
    }

    /**
     * The dialog is built and shown entirely in the constructor. Creating an instance is enough to
     * display it, which is why callers discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context2) {
            final Dialog dialog = new Dialog(context2);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or an outside touch. In that case the exercise
            // stays paused until Start is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog, and isPaused stays true.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops any running timer. Otherwise its onFinish could
                    // start Pause_8 after the user has chosen to leave.
                    isCanceled = true; // den Countdown abbrechen
                    // Closes every activity in this task, then opens the routine's overview screen
                    // fresh.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog. The countdown resumes only when Start is
                    // pressed on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Zeigt den Dialog zum Beenden der Routine.
     */
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); // Stoppe die GIF-Animation
        isPaused = true; // setze isPaused auf true
    }

    /**
     * Called only when a countdown runs to zero without being paused or canceled. The order is:
     * reset the bar, whistle, speak, then move on to the same Pause_8 screen as the right button.
     */
    private void onCountdownFinish() {
        // onFinish does not pass through onTick, so the bar is cleared here rather than left at
        // the last tick's value.
        progressBar.setProgress(0); // Set the progress bar to 0 when the timer is finished

        // Check if the sound is enabled in the settings and play the SoundPool sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Play the TTS sound
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa); // "Pause"
            String ejerciId = ejercicioNext;
            ttsManager.initQueue(mensaje + ejerciId);
        }

        // This screen is finished after starting the next one, so back navigation does not return
        // to a completed exercise.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Requests a banner ad for the bottom view. The listed device receives test ads instead of
     * live ones.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);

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
        // Null checks guard the banner lifecycle calls in case the view was not found in the
        // layout.
        if (mBottomBanner != null) {
            // AdView expects resume and pause to follow the activity's own lifecycle.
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
        // Cancelling here keeps ticks from updating views after the activity is gone, including
        // when it is destroyed without either flag set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources when this activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
