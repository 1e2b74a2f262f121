/*
 * Runs a countdown screen before the next exercise. It shows the exercise title and an animated
 * GIF read from the app assets, then counts 40 seconds down on a text view and a progress bar. At
 * zero it can whistle and speak the exercise name, then opens MainActivity2 and closes the task
 * stack below. The timer callbacks and the click handlers share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only sets a flag, and the timer cancels itself on its next tick.
 * Resuming builds a new timer from timeRemaining. The left and right arrows skip to other screens,
 * and closing goes through a confirmation dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It sets both the timer length (duration * 1000 ms) and
     * the divisor that turns milliseconds into the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set to true by the info, details, close, share, pause, back and arrow controls, and set back
     * to false only by the continue control. While it is true, a tick cancels the running timer
     * and onFinish returns without leaving the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set to true by the arrow controls and by the exit choice of the close dialog, and cleared
     * only by the continue control. Both timer callbacks treat it exactly like isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused, and is the length
     * of the timer built on resume. It is 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tipo de orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before showing the info dialog. Nothing
                // here resumes them, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(Pause_2.this);
            }
        });

//      clases nombre
        ejercicio0Name = ""+getResources().getString(R.string.trx_11);
        ejercicioName = ""+getResources().getString(R.string.trx_15);

        ejercicioDesc = ""+getResources().getString(R.string.trx_15);
        // Asset file name, read into bytes in the block below and also passed to the detail
        // screen.
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";


        // Título
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


//                    Gif
        try {
            // The view is looked up before the asset is read. If the read throws, the empty catch
            // leaves gifImageView assigned but without bytes, and the later start and stop calls
            // still have a view to act on.
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Agregar colores a logo
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Final copies of the fields as they are now, captured by the details click listener
        // below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

                // Abrir detalles
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. On return, onStart restarts only
                // the GIF, so the timer stays stopped until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                // titulo
                intent.putExtra("titulo", titulo1);
                // desc
                intent.putExtra("desc", desc);
                // gifImageView
                intent.putExtra("gif", gif);
                // video
                intent.putExtra("video", video);
                //start activity
                startActivity(intent);

            }
        });

// Ocultar iconos
        ImageView ejerFace = (ImageView) findViewById(R.id.ejer11);
        ejerFace.setVisibility(View.GONE);
        ImageView ejerFacePress = (ImageView) findViewById(R.id.ejer12);
        ejerFacePress.setVisibility(View.GONE);

        ImageView ejerGoogle = (ImageView) findViewById(R.id.ejer13);
        ejerGoogle.setVisibility(View.GONE);
        ImageView ejerGooglePress = (ImageView) findViewById(R.id.ejer14);
        ejerGooglePress.setVisibility(View.GONE);

        ImageView ejerPlay = (ImageView) findViewById(R.id.ejer15);
        ejerPlay.setVisibility(View.GONE);

        // Banner
        // Find AdView as declared in the layout.xml
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Set up and load the bottom banner
        setUpBottomBanner();

        TextView textDescanso = (TextView) findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);
        // Preferences are read only for the "pito" whistle and "voz" speech switches, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // The duration comes from a fixed string and not from the preferences. "40" gives 40
        // seconds, so a 40000 ms timer.
        duration = Integer.parseInt(durationStr);
        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains toward the opposite end from its default
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper is set up before the timer starts, because every spoken cue on this
        // screen goes through it.
        ttsManager.init(Pause_2.this);




        // A 40000 ms countdown with a 100 ms interval. The pause, skip and exit controls change
        // only flags, and this timer reads them on its next callback.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The first tick after isPaused or
                // isCanceled becomes true cancels it, and any time between the last recorded tick
                // and the pause is not counted.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10, which is 400 here. So 40000 ms gives 100, 20000 ms
                    // gives 50 and 399 ms gives 0. The text above floors to whole seconds, so
                    // 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el timer está en pausa, cancelar el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or skipped screen from whistling, speaking or opening the next
                // exercise if the timer still reaches its end.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Text to speech
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Empties the bar, since the last tick can leave it above 0.
                progressBar.setProgress(0);
                //Create intent
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                //Start next exercise
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task. The arrow
                // controls use plain finish instead.
                finishAffinity();
            }
        };
        countDownTimer.start();


        // Shows the exit dialog and pauses. Only the dialog's exit choice leaves the screen.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show Dialog to exit workout
                new DialogCerrarRutina (Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and the GIF. Coming back from the chooser does not
                // resume them.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only resume when the timer is actually stopped
                if (!isPaused) {
                    return;
                }
                // Speaks the resume cue before the flags are cleared.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer may not have ticked yet since the pause, so it can still be
                // running. Cancelling it here stops two timers from ticking at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming builds a fresh timer from timeRemaining, because the paused one is
                // cancelled above and cannot restart where it stopped. It uses the same 100 ms
                // tick and the same formula based on duration, so the bar continues from where it
                // froze instead of rescaling to the shorter span.
                CountDownTimer countDownTimerPause = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays duration * 10, not the shorter span. For example,
                            // resuming with 15000 ms left shows 37 and continues downward from
                            // there.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el timer está en pausa, cancelar el temporizador
                            cancel();
                        }
                    }


                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        // Guards the resumed finish in the same way as the first timer's finish.
                        if (isPaused || isCanceled) return;

                        // Text to speech
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        //Create intent
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                        //Start next exercise
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimerPause.start();
                // Replaces the stored reference, so the next resume and onDestroy cancel this
                // timer and not the one it replaced.
                countDownTimer = countDownTimerPause;

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the current timer cancel on its next tick and makes its
                // onFinish return, so it cannot also open MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Create intent
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                //Start previous exercise
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity finishes, unlike the finishAffinity used when the countdown
                // runs out.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips straight to MainActivity2, as the finished countdown would, but with no
                // whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Create intent
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                //Start next exercise
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

        // Gifimage
        @Override
        protected void onStart() {
                super.onStart();
                // Runs on every start, including a return from the detail screen or the share
                // chooser. It restarts the GIF but leaves the countdown as the flags set it.
                gifImageView.startAnimation();
                }
        @Override
        protected void onStop() {
                super.onStop();
                // Stops the GIF whenever the screen is no longer visible. The countdown is stopped
                // only by its flags or by onDestroy.
                gifImageView.stopAnimation();
                }


    // Cuadro Dialogo cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Building an instance builds and shows the dialog. No reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog salir = new Dialog(context);
            salir.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches can dismiss the dialog. Like the close control, that leaves
            // the countdown paused.
            salir.setCancelable(true);
            // The transparent window background lets the layout's own background shape show
            // without the default dialog frame.
            salir.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            salir.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarSalir = (ImageView) salir.findViewById(R.id.buttonCerrar);
            final Button buttonNo = (Button) salir.findViewById(R.id.buttonSalir);
            Button buttonSi = (Button) salir.findViewById(R.id.buttonContinuar);


            cerrarSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The screen stays paused until continue is
                    // pressed.
                    salir.dismiss();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so no later callback opens the next
                    // exercise. It then finishes this screen and opens Clase5Nivel3Entreno2.
                    isCanceled = true;
                    salir.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel3Entreno2.class));
                }
            });

            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only. isPaused stays true, so the user still has to press continue
                    // to restart the timer.
                    salir.dismiss();

                }
            });

            salir.show();

        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced by the exit dialog, so back never leaves the
        // screen directly. It also pauses the countdown.
        new DialogCerrarRutina (Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Builds a request that registers DEVICE_ID as a test device and starts loading it into the
     * banner. The listener is attached afterwards, and its callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // Request a new AdRequest, registering a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad into the AdMob banner view
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished loading.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    // Ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The null check covers a layout without
        // the ad view.
        if (mBottomBanner  != null) {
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
        // Cancels whichever timer is current, the first one or the last one built on resume,
        // because continue reassigns this field.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner  != null) {
            // Releases the banner once the activity is gone.
            mBottomBanner.destroy();
        }
    }
}
