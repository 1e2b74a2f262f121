/*
 * Runs a 40-second rest countdown before the next suspension exercise: it shows that exercise's
 * animated GIF, title, seconds left and a draining progress bar, then, when the time runs out,
 * optionally whistles and speaks the exercise name and opens MainActivity11. The countdown
 * callbacks and the many buttons share three pieces of state: isPaused, isCanceled and
 * timeRemaining. Any button that pauses or leaves sets a flag, and the next tick then stops the
 * timer. Play builds a fresh timer from the last saved timeRemaining. The prev and next arrows and
 * the close dialog set isCanceled, so a pending finish never navigates a second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {
    /**
     * ejercicio0Name is the previous exercise's name, spoken by the back arrow. The other four
     * describe the upcoming exercise and are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName,  ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also serves as the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read by every tick and by onFinish. While it is true, the next tick stops the timer and
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves for another screen (prev, next or the close dialog's exit), so
     * a late onFinish cannot open MainActivity11 as well. Play clears it again.
     */
    private boolean isCanceled  = false;
    /**
     * Updated on every running tick, so after a pause it holds the last tick's value, accurate to
     * about 100 ms. Play restarts from it.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView click_info =  findViewById(R.id.buttonInfoClases);
        click_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the countdown. Closing that
                // dialog does not resume it; the play button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_08);

        ejercicioName = getResources().getString(R.string.trx_09);
        // The description comes from the same string resource as the title, so the detail screen
        // shows the name twice.
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the app's assets into a byte array. If the asset cannot be
        // opened, the view stays blank and the countdown still runs normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //PINTAR ICONO a ROJO
        ImageView icono = findViewById(R.id.ejer11);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour, marking this exercise's
        // position in the row of exercise icons.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        /**Boton info ejercicio*/
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. On return it stays paused until
                // play is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_11.this,DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        /*ADVIEW*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*TEXTO DE PREPARATE*/
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is a fixed string that is parsed below. sharedPref is not consulted for it
        // and is only read for the whistle and voice switches.
        String durationTimer = "40";

        // time count down for 40 seconds,
        //with 100 miliseconds count down interval
        int time0 = Integer.parseInt(durationTimer);
        duration = time0;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, and the timer ticks every 100 ms, about 400 ticks in all.
        long time = (long) time0 * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if((isPaused == false)&&(isCanceled== false)){

                    // Integer division floors the seconds, so 39950 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400, which maps the remaining time onto 0 to
                    // 100: 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    // The timer stops itself on the first tick after a pause or a leave, rather
                    // than being stopped by the button that set the flag.
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so the whistle and the voice play unless they
                // were switched off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String naEjercicio = ejercicioName;
                    ttsManager.initQueue(naEjercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back from MainActivity11 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // CERRAR RUTINA Y VOLVER A ENTRENAMIENTOS
        ImageView c = (ImageView) findViewById(R.id.buttonClose);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is enough, because its constructor shows it. The
                // countdown pauses while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);//Creamos la instancia del diálogo
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR ENTRENAMIENTO

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and offers a plain-text message through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PLAY
        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing play while the countdown is already running is ignored.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 23400 ms left makes the new timer start at 23400 ms, so
                // the display resumes at 23.
                long time = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if((isPaused == false)&&(isCanceled== false)){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor still uses the full duration, so the bar continues from
                            // its paused level instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        String naEjercicio = ejercicioName;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(naEjercicio);
                        }

                        progressBar.setProgress(0);

                        // The restarted timer ends exactly like the first one: it goes to
                        // MainActivity11 and clears the affinity stack.
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView pause =  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the other pausing buttons, this one also announces the pause by voice
                // when voice is enabled.
                if(sharedPref.getBoolean("voz", true)){
                    String pausaTextToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaTextToSpeech);
                }
            }
        });

        // EJ PREV
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the still-scheduled timer stop on its next tick and
                // keeps its onFinish from opening MainActivity11 too.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String adelante = ejercicio0Name;
                    ttsManager.initQueue(adelante);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the automatic advance, which uses
                // finishAffinity.
                finish();
            }
        });

        // EJ NEXT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if isPaused is still true.
        // The countdown itself stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly, because super is not called. It pauses and asks through the
        // close dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);//Creamos la instancia del diálogo
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device. The listener below defines no
        // behaviour for load or close.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from firing callbacks after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a borderless close-routine dialog with a transparent background. It works
     * only through its constructor and keeps no reference to the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just like the close icon
            // and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // Exit marks the countdown canceled, closes this screen and opens
                     // Clase5Nivel2Entreno1, so the timer can never advance to MainActivity11.
                     isCanceled= true;
                     dialog.dismiss();
                     finish();
                     startActivity(new Intent(getApplicationContext(),Clase5Nivel2Entreno1.class));
                }
            });

            // Continue only dismisses the dialog. isPaused stays true, so the countdown waits for
            // the play button.
            buttonContinuar .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
