/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * GIF loaded from assets, counts down 40 seconds on a text label and a progress bar, and then
 * moves on to Pause_5. Two boolean flags, isPaused and isCanceled, are shared by every click
 * handler and by whichever CountDownTimer is live. The handlers only set these flags, and the
 * timer's onTick calls cancel() on itself when it sees either one. Continue builds a fresh timer
 * from timeRemaining, the value saved by the last active tick. Left, right, countdown end and the
 * exit dialog each leave the screen, speaking through TTSManager when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, set to 40 in onCreate. The countdown runs for duration * 1000
     * ms, and the progress math divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, share, close and back actions. The live timer checks it on
     * each tick and calls cancel(), and onFinish will not navigate while it is true. Only Continue
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit dialog), so a timer still ticking
     * neither updates views nor fires onCountdownFinish. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and only reflects
     * real progress once at least one such tick has run. Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Data for the current exercise, filled in onCreate. ejercicioNext is used only in spoken
     * announcements, by the right button and at countdown end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //pantalla solo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //dialog informacion de esta clase
        ImageView buttonInfo = (ImageView) findViewById (R.id.buttonInfoClases);
        // Opening the info dialog only stops the GIF and flags a pause. The timer then cancels
        // itself on its next tick, and nothing restarts it until Continue is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(MainActivity4.this);
            }
        });

        // Fixed content for this step. The name and description come from string resources, the
        // GIF is an asset file name, and the video value is passed unchanged to
        // DetailActivityClases.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif  = "z01.gif";
        ejercicioVideo  = "qcRAk5ydfu0";
        ejercicioNext  = getResources().getString(R.string.z38);

        //Icono principal de actividad
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        String gifName = ejercicioGif;
        String gifFile = gifName;
        // Reads the whole asset into a byte array and hands it to GifImageView. If the file cannot
        // be opened or read, the exception is dropped and onCreate carries on without an
        // animation.
        try {
            AssetManager assetManager = getAssets();
            inputStream = assetManager.open(gifFile);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex)
        {
        }

        //Info ejercicio. Pasar informacion a otra actividad DetailActivity
        final String titu = ejercicioName;
        // These final copies let the anonymous listener below capture the values.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the workout before opening the detail screen, passing four
        // extras under the keys "titulo", "desc", "gif" and "video".
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //preferencias (voz, pito)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion del ejercicio
        duration = Integer.parseInt("40");

        //admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requests the banner as soon as the view is found. mBottomBanner is then paused, resumed
        // and destroyed in the matching lifecycle callbacks below.
        setUpBottomBanner();

        //click continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, because its first onTick
                // checks them and would otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                long interval = 100; // Intervalo de actualizacion en milisegundos
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate, but starts
                // from timeRemaining. For example, if it was paused with 23450 ms left, the new
                // timer counts from 23450 ms and the bar resumes at 23450 / 400 = 58.
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that arrives after a pause or cancel stops this timer instead of
                        // updating the views, so timeRemaining keeps the last unpaused value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume phrase is spoken only when "voz" is on; the preference defaults to
                // true when it was never set.
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        //click pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                // Pause does not touch the timer directly. Setting this flag makes the running
                // timer cancel itself on its next tick.
                isPaused = true;
            }
        });

        //click anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer neither updates
                // views nor triggers onCountdownFinish, which would open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    // The spoken text is the "pausa" string directly followed by the current
                    // exercise name, with no separator added here.
                    String mergedString = str + str2;
                    ttsManager.initQueue(mergedString);
                }
                //abrir Activity
                Intent intent = new Intent(MainActivity4.this , Pause_4.class);
                // Opens Pause_4 with no transition animation, and finish() keeps this screen off
                // the back stack.
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //click siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but goes forward to Pause_5 and announces the next
                // exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String str = getResources().getString(R.string.pausa);
                    // Announces ejercicioNext, the same text onCountdownFinish speaks before
                    // opening Pause_5.
                    String str2 = ejercicioNext;
                    String mergedString = str + str2;
                    ttsManager.initQueue(mergedString);
                }
                //abrir Activity
                Intent intent = new Intent(MainActivity4.this , Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //click mostar dialog cerrar
        ImageView buttonClose = (ImageView) findViewById (R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog with the X or Continuar leaves
        // isPaused set, so the user must tap Continue to restart the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Click compartir
        ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        // Sharing also pauses the workout before the chooser opens with a fixed plain-text link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Progressbar y TextView counters
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees, so it is drawn mirrored and drains toward the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // These fields are assigned after the click listeners are attached. That works because
        // clicks are dispatched only after onCreate returns, and the handlers read ttsManager,
        // progressBar and textView only inside onClick.
        ttsManager.init(this);

        //cuenta atras
        long millisInFuture = duration * 1000;
        // With duration 40 the timer starts at 40000 ms and onTick is called with a 100 ms
        // interval.
        long interval = 100; // Intervalo de actualizacion en milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39" and anything under 1000
                    // ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the whole. With duration 40: 40000 / 400 =
                    // 100 at the start, 20000 / 400 = 50 halfway, falling to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // A finish after a pause or cancel is ignored, so a stopped or abandoned timer
                // never navigates.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, for example on return from the
        // detail screen. The countdown stays paused until Continue is tapped.
        gifImageView.startAnimation(); // Inicia el gif
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Para el gif
    }

    //Back button dialog salir
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses, exactly like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuando el contador termina ir a la activity siguiente
    private void onCountdownFinish()
    {
        // Empties the bar, because the last tick may have left a value above 0.
        progressBar.setProgress(0);
        // The whistle plays when "pito" is on or was never set.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        String str0 = getResources().getString(R.string.pausa);
        String str2 = ejercicioNext;
        String mergedString = str0 + str2;
        if (sharedPref.getBoolean("voz", true)){
            ttsManager.initQueue(mergedString);
        }
        // Goes to Pause_5, the same target as the right button, and finishes this activity.
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still referenced when the activity is destroyed, for example after
        // finish() from a navigation handler.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //admob
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Pauses the banner along with the activity; onResume resumes it.
     */
    public void onPause() {
        super.onPause();
        //admob
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onResume() {
        super.onResume();
        //admob
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    private void setUpBottomBanner() {
        // The constant ID is registered as a test device on the request before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events do not affect the
        // workout.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Muestra dialog para salir
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent background. The constructor is
         * called only for this side effect, and callers do not keep the object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                public void onClick(View view) {
                    // Marks the session cancelled so the running timer stops and cannot navigate.
                    // finishAffinity then closes this activity and those below it in the task
                    // before Clase6Nivel2Entreno12 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                }
            });

            // Continuar only closes the dialog; the workout stays paused.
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
