/*
 * Runs a 10-second get-ready countdown before one exercise of a workout, then hands off to the
 * next exercise screen. onCreate loads the upcoming exercise's name, description, GIF and video
 * id. It starts a CountDownTimer that updates a text counter and a rotated progress bar every 100
 * ms. On finish, depending on the "pito" and "voz" preferences, it plays a whistle and speaks the
 * exercise name, then starts MainActivity15. The flags isPaused and isCanceled are shared by all
 * the buttons and both timers: a set flag makes the running timer cancel itself on its next tick,
 * and the continue button rebuilds a timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private AdView mBottomBanner;


    /**
     * ejercicio0Name is the exercise announced when going back with the left arrow; the other four
     * fields describe the upcoming exercise and feed the title, the GIF and the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the countdown; the tick and finish callbacks check it,
     * and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (arrows or quitting the routine), so a timer finishing
     * later skips its sounds and does not start MainActivity15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //-------------------------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //--------------------------------------------------------------------------

        ImageView buttonInfoClas6 = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown and the GIF, and the dialog never resumes
        // them, so the user has to press continue.
        buttonInfoClas6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(Pause_15.this);
            }
        });

        // R.string.z37 with z37.gif is the upcoming exercise and z102 is the previous one,
        // matching the seventh and eighth rows of the info dialog.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc=getResources().getString(R.string.Desc_z37);
        ejercicioGif="z37.gif";
        ejercicioVideo="rOmAC7jScvU";
        //------------------------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array for GifImageView; if the read fails, the
            // view stays empty and the countdown still runs.
            byte[] bytes1 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes1);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        ImageView img = findViewById(R.id.ejer8);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //--------------------------------- INFO --------------------------------------
        final String titu = ejercicioName;
        // Final copies captured by the listener below, passed to the detail screen under the keys
        // titulo, desc, gif and video.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // Tapping the info area pauses the countdown before opening the detail screen, so the
        // timer is not running while that screen is on top.
        LinearLayout InfoLayout = findViewById(R.id.info);
        InfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //---------------------------------------------------------------------------
        //-------------------------------ADS------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Must follow the assignment of mBottomBanner, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        TextView tt2 = (TextView) findViewById(R.id.textPausa);
        tt2.setText(R.string.preparate);
        //--------------------------------- Contador tiempo ----------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the pause in seconds, written as a string and parsed; sharedPref is fetched
        // above, but this value does not come from it.
        String  timCont = "10";
        duration = Integer.parseInt(timCont);


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it empties as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time is duration * 1000 ms (10000 ms) with a tick every 100 ms; ticks drive the
        // display and onFinish drives the hand-off.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 9950 ms displays 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100: with
                    // duration 10 the divisor is 100, so 10000 ms gives 100 and 4500 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly: the next tick, about 100 ms later,
                    // sees a flag and calls cancel, and timeRemaining keeps the last unpaused
                    // value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel neither plays sounds nor opens the
                // next screen.
                if (isPaused || isCanceled) return;
                //----------Sonido de inicio-------------
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //----------Sonido de inicio-------------
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                //----------Sonido de inicio-------------
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(siguiente);
                // Passing 0, 0 switches to the next exercise screen with no transition animation.
                Pause_15.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, unlike the arrow buttons, which only call finish.
                finishAffinity();
            }
        }.start();
        //--------------------------------- Contador tiempo --------------------------
        //--------------------------------- Dialog delete --------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close icon opens the quit dialog and pauses; dismissing that dialog leaves the
        // countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //--------------------------------- Dialog delete --------------------------------
        //--------------------------------- Share --------------------------------

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //--------------------------------- Share --------------------------------
        //--------------------------------- CONTINUAR --------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the countdown runs does not
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one is built, so two timers cannot tick
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restart countdown timer with remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        //----------Sonido de inicio-------------
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(siguiente);
                        Pause_15.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //--------------------------------- CONTINUAR --------------------------------
        //--------------------------------- PAUSE --------------------------------
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag; the running timer cancels itself on its next tick,
        // and continue resumes from timeRemaining.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        // Goes back to MainActivity7 without waiting for the countdown; both flags are set first,
        // so the timer cannot finish and also open MainActivity15.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                Intent siguiente = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(siguiente);
                Pause_15.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the rest of the pause and opens MainActivity15 at once, announcing the upcoming
        // exercise when voice is enabled.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent siguiente = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(siguiente);
                Pause_15.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF animation while the activity is not visible; the countdown is not touched
        // here.
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves the screen directly; like the close icon, it opens the quit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //--------------------------------- Dialog delete --------------------------------
    private class DialogCerrarRutina {
        /**
         * Built and shown from its constructor; only salir leaves the routine, while the close
         * icon and continuar just dismiss the dialog and keep the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so a pending onFinish of the timer returns
                    // early instead of opening the next exercise; the routine screen
                    // Clase6Nivel3Entreno3 is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent share = new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class);
                    Pause_15.this.startActivity(share);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //--------------------------------- Dialog delete --------------------------------
    //-------------------------------------------------------------------------------------------
    //------------------------------------------ ADS ------------------------------------------
    //-------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Crea y muestra un anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the banner with a request that registers DEVICE_ID as a test device; the listener
        // callbacks are empty.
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
     * utility methods
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner's resume and pause follow the activity's, with null checks in case the
            // view was not found in the layout.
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
        if (countDownTimer != null) {
            // Cancels the countdown when the activity is destroyed, so its callbacks stop along
            // with the screen.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
