/*
 * Runs one timed exercise screen of a suspension-training routine. It shows the exercise title, a
 * GIF loaded from assets, a countdown text, a progress bar and a bottom ad banner. onCreate wires
 * every button and starts a CountDownTimer of duration seconds. Pausing or leaving only sets
 * isPaused, plus isCanceled when leaving; the next tick then cancels the timer, and timeRemaining
 * keeps the last milliseconds seen so the continue button can build a fresh timer from them. An
 * uncancelled countdown end or the right arrow moves on to Pause_3, the left arrow to Pause_2, and
 * spoken cues and the whistle follow the "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise length in seconds. onCreate sets it to 30, and it is used both for the first
     * timer's length and as the divisor that scales remaining milliseconds to a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. While it is true, the next tick cancels
     * the running timer and onFinish does nothing. The continue button acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks leaving (arrows or the dialog's exit button) rather than pausing. It is checked
     * alongside isPaused so a late tick or finish cannot open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags clear. The continue button
     * restarts from this value, so a pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Freezes the GIF, pauses and opens the class info dialog; the countdown resumes only
        // through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // ejercicioNext is the name spoken when moving on to the next screen, whether from the
        // right arrow or the countdown's end.
        ejercicioNext = getResources().getString(R.string.trx_01);

        // establecer imagen
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // establecer titulo ejercicio
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array before it reaches GifImageView. If the
            // asset can't be opened, the IOException is caught and the view is left without an
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //inicio boton info
        final String nombre = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // establecer herramienta ejercicio
        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses first so the countdown stops, then opens the detail screen with the title,
        // description, GIF asset name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // sharedPref is read later for the "voz" and "pito" flags; the duration does not come from
        // it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valorTiempo = "30";
        duration = Integer.parseInt(valorTiempo);

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        // These seven step icons are hidden on this screen.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown runs, so a second timer is never started
                // alongside a live one.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This local copy shadows the field; the new timer starts from the value saved at
                // the last tick.
                long timeRemaining = MainActivity2.this.timeRemaining;

                // The earlier timer is cancelled before its reference is replaced.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the timer at the end of onCreate, but its length
                // is the remaining time rather than the full duration.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated by integer division: 15999 ms left shows 15.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso del Progressbar
                            int progress = (int) (millisUntilFinished /
                                    (duration * 10));
                            // With duration 30 the divisor is 300, so 30000 ms left gives 100,
                            // 15000 gives 50, and anything under 300 gives 0.
                            progressBar.setProgress(progress);
                            MainActivity2.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Paused or leaving: the timer stops itself from inside its own tick,
                            // and timeRemaining keeps the value from the previous tick.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or exit that comes in just before the end must not advance to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Speaks the resume cue unless "voz" is stored as false; a key that was never
                // saved counts as on.
                if(sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. It only sets the flag, and the next
                // tick, at most one 100 ms interval later, cancels it.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so no pending tick or finish from the running timer can call
                // onCountdownFinish while this screen is replaced by Pause_2.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String toSpeak = speech + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(MainActivity2.this,
                        Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations suppresses the transition, and finish removes this
                // screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead the same way the countdown's end does, announcing ejercicioNext and
                // opening Pause_3, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String toSpeak = speech + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(MainActivity2.this,
                        Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the back button: it shows the exit dialog and pauses.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then shares a plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Setup TTS
        ttsManager = new TTSManager();
        // ttsManager is created inside onCreate, before any click can be delivered, so the
        // listeners above find it non-null.
        ttsManager.init(this);

        // Widening to long makes duration * 1000 use long arithmetic: 30 gives 30000 ms.
        long duration = this.duration;

        // Inicializar el CountDownTimer
        timer = new CountDownTimer(duration * 1000, 100 /* tick every 100 ms */) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso del Progressbar
                    int progress = (int) (millisUntilFinished /
                            (MainActivity2.this.duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity2.this.timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back never leaves directly. It shows the exit confirmation and
        // pauses the countdown.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows a titleless dialog with a transparent background;
     * the object is created only for that effect.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing through the X or continue leaves isPaused true, so the countdown
                    // stays stopped until the screen's continue button is tapped.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exit as cancelled so the stopped timer cannot move on, closes
                    // every activity with this affinity, then opens the level's class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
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

    /**
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar,
     * optionally whistles and speaks the next exercise, then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}

        if(sharedPref.getBoolean("voz",true)) {
            String speech = getResources().getString(R.string.pausa);
            String toSpeak = speech + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        Intent intent = new Intent(MainActivity2.this,
                Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's callbacks are left
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // A timer still running when the activity is destroyed is cancelled here along with the
        // banner.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
