/*
 * Runs a ten-second countdown screen before an exercise. It shows the exercise's GIF and counts
 * down on a text view and a progress bar. When the count reaches zero it can whistle and speak the
 * exercise name, then opens MainActivity2 and closes this task's stack. The timer callbacks and
 * every button share two flags, isPaused and isCanceled: setting either makes the running timer
 * cancel itself on its next tick, and makes onFinish return before doing anything. Pausing keeps
 * the last remaining milliseconds in timeRemaining, and the continue button builds a new timer
 * from that value. The left and right buttons jump to MainActivity1 or MainActivity2, and the
 * close dialog can exit to Clase5Nivel1Entreno3 and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set once in onCreate from resources and constants. ejercicioName fills the title and the
     * detail extras, and is spoken when the timer ends or the right button is pressed. Only the
     * left button speaks ejercicio0Name.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It is also the divisor that turns remaining milliseconds
     * into a progress value, so changing it rescales both the timer and the bar.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by the info, close, share, pause, left and right buttons and by the back key. Only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right buttons and by the exit button of the close dialog, so a timer
     * still running after navigation never fires onFinish. The continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, recorded by a running tick. The continue button reads
     * it to rebuild the timer.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Para que la pantalla siempre se mantenga en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused halts the countdown on its next
                // tick. It stays halted until the continue button is pressed, since no other code
                // clears the flag.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        //título del ejercicio
        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //imagen del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the view is left with no
        // GIF and no animation started.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }
        ImageView ejercicios = findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video
                // value under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa;
        textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //para el pito y la voz.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains in the opposite direction from its default
        // layout.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds × 1000 gives 10000 ms for the first timer.
        long millisInFuture = (duration * 1000);

        // Ticks every 100 ms, so the display and timeRemaining stay within a tenth of a second of
        // the real remaining time.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 (100 here) maps milliseconds to a 0–100 scale. For
                    // example, 10000 ms gives 100, 4530 ms gives 45, and the text shows 4530 /
                    // 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or canceled timer stops itself here, up to 100 ms after the flag is
                    // set. timeRemaining keeps the value from the last running tick.
                    this.cancel();
                }
            }
            public void onFinish() {
                // Without this guard, a timer that reaches zero after a pause or navigation would
                // still play sounds and open MainActivity2.
                if (isPaused || isCanceled) return;
                //obtenemos la decisión de usar o no sonido para el reloj.
                boolean pitoActivado = sharedPref.getBoolean("pito", true);
                if(pitoActivado){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //obtenemos la desición de usar o no voz de fondo.
                boolean vozActivado = sharedPref.getBoolean("voz", true);

                //locomos el método para que el usuario pueda decidir si quiere o no utilizar la voz.
                if(vozActivado){
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();


        //Interaccion. click en el signo de x
        ImageView buttonClose;
        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the countdown paused next. Dismissing the dialog
                // with its close or continue buttons leaves the countdown paused.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Interaccion. click en el signo compartir
        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser. The countdown stays paused after
                // returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Interactividad continuar
        ImageView continuar;
        continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused screen can be resumed, so a stray tap cannot start a second timer
                // while one is running.
                if (!isPaused) return;
                //obtenemos la desición de usar o no voz para el continuar.
                boolean vozActivado = sharedPref.getBoolean("voz", true);

                //locomos el método para que el usuario pueda decidir si quiere o no utilizar la voz.
                if(vozActivado){
                    String text0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text0);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //nos devuelve el tiempo restante
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming builds a fresh timer from the saved remaining time instead of restarting
                // the old one, which is cancelled first.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar carries on from
                            // where it stopped. For example, resuming at 4500 ms shows 45, not
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    // Same end-of-countdown sequence as the first timer, so a change to one should
                    // be made to both.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Interaccion. click en el signo de pause
        ImageView pausa;
        pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing keeps the timer object and only sets the flag. The running timer cancels
                // itself on its next tick and leaves its last value in timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                //obtenemos la desición de usar o no voz para el pause.
                boolean vozActivado = sharedPref.getBoolean("voz", true);

                //locomos el método para que el usuario pueda decidir si quiere o no utilizar la voz.
                if(vozActivado){
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });

        //Interaccion. click en el signo izquierda
        ImageView left;
        left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el contador
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish can't open MainActivity2 after this screen has moved back.
                isCanceled = true;

                //obtenemos la desición de usar o no voz para el retroceder
                boolean vozActivado = sharedPref.getBoolean("voz", true);
                //locomos el método para que el usuario pueda decidir si quiere o no utilizar la voz.
                if(vozActivado){
                    String text3 = ejercicio0Name;
                    ttsManager.initQueue(text3);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only finish() is used here, so activities below this one
                // in the task are left in place.
                finish();
            }
        });

        //Interaccion. click en el signo derecho
        ImageView right;
        right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detenemos el contador
                isPaused = true;
                // Same flags as the left button. The difference is that this button goes forward
                // to MainActivity2, which the timer would also have opened at zero.
                isCanceled = true;
                //obtenemos la desición de usar o no voz para el adelantar
                boolean vozActivado = sharedPref.getBoolean("voz", true);
                //locomos el método para que el usuario pueda decidir si quiere o no utilizar la voz.
                if(vozActivado){
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interactividad de anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later exit through the
        // dialog has an ad to load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs again when returning from the detail or share screens, so the GIF plays even while
        // the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key never leaves directly. It opens the close dialog and pauses the countdown
        // like the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely inside the constructor, and callers keep no reference
     * to the instance. The exit button is the only path out of the routine.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog. The countdown stays
            // paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(com.veldanex.workoutsuspension.R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this task's activities before starting the routine screen, so back
                    // from there does not reach this countdown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    // The flag is set so a timer callback that still fires can't navigate away
                    // from the screen just started.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Set up the bottom banner test ads
    private void setUpBottomBanner() {
        // One test-device request loads the bottom banner once per onCreate.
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
        // Resume ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause ads
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy ads
        super.onDestroy();
        // The timer is cancelled so its callbacks can't run on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at startup and after each close, with the same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
