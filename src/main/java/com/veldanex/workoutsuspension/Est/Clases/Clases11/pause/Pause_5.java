/*
 * Runs a 30-second rest screen for a fixed exercise sequence. onCreate shows the next exercise's
 * title, animated asset GIF and detail link, then starts a countdown that updates a number and a
 * circular progress bar every 100 ms. The isPaused and isCanceled flags are shared between the
 * timer callbacks and the buttons: pause, close, share, detail and back set isPaused, so the
 * running timer cancels itself on its next tick, and continue builds a new timer from
 * timeRemaining. A countdown that ends unpaused whistles and speaks according to the "pito" and
 * "voz" preferences, then opens MainActivity5.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Rest length in seconds; both timers use duration * 10 as the divisor that scales remaining
     * milliseconds to the progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, close, share, the detail link, back, left and right; only the continue button
     * clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer Timer;
    /**
     * Set by left, right and the dialog's exit button so that a timer callback still pending does
     * nothing; continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by an unpaused tick; continue starts its new countdown from this
     * value.
     */
    private long timeRemaining = 0;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Eight indicator views that onCreate hides on this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken by the left button, while ejercicioName is the title, is spoken
        // when the countdown ends, and is spoken by the right button.
        ejercicio0Name = getResources().getString(R.string.est_73);
        ejercicioName = getResources().getString(R.string.est_74);
        ejercicioDesc = getResources().getString(R.string.Desc_est_74);
        ejercicioGif = "est_74.gif";
        ejercicioVideo = "kxjVfecBkgk";

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // GONE rather than INVISIBLE, so the hidden views also take no layout space.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //intalamos el gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array; an IOException is swallowed, so the
        // screen still opens without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but paints it entirely in colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_12);

        //Información de la información siguiente
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens, so on return the user
                // resumes it with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //anuncios de google ad mobs
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read later in the callbacks for the "pito" and "voz" switches, each of which defaults to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 30; the preferences are not consulted for it.
        String durationString = "30";
        duration = Integer.parseInt(durationString);

        //progress bar circular del temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the circular bar drain in the opposite direction.
        progressBar.setRotation(180);

        //mostrar tiempo de descanso
        textView = findViewById(R.id.timer);

        //initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        //temporizador de ejercicio
        Timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here: the flags are checked on each tick and the timer
                // cancels itself, so timeRemaining keeps the last value from before the pause.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29950 ms shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 gives 50
                    // and 299 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause, a jump or an exit must not whistle
                // or navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = ejercicioName;
                    ttsManager.initQueue(contenido);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // exercise screen is not stacked on top of earlier screens.
                finishAffinity();

            }
        };
        Timer.start();

        //boton de cerrar el temporizador
        ImageView cross = findViewById(R.id.buttonClose);
        cross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // The dialog's own continue and cross only dismiss it, so isPaused stays true and
                // the countdown resumes only through the on-screen continue button.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton de compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND goes through a chooser, so the user picks the app that
                // shares the store link.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //boton de continuar el temporizador
        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contenido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer before replacing the reference stops two timers from
                // updating the same views.
                if (Timer != null) {
                    Timer.cancel();
                }
                //temporizador de ejercicio
                Timer = new CountDownTimer(timeRemaining, 100) {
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
                        // Same guard and ending as the first timer, so a paused or cancelled
                        // resumed countdown neither whistles nor navigates.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String contenido = ejercicioName;
                            ttsManager.initQueue(contenido);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                Timer.start();
            }
        });

        //boton de pausar el temporizador
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // Pause does not cancel the timer itself; the flag makes onTick cancel it within
                // one 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contenido);
                }
            }
        });

        //boton izquierdo para ir al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                // Both flags are set so the timer's next tick cancels it and any onFinish that
                // still runs returns at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = ejercicio0Name;
                    ttsManager.initQueue(contenido);
                }

                // Only finish() is used here, unlike the countdown's finishAffinity, so earlier
                // activities stay on the stack.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //boton derecho para ir al ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                // Skips the rest early: it speaks and navigates the same way as onFinish, but
                // without the whistle and using finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = ejercicioName;
                    ttsManager.initQueue(contenido);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible again, whatever the pause
        // state is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the activity directly; it pauses the countdown and
     * asks through the dialog.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the instance is not kept; being an inner
     * class lets its buttons reach isCanceled, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            // Cancelable means back or a touch outside dismisses it, which has the same effect as
            // the cross and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cross = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cross.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the rest as cancelled before finish makes any timer callback still
                    // to come return without navigating.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exit leaves the sequence and returns to Clase11Activity.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls made in the lifecycle methods.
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
        // Cancelling here stops ticks and onFinish from touching views or starting activities
        // after the activity is destroyed.
        if (Timer != null) {
            Timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads; the listener's
        // callbacks are empty, so load and close events cause no action.
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

}
