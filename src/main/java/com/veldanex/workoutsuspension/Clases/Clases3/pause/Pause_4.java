/*
 * Shows a 40-second rest countdown before the next exercise of the third class, with that
 * exercise's title, looping GIF and detail link, and then opens MainActivity4. One CountDownTimer
 * at a time updates the timer text, the progress bar and timeRemaining every 100 ms. The info,
 * share, pause, close and back actions only set isPaused, and the running timer then cancels
 * itself on its next tick. The continue button builds a new timer from timeRemaining. Left and
 * right set isCanceled, so no timer callback can navigate after they run. The whistle and the
 * spoken cues follow the "pito" and "voz" preferences, which count as on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick and by onFinish. Once true, the running timer cancels itself, and only
     * the continue button clears it and counts again.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when the screen is leaving through left, right or the exit button of the close dialog.
     * Like isPaused, it makes ticks cancel the timer and makes onFinish return before any sound or
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Length of the rest in seconds. It also sets the divisor that turns the milliseconds left
     * into a 0–100 progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts the
     * countdown from this value instead of from duration.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The title, the GIF and the detail extras all describe ejercicioName, the exercise that
        // MainActivity4 opens when the countdown ends. ejercicio0Name is used only for the left
        // button's spoken announcement.
        ejercicio0Name = getResources().getString(R.string.z21);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        // Set ejercicio name_leer to TextView
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be read,
            // the exception is ignored and the screen opens without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icono_ejer = findViewById(R.id.ejer4);
        icono_ejer.setImageResource(R.drawable.ic_ejercicios);
        int colorR = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape (its alpha) and replaces every visible pixel with the red
        // colour.
        icono_ejer.setColorFilter(colorR, PorterDuff.Mode.SRC_IN);

        // Set ejercicio image to ImageView
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_03);

        // Local copies that the info listener captures. They hold the field values as they stand
        // at this point in onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Click on the info area to open the exercise detail screen
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the rest. The next tick sees isPaused and stops
                // the timer, and after returning the countdown stays stopped until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //initiate banner ad at the bottom of the screen
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner calls loadAd
        // on it.
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so the rest always lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run from the opposite edge as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The manager is initialised before any timer callback or button can call initQueue on it.
        ttsManager.init(this);
        // The product is computed as an int and then widened to long; 40 gives 40000 ms.
        long millis = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Showing the class info dialog pauses the countdown in the same way as the info
                // area does.
                isPaused = true;
                //instanciar el cuadro de diálogo personalizado
                new DialogInfoClases3NoEquip(Pause_4.this);
            }
        });

        // Ticks every 100 ms. For example, with 25400 ms left the text shows 25400 / 1000 = 25 and
        // the bar gets 25400 / (40 * 10) = 63, the whole percentage of the 40 s still remaining.
        mCountDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or leaving screen stops this timer at the first tick after the flag
                    // was set, and timeRemaining keeps the last value from before the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // onFinish can still be reached if a flag was set after the last tick, so it
                // checks both flags again before any sound or navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = Pause_4.this.ejercicioName;
                    // Announces the upcoming exercise's name as its screen is opened.
                    ttsManager.initQueue(nombreEjercicio);
                }
                progressBar.setProgress(0);

                // Activity ejercicio
                Intent intent = new Intent(Pause_4.this,
                        MainActivity4.class);
                startActivity(intent);
                // Passing zero for both animations switches to the exercise screen with no
                // transition.
                overridePendingTransition(0, 0);

                //Si vuelves no estás en el mismo ejercicio
                finishAffinity();
            }
        };
        mCountDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Setting isPaused stops the
                // countdown behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the rest. An ACTION_SEND chooser offers the app's store page
                // address as plain text.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer has normally already stopped itself on a tick after the pause.
                // Cancelling it again covers the case where no tick ran after the flag was set.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so the countdown carries on where it
                // stopped. For example, a pause at 18300 ms resumes with 18 shown and a bar of
                // 18300 / 400 = 45.
                CountDownTimer countDownTimer = new CountDownTimer(Pause_4.this.timeRemaining, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = Pause_4.this.ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);

                        // Activity ejercicio
                        Intent intent = new Intent(Pause_4.this,
                                MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        //Si vuelves no estás en el mismo ejercicio
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                // Storing the new timer means onDestroy and the next continue cancel the timer
                // that is actually running.
                mCountDownTimer = countDownTimer;
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer stops at its next tick, and the spoken
                // "sn_pause" text is queued if voice is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the running timer on its next tick, so its onFinish cannot
                // launch MainActivity4 after this screen has already moved away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left button announces and opens the previous exercise (ejercicio0Name,
                    // MainActivity3); the right button goes on to the next one.
                    String izquierda = Pause_4.this.ejercicio0Name;
                    ttsManager.initQueue(izquierda);
                }

                // Activity ejercicio
                Intent intent = new Intent(Pause_4.this,
                        MainActivity3.class);
                // Left and right close only this screen with finish(). When the countdown ends,
                // finishAffinity is called instead, which also closes the activities below this
                // one in the task that share its affinity.
                startActivity(intent);

                overridePendingTransition(0, 0);

                // Si vuelves no estás en el mismo ejercicio
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Right announces the same name and opens the same MainActivity4 that the
                    // countdown end does, so it skips the rest of the pause.
                    String derecha = Pause_4.this.ejercicioName;
                    ttsManager.initQueue(derecha);
                }

                // Activity ejercicio
                Intent intent = new Intent(Pause_4.this,
                        MainActivity4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                // Si vuelves no estás en el mismo ejercicio
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown is not
        // restarted here; only continue does that.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of calling super, so the back key never leaves this
        // screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers do not keep the object. Only
     * its exit button leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog. Like its close and
            // continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Referencias de los controles ImageView y Button
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Funcionalidad del ImageView separado del Button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Funcionalidad del ButtonSalir separado del Button
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so no timer callback can still play
                    // sounds or open MainActivity4. Clase3Activity is then opened in place of this
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase3Activity.class);
                    startActivity(intent);
                }
            });

            // Funcionalidad del Button solito
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the countdown resumes only through
                    // the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //AD-BANNER FUNCTIONS
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device. It is loaded into the bottom banner
        // straight away.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so the listener does not change the banner's behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity. The null checks cover a
            // banner that was never found in the layout.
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

    //When this activity is about to be destroyed, ad Manager Views should be destroyed also
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer stops it from updating views or opening MainActivity4 after
        // the activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
