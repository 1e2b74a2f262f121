/*
 * Runs a 35-second "get ready" countdown before one exercise, then opens MainActivity12. The
 * exercise's name, description and gif are loaded here and shown. When the countdown ends, it
 * whistles, speaks the exercise name and moves on. Every interrupting button sets the shared
 * isPaused flag; the timer stops itself on its next tick, and the continue button starts a fresh
 * timer from timeRemaining. The arrows jump straight to MainActivity11 or MainActivity12, and the
 * close button or back key opens a dialog that can return to Clase4Nivel3Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {


    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (speech) switches; both count
     * as on when nothing is stored.
     */
    private SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Initialised in onCreate before the countdown starts, so every later initQueue call has a
     * manager to use.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Sent as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Raised by each interrupting button. onTick then cancels its timer, and onFinish returns
     * without advancing while this is true.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer, either the first one from onCreate or the one the continue button
     * builds. The continue handler and onDestroy cancel whichever one is stored here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is leaving, by the arrows or the exit dialog. Only the continue
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished recorded while running. It stays at the tick before a pause and
     * is the start value for the resumed timer.
     */
    private long timeRemaining = 0L;
    /**
     * Pause length in seconds, which also scales the progress bar in both timers.
     */
    private int duration;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses the countdown. It remains paused after the dialog
        // closes until continue is pressed.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(Pause_12.this);

            }
        });


        // ejercicio0Name is spoken when going back to MainActivity11, and ejercicioName when
        // moving on to MainActivity12.
        ejercicio0Name = getResources().getString(R.string.z33);
        // Besides being spoken, this becomes the title on screen and the "titulo" extra for the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        // Handed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "yadSyxuu0DA";

        /*_____________________________________________RIGHT EJERCICIO_____________________________________________*/
        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);
         /*_____________________________________________GIF_____________________________________________*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the full asset into memory for setBytes. An IOException leaves the gif view
        // without an image, and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        /*_____________________________________________IMG_____________________________________________*/
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon outline and replaces its colour with colorRojo on the ejer12 view.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


         /*_____________________________________________DETALLADA_____________________________________________*/


        LinearLayout det = (LinearLayout) findViewById(R.id.info);

        // Final copies, so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The extra keys "titulo", "desc", "gif" and "video" must match what DetailActivityClases
        // reads. Opening it pauses the countdown until continue is pressed.
        det.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requested once here; the lifecycle methods below forward resume, pause and destroy to
        // this AdView.
        setUpBottomBanner();

        /*_____________________________________________PAUSA_____________________________________________*/

        /*_______________TEXT_VIEW_TIMER___________*/
        TextView title = (TextView) findViewById(R.id.textPausa);
        title.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

         /*_______________PROGRESS_BAR_TIMER___________*/
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Has to happen before the timer starts and before any handler queues speech.
        ttsManager.init(this);

        // A duration of 35 gives 35 × 1000 = 35,000 ms with a requested 100 ms tick. Flags are
        // checked on each tick, so a pause is noticed within about one interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && (!isCanceled)) {
                    // Whole seconds, truncated: 7,999 ms displays "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 350, so 35,000 ms maps to 100 and 7,000 ms to 20.
                    progressBar.setProgress((int) (millisUntilFinished / ((duration) * 10)));
                    // Recorded only while running, so it keeps the pre-pause value.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once cancelled, this timer is not reused; continue always creates a new one.
                    cancel();
                }
            }

            public void onFinish() {
                // Guard so a timer reaching its end after a pause or cancel does not open the next
                // screen.
                if (isPaused || isCanceled) return;
                // Whistle and speech stay on unless their preference is stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those beneath it in the task, unlike
                // the arrow buttons, which call finish() only.
                finishAffinity();
            }
        }.start();

        /*_____________________________________________CERRAR_____________________________________________*/
        ImageView close2 = (ImageView) findViewById(R.id.buttonClose);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. If the dialog is dismissed, the countdown
                // stays paused.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /*_____________________________________________SHARE_____________________________________________*/
        ImageView share = (ImageView) findViewById(R.id.buttonShare);


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after returning until continue
                // is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the app that receives the plain-text message.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }


        });

        /*_____________________________________________CONTINUAR_____________________________________________*/

        ImageView mForward = (ImageView) findViewById(R.id.continuar);
        mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                // The flags are cleared before the new timer exists. Otherwise its first tick
                // would cancel it immediately.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                if (countDownTimer != null) {
                    // Usually the old timer has already cancelled itself. This call covers a pause
                    // that no tick has observed yet.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && (!isCanceled)) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still based on the full duration, so the bar
                            // continues from where it stopped: 7,000 ms left gives 20 again.
                            progressBar.setProgress((int) (millisUntilFinished / ((duration) * 10)));
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Repeats the completion path of the first timer and ends in MainActivity12.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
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

        /*____________________________________________PAUSAR___________________________________________*/

        ImageView mPause = (ImageView) findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active timer cancels itself on its next tick, keeping timeRemaining for
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });


        /*_____________________________________________SOLO_IMG_____________________________________________*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the running timer on its next tick,
                // so it cannot finish and open MainActivity12 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before going back to it.
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes only this screen.
                finish();
            }
        });


        /*_____________________________________________SOLO_IMG_____________________________________________*/
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward cancels the countdown the same way, so MainActivity12 is
                // started only once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise about to open.
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible, but the countdown does not;
        // isPaused still controls it.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // No animation runs while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /*_____________________________________________CIERRE_RUTINA_____________________________________________*/
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from the constructor, with no reference kept. The close
         * icon and Continuar only dismiss it, leaving the countdown paused, while Salir exits the
         * routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or an outside touch closes it like the close icon.
            dialog.setCancelable(true);
            // Transparent background, so only the dialog layout itself is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raising isCanceled stops any live timer on its next tick and blocks its
                    // onFinish, so MainActivity12 cannot open after exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));


                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and pauses instead of leaving.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is added to the request as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Empty callbacks, so ad events do not affect the countdown or the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these forwards from failing if the banner was never assigned.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Prevents a timer still counting from starting MainActivity12 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
