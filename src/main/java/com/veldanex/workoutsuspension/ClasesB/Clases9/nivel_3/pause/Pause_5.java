/*
 * Shows a 20-second rest countdown between two exercise screens of a routine. onCreate sets up the
 * shared exercise layout, starts a timer that updates a seconds label and a progress bar, and
 * attaches pause, resume, skip and exit handlers. Every handler and both timer callbacks share the
 * isPaused and isCanceled flags; if either is set, the next tick cancels its timer and onFinish
 * returns without acting. Continuing starts a new timer from timeRemaining, which the last
 * unpaused tick saved. The rest leads to MainActivity5 on timeout or right, or back to
 * MainActivity4 on left, with a whistle and speech as the "pito" and "voz" preferences allow.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Read at each use, so changes to "pito" and "voz" apply at once; both count as true when
     * missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Spoken when left is tapped, while ejercicioName is spoken by right and by a finishing timer;
     * all three text fields here come from the trx_01 string.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Rest length in seconds; it is also the base of the progress divisor, so a change rescales
     * the bar together with the timer.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every screen button except continuar, and by back; only continuar clears it. While
     * true, the next tick cancels the active timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Left, right and the dialog's Salir set it, so a late timer callback neither changes views
     * nor opens another activity; continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds remaining at the last unpaused tick; it is 0 until such a tick happens, and
     * continuar starts the new timer from it.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait lock: a rotation would recreate the activity, and the new onCreate would start
        // the countdown over from 20 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and the countdown before constructing DialogInfoClases9Nivel3 for this
        // activity; the instance is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9Nivel3 dialogInfoClases9Nivel3 = new DialogInfoClases9Nivel3(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // Asset file name read just below; ejercicioVideo only goes to the detail screen as an
        // extra.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Establecer el valor del TextView con el nombre del ejercicio
        TextView ejercicioTextView = (TextView) findViewById(R.id.titulo);
        ejercicioTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory for GifImageView; an IOException is ignored and
        // leaves the view without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's outline and fills it with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies for capture by the anonymous listener, fixed at their onCreate values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives "titulo", "desc", "gif" and "video". The countdown
                // remains stopped on return, since isPaused is still set.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // The seven icons ejer9 to ejer15 of the shared layout are hidden here.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Found before setUpBottomBanner, which loads an ad into this view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        String pausaTexto = getString(R.string.preparate);
        textPausa.setText(pausaTexto);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A literal is parsed, so duration is always 20.
        duration = Integer.parseInt("20");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it empties from the opposite end as the
        // value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised with this activity; every spoken cue on this screen goes through it.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 20 × 1000 = 20000 ms, with ticks every 100 ms per the second argument.
        long totalMillis = duration * 1000;
        // Started immediately; the reference is kept so continuar and onDestroy can cancel this
        // timer.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds left: 7400 ms gives "7", and anything under 1000 gives
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 20 × 10 = 200 is the divisor: 20000 ms gives 100, 5000 gives 25 and under
                    // 200 gives 0, so the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Reverse progress calculation
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardo el tiempo restante del primer contador
                } else {
                    // Ends this timer on the first tick after a pause or cancel; timeRemaining
                    // still holds the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a pause that came after the final tick from still moving on to the next
                // exercise.
                if (isPaused || isCanceled) return;
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // finishAffinity removes this activity and those below it with the same affinity,
                // so back from MainActivity5 does not lead here.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Eliminar la animación de transición al abrir la nueva Activity
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and stops the countdown; only the dialog's Salir actually
        // leaves.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pausing first keeps the rest from ending while the share chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Announces the sn_weiter string when "voz" is enabled.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String resumen = getResources().getString(R.string.sn_weiter);
                    String text = resumen;
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the replacement timer starts, or its first tick
                // would see isPaused and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // se restablece el segundo contador desde el tiempo restante del primer contador
                long remainingTime2 = timeRemaining;
                // Cancels the old timer explicitly instead of relying on its own tick having
                // already done so.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Reverse progress calculation
                            progressBar.setProgress(progress);
                            // Updated on every running tick, so the user can pause and continue
                            // repeatedly.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Same destination and stack clearing as the first timer's finish.
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Eliminar la animación de transición al abrir la nueva Activity
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Sets the flag, and the timer stops at its next tick, within about 100 ms. Speaks
        // sn_pause if "voz" is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pause = getResources().getString(R.string.sn_pause);
                    String text = pause;
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set so the running timer stops on its next tick and a pending onFinish
        // cannot also open MainActivity5.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador
                // Anunciar el ejercicio por voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Iniciar la nueva Activity para el ejercicio
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Eliminar la animación de transición al abrir la nueva Activity
                // Only this activity is closed here, unlike the finishAffinity on the timer path.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the remaining rest and goes straight to MainActivity5, the timer's target,
        // announcing ejercicioName.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador
                // Anunciar el ejercicio por voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Iniciar la nueva Activity para el ejercicio
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Eliminar la animación de transición al abrir la nueva Activity
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible; on first launch it was already started in
        // onCreate.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Custom method to load bottom banner ad
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID as a test device and loads it; neither listener callback
        // does anything.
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
        // The AdView's resume, pause and destroy follow this activity's lifecycle.
        super.onResume();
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
        // Cancelling the timer prevents later ticks or onFinish from touching views or launching
        // activities once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its buttons can set isCanceled and call finish and
     * startActivity on the activity. Its constructor builds the dialog and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so an outside tap or back just dismisses it, the same as Cerrar and
            // Continuar.
            dialog.setCancelable(true);
            // The transparent background lets the custom layout's own edges show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true; the countdown resumes only through the screen's
            // continuar button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finish makes any queued timer callback a no-op;
                    // then Clase9ActivityNivel_3 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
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
}
