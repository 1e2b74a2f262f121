/*
 * Shows a 40-second get-ready countdown before the exercise named by R.string.z15, with its GIF,
 * an info link and an ad banner, and then hands off to MainActivity15. The timer callbacks and
 * every button share the flags isPaused and isCanceled and the field timeRemaining. Any pausing
 * action sets isPaused, so the running timer cancels itself on its next tick, and Continue builds
 * a new timer from timeRemaining. Skipping and exiting also set isCanceled, so a finishing timer
 * cannot launch a second screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Stays null until onCreate runs init, and every initQueue call comes after that.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The length in seconds. It sets the first timer's length and also serves as the full-scale
     * reference for progress, even after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by the info, detail, pause, share, close and back actions. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog's leave button. Continue clears it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds from the most recent tick that ran, and 0 before the first tick.
     * Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer8; ImageView ejer9; ImageView ejer10;
    ImageView ejer11; ImageView ejer12; ImageView ejer13; ImageView ejer14; ImageView ejer15;

    /**
     * ejercicioName is titled, spoken when the timer finishes or on right, and sent to the detail
     * screen. ejercicio0Name is spoken only by the left button.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the activity being recreated on rotation, which would run
        // onCreate again and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFORMACIÓN EJERCICIO//

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown on its next tick. Dismissing the info
                // dialog does not clear isPaused, so only Continue restarts the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The asset file name is used both to load the GIF here and as the gif extra for the
        // detail screen.
        ejercicioGif = "z15.gif";
        // Passed unchanged as the video extra.
        ejercicioVideo = "SzlE8B9SV6U";

        //CONTEADOR EJERCICIOS//

        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView textorepeticiones = (TextView) findViewById(R.id.titulo);
        textorepeticiones.setText(ejercicioName);

        //CONTEADOR EJERCICIOS//

        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read is swallowed. The GIF stays blank and the countdown still runs.
        try {
            InputStream streamImage = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamImage);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView visibilidad = (ImageView) findViewById(R.id.ejer10);
        visibilidad.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colour with colorRojo, which marks
        // indicator 10.
        visibilidad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //INFORMACIÓN EJERCICIO//

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening details pauses the countdown. On return, onStart restarts the GIF, but
                // the timer stays stopped until Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

        }});

        //ANUNCIOS//

        mBottomBanner = findViewById (R.id.av_bottom_banner);

        setUpBottomBanner();

        //ANUNCIOS//

        //PAUSA//

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //PAUSA//

        //CRONOMETRO//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal "40" gives duration = 40 seconds. sharedPref is read later for the "pito"
        // and "voz" switches, which default to true when the key is absent.
        String timer = "40";
        duration = Integer.parseInt(timer);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 is computed in int and then widened to long.
        final long milliseconds = duration * 1000;

        // Ticks every 100 ms. The code treats l as the milliseconds remaining.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long l) {
                // A pause takes effect only here, at the next tick, by cancelling. timeRemaining
                // keeps the value from the last tick that ran.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so l = 12950 displays 12.
                    textView.setText(String.valueOf(l / 1000));
                    // duration * 10 = 400, which turns l into percent remaining. l = 40000 gives
                    // 100, l = 20000 gives 50, and any l below 400 gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a pause or skip made after the last tick would still whistle
                // and open MainActivity15.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Queues the name of the exercise that comes next.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

        //CRONOMETRO//

        //CERRAR RUTINA//

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens and the countdown pauses in the same click, so while it is
                // shown the timer cannot finish and navigate.
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //CERRAR RUTINA//

        //COMPARTIR RUTINA//

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown. Coming back from the chooser does not resume it.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.trainingapp";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //COMPARTIR RUTINA//

        //BOTON CONTINUAR//

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled must be cleared too, or the new timer would cancel itself on its
                // first tick after a skip had set it.
                isCanceled = false;

                // Copies the field before the new timer starts writing to it. For example, paused
                // with 12000 ms left, the new timer runs 12000 ms and progress restarts at 12000 /
                // 400 = 30.
                long timeRemaining = Pause_15.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // The same percent formula is used against the full 40 seconds, so the
                            // bar continues from where it stopped instead of refilling.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_15.this.timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The same guard as the first timer, so a pause or skip after the last
                        // tick still blocks navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //BOTON CONTINUAR//

        //BOTON PAUSA//

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing stops the countdown at its next tick and, when "voz" allows, speaks
                // R.string.sn_pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }

        }});

        //BOTON PAUSA//

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // onFinish from opening MainActivity15 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent); overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, this finishes only this activity.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same as left, except that it goes forward to MainActivity15 and announces
                // ejercicioName.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent); overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs every time the screen becomes visible, including right after onCreate and on return
        // from details or share. It restarts only the GIF, not the countdown.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is hidden. The timer is governed only by the flags.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses, so leaving requires
        // the dialog's leave button.
        new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the bottom banner,
     * and attaches an AdListener that does nothing.
     */
    private void setUpBottomBanner() {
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
    public void onResume() {
        super.onResume();

        // Forwards the lifecycle to the banner. The null check covers a banner that was never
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
        // Cancelling stops any running countdown once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its listeners can set the outer isCanceled and call finish and
     * startActivity on this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses. isPaused stays true, so the countdown stays stopped
                    // until the screen's own Continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the timer's onFinish from navigating after this
                    // screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The application context serves only to build the Intent. The launch itself
                    // goes through this activity's startActivity.
                    startActivity (new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
