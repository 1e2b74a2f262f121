/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and GIF.
 * When the countdown completes it plays a whistle and speaks the name, as the shared preferences
 * allow, then opens MainActivity15 and finishes the task's activities. The countdown state lives
 * in three fields shared by every listener and timer: isPaused and isCanceled make a running timer
 * cancel itself on its next tick, and timeRemaining carries the time left into the new timer that
 * the Continue button starts. The info, share, pause, close and back actions pause the rest, while
 * the left and right arrows abandon it and jump to MainActivity9 or MainActivity15. A Google
 * Mobile Ads banner is loaded once and is paused, resumed and destroyed with the activity's
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner so that ad requests from that device are served
     * as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Name of the previous exercise, spoken when the left arrow is pressed.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title, sent to the detail screen and spoken when
     * the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Sent unchanged to DetailActivityClases under the "video" key; nothing else here reads it.
     */
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Full countdown length in seconds, kept so that the progress of a resumed timer is still
     * measured against the whole rest rather than the time left.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every button that interrupts the rest; each timer checks it on every tick and in
     * onFinish, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving, by the arrows or Salir, but Continue still clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran normally; the Continue button starts its
     * timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so device rotation does not recreate the activity and
        // restart the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Información detallada clases
        ImageView InfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the rest; the countdown stays stopped after the dialog
        // closes until Continue is pressed.
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8Nivel1(Pause_15.this);

            }
        });

        //***************************** Definir Sprache des Textes **************************************

        ejercicio0Name = this.getResources().getString(R.string.z88);
        ejercicioName = this.getResources().getString(R.string.z63);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        //*********************** Nombre del Ejercicio que se muestra arriba ***************************

        TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);


//********************************************* GIF ***************************************************

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored and the GIF view stays empty, while the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

//************************************** Boton para Ubungswechsel *********************************

        ImageView ejerciciosFut15 = (ImageView) findViewById(R.id.ejer15);
        ejerciciosFut15.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise-list icon with colorRojo; SRC_IN keeps the icon's shape and replaces
        // its colours.
        ejerciciosFut15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


//*************************************** Imagen de Pausa *****************************************

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);


//**************************************** Info Detalles ******************************************

        // Textos e Imagenes para la Info

        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        // Pauses before opening DetailActivityClases; on return, onStart restarts the GIF but the
        // countdown waits for Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new  Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

//**********************************************
        // Implementierung des Anzeigen

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here, and onResume, onPause and onDestroy manage it
        // afterwards.
        setUpBottomBanner();

//**********************************************

        //Progressbar
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed "60", so the rest always lasts 60 seconds; the shared preferences are
        // read only for the "pito" and "voz" switches.
        int durationSeconds = Integer.parseInt("60");
        duration = durationSeconds;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so it shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised here, before any listener or timer can call initQueue on it.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, well within int range before it widens to long.
        long timeInMilliSeconds = durationSeconds * 1000;

        // Pausing or leaving sets a flag, and the next tick (at most 100 ms later) cancels the
        // timer. Resuming starts a new timer from timeRemaining. If the flags are set before the
        // first tick, timeRemaining is still 0 and a resumed timer finishes at once.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows "59" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 5900 ms gives 9.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers a flag set after the last tick, so a stopped rest never opens the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both preference switches default to true when never set, so without saved
                // settings the screen whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Proximo Ejercicio.class
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // with the same affinity, so Back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

//********************* Boton para cerrar la rutina ********************************

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirm dialog and pauses; choosing to go on in that dialog only
                // dismisses it, so the countdown resumes only through Continue.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

//**************************************** Boton para compartir ***********************************

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the rest and sends the app's store link as plain text through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

//******************************************* Boton para play *************************************

        // Boton "Continuar"
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps cannot start a second timer alongside
                // one that is running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String weiter = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The flags were just cleared, so an old timer that had not yet ticked since the
                // pause would keep running; cancelling it here leaves only the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining: if the rest was paused at 42300 ms left, the display
                // resumes at 42 and progress at 70 (42300 / 600).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full 600, so the bar continues from where it
                            // stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Proximo Ejercicio.class
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//******************************************* Boton para stop *************************************

        // Boton "pausa"
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // When voice is enabled, announces the pause with the sn_pause string.
                if (sharedPref.getBoolean("voz", true)) {

                    //Tiempo de pausa
                    Resources res = getResources();
                    String pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

//********************************************* Boton ir al anterior **************************************************

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick and a pending
                // onFinish returns without opening MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name ;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish() is called here, unlike the finishAffinity on completion, so
                // activities below this one in the task remain.
                finish();

            }
        });

//********************************************* Boton ir al proximo **************************************************

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName ;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens the same next exercise that completion
                // would open.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused, while
        // the countdown stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible; the timer is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; it opens the confirm
        // dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


//****************************** Implementación del banner principal ******************************

    private void setUpBottomBanner() {
        // Built with the test-device id above and loaded into the banner found in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public void onResume(){
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the current timer so that it cannot tick or finish after the activity is
            // gone.
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //*******************************************************************************************
//*************************************** Dialog Cerrar Rutina ********************************

    private class DialogCerrarRutina {
        /**
         * An inner non-static class, so its listeners can set isCanceled and call finish and
         * startActivity on the enclosing activity; constructing it builds and shows the dialog at
         * once.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing, so any pending timer callback does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine finishes the rest screen and opens
                    // Clase8ActivityNivel_1.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, Continuar only dismisses the dialog, and the rest stays
                    // paused until the activity's Continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
