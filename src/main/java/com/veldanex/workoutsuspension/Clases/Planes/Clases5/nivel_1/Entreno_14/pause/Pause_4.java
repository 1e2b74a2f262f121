/*
 * Runs the 40-second "get ready" countdown shown before the next exercise of this workout. The
 * screen shows the exercise name, an animated GIF from the assets and an info link. Ad banner and
 * interstitial are loaded alongside. The countdown, the pause/continue buttons and the back/next
 * arrows all share isPaused, isCanceled and timeRemaining. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Continuing builds a fresh timer from
 * timeRemaining. When a timer reaches zero unpaused, it may whistle and speak the exercise name,
 * then opens MainActivity4 and closes this activity's affinity group.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; used both for the total milliseconds and as the divisor
     * that turns remaining time into progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Set by every control that halts or leaves the countdown; each timer checks it on every tick
     * and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on leaving the screen (back, next, exit); the timers treat it the same as isPaused,
     * and only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by an unpaused tick; stays 0 until the first tick runs, and
     * is the length given to the resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait for this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para el reproductor de Gifs
                gifImageView.stopAnimation();

                // Stops the countdown while the info dialog is open; only the continuar button
                // restarts it.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(Pause_4.this);
            }
        });

        // Name spoken when the back arrow returns to the previous exercise.
        ejercicio0Name = getResources().getString(R.string.z51);

        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        // Asset file name; it is read for the GIF below and also sent to the detail screen.
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";

        //Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostar el GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty;
        // the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //ignore
        }

        //Mostrar la imagen del ejercicio
        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Al darle click te lleva a los detalles del ejercicio
        LinearLayout info = findViewById(R.id.info);
        //Datos que se envían a los detalles del ejercicio
        final String titulo1 = ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para el reproductor de Gifs
                gifImageView.stopAnimation();

                isPaused = true;
                //Intent para cuando de click nos salga el ejercicio en detalle...
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                // The detail screen receives four string extras under the keys titulo, desc, gif
                // and video.
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Admob Banner

        // Get the ad view
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the previous line, since it loads the ad into that view.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Variable de configuraciones
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Este es el tiempo de duración del ejercicio
        String dur = "40";
        // With "40" this gives 40, so totalDuration below is 40000 ms.
        duration = Integer.parseInt(dur);
        //Mostrar todo el tiempo de duración del ejercicio
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so it drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);
        long totalDuration = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel is noticed here rather than where the flag is set; the timer
                // then cancels itself.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    //Porcentaje del tiempo restante para la ProgressBar
                    int progress =
                            (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that was paused or cancelled must not navigate onward.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the name of the exercise that the next screen shows.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); //Reset Progressbar
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it with the same affinity, so Back from
                // MainActivity4 does not return to this screen.
                finishAffinity();
            }
        }.start();

        //Botón para cerrar la rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Para la información del ejercicio al salir de la rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);

                //Para el reproductor de Gifs
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //Botón para compartir la aplicación
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para el reproductor de Gifs
                gifImageView.stopAnimation();

                isPaused = true;

                // Plain-text share intent sent through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Botón para seguir con el temporizador
        ImageView continuar = findViewById(R.id.continuar);
        //Cuando se presiona el botón...
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so pressing it while running cannot start a second timer.
                if (!isPaused) return;

                //Text-to-Speech cuando se presiona el botón Continuar
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Para el reproductor de Gifs
                gifImageView.startAnimation();

                isPaused = false;
                // Also cleared so the new timer's ticks and finish are not suppressed.
                isCanceled = false;

                // Resumes from the saved time, but progress still divides by the full duration:
                // pausing at 25000 ms restarts the bar at 62.
                long dur = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, except that it starts from
                // the remaining time.
                countDownTimer = new CountDownTimer(dur, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            //Porcentaje del tiempo restante para la ProgressBar
                            int progress =
                                    (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        //Text-to-Speech cuando la cuenta llega a 0 y la rutina continua...
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); //Reset Progressbar
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón para pausar la cuenta
        ImageView botonPause2 = findViewById(R.id.pausa);
        //Cuando se presiona el botón...
        botonPause2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Para el reproductor de Gifs
                gifImageView.stopAnimation();

                // The running timer stops on its next tick; timeRemaining keeps the value from the
                // last unpaused tick for continuar.
                isPaused = true;

                //Text-to-Speech cuando se presiona el botón Pause
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Flecha para RETROCEDER a la anterior actividad
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the old timer neither keeps ticking nor opens
                // MainActivity4 from onFinish.
                isCanceled = true;

                //Text-to-Speech cuando se presiona el botón Anterior...
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        //Flecha para AVANZAR al siguiente ejercicio
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Text-to-Speech cuando se presiona el botón Siguiente...
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips the rest of the countdown and goes to the same screen the timer opens at
                // zero.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTCIAL ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener(){

            public void onAdClosed() {
                //Carga nueva publicidad luego de cerrar la anterior
                requestNewInterstitial();
            }
        });

        // First interstitial load, made when the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart (){
        // Restarts the GIF stopped in onStop whenever the activity becomes visible again.
        super.onStart();

        //Para el reproductor de Gifs
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop (){
        // Stops the GIF animation while the activity is not visible.
        super.onStop();

        //Para el reproductor de Gifs
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Para la información del ejercicio al salir de la rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);

        //Para el reproductor de Gifs
        gifImageView.stopAnimation();

        isPaused = true;
    }

    //Dialog para cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or an outside touch, like X or continuar, leaves isPaused set, so
            // the user must press continuar to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //Cuando se presiona el botón X...
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Vuelve a la rutina
                    dialog.dismiss();
                }
            });
            //Cuando se presiona el botón de salir de la rutina...
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Cierra las actividades de la rutina
                    dialog.dismiss();
                    // Clears the workout's activities before opening the workout overview screen.
                    finishAffinity();
                    //Y luego, que nos envíe a la actividad del entreno --> Clase5Nivel1Entreno14
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
                    //Para cuando salga la rutina, salga el anuncio...
                    mInterstitialAd.show();
                    // Marks the countdown cancelled so a pending tick or finish does nothing.
                    isCanceled = true;
                }
            });
            //Cuando se presiona el botón de continuar...
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Vuelve a la rutina
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the interstitial;
     * called at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Loads the bottom banner with the same test-device request settings as the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Checked before use because these lifecycle callbacks do not assume the banner view was
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's activity while the screen is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer on destroy stops its callbacks from updating views or starting
        // activities afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
