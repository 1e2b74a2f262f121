/*
 * Runs the 50-second get-ready countdown before the next exercise of a class routine. The screen
 * shows that exercise's title and looping GIF, and the timer fills a progress bar and a seconds
 * label. When the countdown ends it plays a whistle, speaks the exercise name and opens
 * MainActivity7, depending on the "pito" and "voz" preferences. The isPaused and isCanceled flags
 * are shared by every timer callback and button. Pausing lets the running timer stop itself.
 * Continue then builds a fresh timer from timeRemaining. The previous, next and exit actions set
 * isCanceled so the old timer can never navigate afterwards.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases22.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress value in each onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * A paused countdown can be resumed with the continue button. isCanceled marks that this
     * screen is being left, and no timer callback should act afterwards.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when the left button returns to the previous exercise.
        // ejercicioName is the title, and it is spoken when the countdown ends or the right button
        // skips ahead.
        ejercicio0Name = getResources().getString(R.string.z66);
        ejercicioName = getResources().getString(R.string.z67);
        ejercicioDesc = getResources().getString(R.string.Desc_z67);
        ejercicioGif = "z67.gif";
        ejercicioVideo = "mW9Pqq1JOgg";

        // These locals are captured by the info listener below, which copies them into the detail
        // Intent.
        final String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        TextView titulo_ejer = (TextView)findViewById(R.id.titulo);
        titulo_ejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be opened, the IOException is swallowed and the screen shows no
            // animation, but setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ej5 = findViewById(R.id.ejer7);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_22);

        // Opening the detail screen pauses the countdown first. It stays paused after returning
        // here until continue is pressed.
        LinearLayout item = findViewById(R.id.info);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent gotodetail_intent = new Intent(Pause_7.this, DetailActivityClases.class);
                gotodetail_intent.putExtra("titulo", titulo);
                gotodetail_intent.putExtra("desc", desc);
                gotodetail_intent.putExtra("gif", gif);
                gotodetail_intent.putExtra("video", video);
                Pause_7.this.startActivity(gotodetail_intent);
            }
        });

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(Pause_7.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 50, so timeItem below is 50 * 1000 = 50000 ms.
        String duration_in = "50";
        duration = Integer.parseInt(duration_in);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeItem = duration * 1000;

        countDownTimer = new CountDownTimer(timeItem, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer only updates the display while running. Once either flag is set, the
                // next tick, at most about 100 ms later, calls cancel() instead.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time to a 100-to-0 scale. For
                    // example, 50000 / 500 = 100 at the start, 25000 / 500 = 50 halfway, and 0 at
                    // the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a paused or cancelled countdown that still reaches its end from
                // whistling, speaking or opening the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so sound and voice are on until the user turns
                // them off.
                boolean pitido = sharedPref.getBoolean("pito", true);
                if (pitido) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                // finishAffinity closes every activity below this one in the same task, so going
                // back from MainActivity7 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The previous timer is cancelled before its reference is replaced, so no dropped
                // instance is left counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining. If pause was pressed before any tick
                // stored a value, this is still 0 and the countdown ends at once. Its callbacks
                // repeat the first timer's logic exactly.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(myIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF. The running timer then cancels itself on its
        // next tick, which keeps timeRemaining at the last shown value.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and cannot open MainActivity7
                // after this screen has moved back to MainActivity6. Unlike the timer's end, this
                // uses finish(), which closes only this activity.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent myIntent = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView derecha = (ImageView)findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown. The flags stop the timer, and the next exercise
                // is opened directly with the same speech the countdown would give.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent myIntent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the activity becomes visible. onStop stops it when the activity
     * is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It pauses the countdown and asks through
     * DialogCerrarRutina instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor, so creating an instance is the
     * whole call. Being an inner class, it reaches the activity's isCanceled, finish() and
     * startActivity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog just like the close icon. The
            // countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses the dialog. The user must press the screen's continue button
            // to resume the countdown.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first makes the timer stop on its next tick, so it cannot move on
                    // to MainActivity7 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
                }
            });

            // The dialog's continue button also only dismisses the dialog, and does not restart
            // the timer.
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
     * Builds the banner request with DEVICE_ID registered as a test device and starts loading it.
     * The listener overrides onAdClosed and onAdLoaded with empty bodies, so ad events change
     * nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner's resume, pause and destroy are forwarded from the matching activity lifecycle
     * calls. The null checks cover a banner that was never assigned.
     */
    @Override
    public void onResume() {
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

    /**
     * Cancelling here stops a still-running countdown from opening MainActivity7 after the
     * activity has been destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
