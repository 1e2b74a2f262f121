/*
 * Shows a 10-second rest countdown before the exercise titled by R.string.trx_15, then opens
 * MainActivity2. The title, a GIF read from assets, and a detail link carrying the title,
 * description, GIF name and video id are set up first. Then the countdown starts, checking the
 * isPaused and isCanceled flags that the buttons and the exit dialog set. Continuar is the only
 * path that clears the flags; it restarts a new timer from timeRemaining, saved at the last live
 * tick. The left arrow opens MainActivity1 and the right arrow opens MainActivity2, each speaking
 * the matching exercise name when "voz" is on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is announced by the left arrow. ejercicioName is the title, is spoken when
     * the countdown ends and by the right arrow, and is sent to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuar copies it to start the
     * replacement timer, and it is 0 before any such tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the GIF and the countdown. The dialog object is not kept,
        // and resuming is left to Continuar.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Cuadro De Dialogo
                DialogInfoClases6Nivel2Entreno3 cdd = new DialogInfoClases6Nivel2Entreno3 (Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo= "1vX7DHlMyOo";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // IOUtils reads the whole asset into memory before the view gets it. Any IOException
            // is dropped, which leaves the screen without an animation while the countdown still
            // runs.
            byte[] bytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException e) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN confines colorRojo to the icon's own pixels, turning ejer2 red.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //Ir a detalles del ejercicio
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the detail screen sets isPaused. onStart restarts only the GIF on
                // return, so the timer stays stopped until Continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);
        // The constant string always parses to 10, giving a 10-second rest.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees before any progress is set.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the countdown, because onFinish and the buttons all queue speech
        // through it.
        ttsManager.init(this);

        // The tick interval in milliseconds. It is also used in the progress formula, so changing
        // it rescales the bar.
        int tic = 100;
        // duration × 1000 makes 10 000 ms of countdown, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, tic) {

            public void onTick(long millisUntilFinished) {

                // This check is how pausing and leaving stop the timer early. Every control that
                // leaves or pauses the screen sets one of these flags, and the timer then stops
                // itself on its next tick, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                }else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 1000 / tic is 10 and duration × 10 is 100, so progress is the milliseconds
                    // divided by 100. For example, 7 800 ms gives 78, and the start gives 100.
                    int progress = (int) (millisUntilFinished / (duration * (1000 / tic)));
                    progressBar.setProgress(progress);

                    // Saved only on live ticks, so after a pause it still holds the last value the
                    // user saw.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The timer can expire before any tick notices a flag. This return keeps a paused
                // or closed screen from whistling and opening MainActivity2.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // When "voz" is on, announces the exercise that is starting next.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // This moves on to the next exercise screen. finishAffinity then closes this
                // activity and the ones below it in the task, so Back from MainActivity2 will not
                // return here.
                Intent cerrarRutina = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(cerrarRutina);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation and pauses at once. If the user backs out of the
                // dialog, the screen stays paused.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"));
                Pause_2.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while the countdown is running does nothing, so it cannot restart the
                // timer from the saved value.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The saved remaining time is copied before the replacement timer is built. For
                // example, pausing at 7 800 ms resumes with 7 800 ms left.
                long timeRemainingFuture = timeRemaining;
                int tic = 100; // actualizar cada 100 ms
                if (countDownTimer != null) {
                    // Only one timer may be able to reach onFinish, so the old one is cancelled
                    // before the field is replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingFuture, tic) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // lógica para actualizar el tiempo restante en la UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration and tic are unchanged, so the scale matches the first
                            // timer. For example, 3 200 ms gives 32.
                            int progress = (int) (millisUntilFinished / (duration * (1000 / tic)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // The same guard as the first timer, so a pause during the resumed run
                        // still blocks the move.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // reproducir voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // cerrar la actividad
                        progressBar.setProgress(0);
                        Intent cerrarRutina = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(cerrarRutina);
                        overridePendingTransition(0, 0);
                        // As in the first timer, finishAffinity clears this activity and those
                        // below it before MainActivity2 takes over.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pause sets only isPaused. The running timer stops itself on its next tick, and
                // timeRemaining keeps the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled is set before leaving so the running timer cannot reach onFinish and
                // open MainActivity2 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Left goes back to MainActivity1 and announces ejercicio0Name, the previous
                // exercise. It uses finish rather than finishAffinity, so only this screen closes.
                Intent irEjercicio = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(irEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Right skips the remaining rest. Both flags are set before leaving so the old
                // timer cannot also open MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // This opens the same screen as onFinish, but without the whistle. It uses finish,
                // so only this activity closes.
                Intent irEjercicio = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(irEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //Cerrar rutina
    @Override
    public void onBackPressed(){
        // Back is replaced by the confirm dialog and a pause. super is not called, so Back alone
        // never leaves this screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Neither listener callback does anything, so the ad result does not affect the screen.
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
        // The null checks cover lifecycle calls that could come before the banner field is
        // assigned in onCreate.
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops a still-running timer from opening MainActivity2 after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro de Dialogo Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * The constructor itself builds and shows the dialog. Callers only create an instance and
         * discard it.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog (activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or Back dismisses the dialog without touching the flags, so the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so no live timer can open MainActivity2.
                    // The user then goes to Clase6Nivel2Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                }
            });

            // This only dismisses the dialog. isPaused remains set until the screen's Continuar
            // button restarts the countdown.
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
