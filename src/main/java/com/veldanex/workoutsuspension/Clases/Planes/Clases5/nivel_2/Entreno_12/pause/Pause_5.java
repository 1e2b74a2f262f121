/*
 * Runs a 40-second countdown before an exercise, showing its title, animated GIF and a draining
 * progress bar, then opens MainActivity5. A CountDownTimer updates the seconds text and the bar
 * every 100 ms. The shared flags isPaused and isCanceled make a running timer cancel itself on its
 * next tick and block its finish. timeRemaining keeps the last ticked value so Continue can start
 * a fresh timer for what is left. Info, share, pause, close and back all set isPaused, so the
 * countdown resumes only through Continue, while the left and right buttons jump straight to the
 * neighbouring workout screens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the pause countdown; its fields are shared by the click listeners, the timer
 * callbacks and the exit dialog, so changing one flag changes what all of them do.
 */
public class Pause_5 extends AppCompatActivity {
    /**
     * Countdown length in seconds; besides sizing the first timer, it sets the divisor that turns
     * remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by every button or dialog that interrupts the countdown; a timer that sees it on its
     * next tick cancels itself, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves via left, right or the exit dialog; like isPaused it stops ticks,
     * but it also blocks onFinish so no second navigation follows. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a live tick, in ms; Continue starts its new timer from
     * this value, so time spent paused is not counted. It stays 0 until the first tick stores a
     * value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    //variables del ejercicio
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pantalla = 1;
        //deshabilitamos el giro de pantalla
        setRequestedOrientation(pantalla);
        setContentView(R.layout.activity_clase_ejercicio);

                //info boton
                ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
                // Stops the GIF and flags the pause before opening the info dialog, so the
                // countdown halts on its next tick and waits for Continue.
                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases5Nivel2Entreno12(Pause_5.this);
                    }
                });

        //seteamos valores variables del ejercicio
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name of the GIF loaded below, plus the video identifier forwarded unchanged
        // to the detail screen as an intent extra.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //título ejercicio
        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; on
        // IOException the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //si falla la carga, el gif no se muestra
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        //Imagen repeticiones
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        //cuadro info ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner reads mBottomBanner, so the view must be looked up first.
        setUpBottomBanner();

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Init shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Init duration
        duration = Integer.parseInt("40");

        // The rotation turns the bar around, so a progress value falling from 100 to 0 drains from
        // the opposite side.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is initialised before the timer starts because onFinish and the buttons
        // queue speech through this same instance.
        ttsManager.init(this);

        // Countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Shows whole seconds, truncated, so 39 999 ms shows 39. The bar value is the time
            // left divided by duration*10: with duration 40 the divisor is 400, so 40 000 ms gives
            // 100 and 20 000 ms gives 50. If either flag is set, the timer cancels itself instead,
            // leaving timeRemaining at the last live tick.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int n = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(n);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The early return keeps a timer that ends after the user acted from opening a second
            // screen. Otherwise the whistle and spoken name follow the "pito" and "voz"
            // preferences, both true when unset. finishAffinity then closes this activity and
            // those below it in the task with the same affinity.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Play whistle sound when finished and start the main activity
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //botton cerrar
        ImageView buttonCancel = (ImageView) findViewById(R.id.buttonClose);
        // Dismissing the dialog leaves isPaused set, so the countdown stays stopped until Continue
        // is pressed.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the close dialog and pause
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before handing plain text to the system share chooser, so the countdown does not
        // run out while another app is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause and share the app link
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue button
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        // Acts only after a pause. It clears both flags, speaks the resume phrase when "voz" is
        // on, cancels any previous timer and starts a new one from timeRemaining. For example, a
        // pause at 23 400 ms resumes with 23 400 ms and the bar continues from 58.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // TTS weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // duration still sets the divisor, so the bar stays on the 0–100 scale even
                    // though this timer starts from less than the full time.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int n = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(n);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // TTS ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause button
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and optionally speaks; the running timer notices the flag on its next
        // tick and cancels itself.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // TTS pause
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Left button
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Setting both flags before navigating stops the running timer and makes its onFinish
        // return, so only this navigation happens. Announces the previous exercise and opens
        // MainActivity4; finish() closes only this activity, unlike the timer's finishAffinity.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // TTS prev ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right button
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown with the same flag handling as the left button, but
        // announces ejercicioName and opens MainActivity5 at once.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // TTS next ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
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
        // Restarts the GIF whenever the screen becomes visible; the timer is not touched, so a
        // paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never leaves the screen directly; it shows the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Banner estático situado en la parte inferior de la pantalla.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Registers DEVICE_ID as a test device in the request and loads it into the bottom banner;
     * both listener callbacks are empty, so load and close events trigger nothing.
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
        // The banner's resume, pause and destroy calls follow the activity lifecycle; the null
        // checks guard against a missing view.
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
        // Destroy the AdView.
        super.onDestroy();
        // Cancelling here stops timer callbacks from touching views or starting MainActivity5
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit confirmation from its constructor, so creating an instance is all
     * callers do. Being an inner class lets its buttons set isCanceled and call finish() on the
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog dialog = new Dialog(context);

            //quitamos el título por defecto y habilitamos la salida cancelando fuera del cuadro de diálogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap then dismisses it; like the close icon and the continue
            // button, this only dismisses and leaves the countdown paused.
            dialog.setCancelable(true);

            //hacemos el fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //llamamos al layout correspondiente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //establecemos los valores del layout
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //acciones del layout
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so a late timer callback does nothing; then the
                    // pause screen closes and Clase5Nivel2Entreno12 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //mostramos el cuadro de diálogo
            dialog.show();
        }
    }
}
