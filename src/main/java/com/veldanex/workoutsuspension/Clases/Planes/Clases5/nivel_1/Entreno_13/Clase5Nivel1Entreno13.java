/*
 * Shows a workout's overview: a title, a description and ten exercise rows, each with a name, a
 * looping GIF from assets and a fixed "40" label. Rows eleven to fifteen are hidden. Tapping a row
 * opens the detail screen for that exercise and stops the pre-start countdown. The continue button
 * calls start(), which counts 10 seconds down on a text view and progress bar. If it reaches zero
 * with no pause or cancel flag, it can play a whistle and speak the first exercise's name, then
 * opens MainActivity1 and finishes this task's matching activities. onPause and onResume stop and
 * restart a running countdown through resumeOnReturn.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel1Entreno13 extends AppCompatActivity {

    /**
     * Countdown display. The progress bar and textView show the remaining time, and textView2
     * holds the start prompt until the first tick clears it.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Shared with every tick and with onFinish. isPaused is set by the pause and share buttons and
     * by onPause; isCanceled by the row taps, close and back. start() is the only place that
     * clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Starts at 10000 ms, so the first start() counts down ten seconds. After that it holds the
     * milliseconds left at the last unpaused tick, so a later start() resumes from there rather
     * than from ten.
     */
    private long timeRemaining = 10000;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // Para pruebas

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout offers fifteen exercise rows. This workout fills ten of them and hides the
        // rest further down.
        setContentView(R.layout.activity_clase);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia18);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_11);

        // The row names use the same string resources as titu01 to titu10 below, so each row's
        // label and its detail title match.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z23);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z59);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z28);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z89);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z55);

        // Each GIF has its own try block, so one missing asset leaves only that row blank. The
        // other rows still load and animate.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] imagen01 = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gif01.setBytes(imagen01);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] imagen02 = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gif02.setBytes(imagen02);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] imagen03 = IOUtils.toByteArray(getAssets().open("z23.gif"));
            gif03.setBytes(imagen03);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] imagen04 = IOUtils.toByteArray(getAssets().open("z59.gif"));
            gif04.setBytes(imagen04);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] imagen05 = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gif05.setBytes(imagen05);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] imagen06 = IOUtils.toByteArray(getAssets().open("z28.gif"));
            gif06.setBytes(imagen06);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] imagen07 = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gif07.setBytes(imagen07);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] imagen08 = IOUtils.toByteArray(getAssets().open("z37.gif"));
            gif08.setBytes(imagen08);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] imagen09 = IOUtils.toByteArray(getAssets().open("z89.gif"));
            gif09.setBytes(imagen09);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            byte[] imagen10 = IOUtils.toByteArray(getAssets().open("z55.gif"));
            gif10.setBytes(imagen10);
            gif10.startAnimation();
        } catch (IOException e) {
        }

        // Display-only labels. These per-exercise times do not drive any timer on this screen,
        // whose only countdown is the 10-second one in start().
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("40");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Read once here and made final so the row listeners can capture them. Each pair matches
        // the name shown in the row with the same number.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z23);
        final String des03 = getString(R.string.Desc_z23);
        final String titu04 = getString(R.string.z59);
        final String des04 = getString(R.string.Desc_z59);
        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z28);
        final String des06 = getString(R.string.Desc_z28);
        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);
        final String titu09 = getString(R.string.z89);
        final String des09 = getString(R.string.Desc_z89);
        final String titu10 = getString(R.string.z55);
        final String des10 = getString(R.string.Desc_z55);

        // A row tap sets both flags before opening the detail screen. The running countdown then
        // stops on its next tick, and onFinish cannot open MainActivity1 while the details are
        // shown. Since isPaused is already true when onPause runs, resumeOnReturn stays false and
        // the countdown waits for continue after returning.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu01);
                intent_datos.putExtra("desc", des01);
                // The gif extra names the same asset that row one loaded above. The video value is
                // passed to the detail screen unchanged.
                intent_datos.putExtra("gif", "z11.gif");
                intent_datos.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent_datos);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu02);
                intent_datos.putExtra("desc", des02);
                intent_datos.putExtra("gif", "z15.gif");
                intent_datos.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent_datos);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu03);
                intent_datos.putExtra("desc", des03);
                intent_datos.putExtra("gif", "z23.gif");
                intent_datos.putExtra("video", "hovRGLJPQtU");
                startActivity(intent_datos);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu04);
                intent_datos.putExtra("desc", des04);
                intent_datos.putExtra("gif", "z59.gif");
                intent_datos.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent_datos);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu05);
                intent_datos.putExtra("desc", des05);
                intent_datos.putExtra("gif", "z38.gif");
                intent_datos.putExtra("video", "8XToAM3I8YE");
                startActivity(intent_datos);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu06);
                intent_datos.putExtra("desc", des06);
                intent_datos.putExtra("gif", "z28.gif");
                intent_datos.putExtra("video", "RpBphrBnkzM");
                startActivity(intent_datos);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu07);
                intent_datos.putExtra("desc", des07);
                intent_datos.putExtra("gif", "z102.gif");
                intent_datos.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent_datos);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu08);
                intent_datos.putExtra("desc", des08);
                intent_datos.putExtra("gif", "z37.gif");
                intent_datos.putExtra("video", "rOmAC7jScvU");
                startActivity(intent_datos);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu09);
                intent_datos.putExtra("desc", des09);
                intent_datos.putExtra("gif", "z89.gif");
                intent_datos.putExtra("video", "io7QFa_4zgk");
                startActivity(intent_datos);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent_datos = new Intent(Clase5Nivel1Entreno13.this, DetailActivityClases.class);
                intent_datos.putExtra("titulo", titu10);
                intent_datos.putExtra("desc", des10);
                intent_datos.putExtra("gif", "z55.gif");
                intent_datos.putExtra("video", "yadSyxuu0DA");
                startActivity(intent_datos);
            }
        });

        // The five unused rows are set to GONE, so they take no space in the list.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //**** Comienzo Verificar Publicidad

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // The progress bar is drawn rotated 180 degrees. Its fill therefore shrinks from the
        // opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first tick of a countdown replaces it with an empty
        // string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is set before finishing, so a countdown still running cannot reach
                // onFinish and open MainActivity1 after the level screen has opened.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Share sets only isPaused. When the chooser covers the screen, onPause sees the
                // flag and does not set resumeOnReturn, so the countdown stays stopped after
                // returning.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensionworkout");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonmenu = findViewById(R.id.buttonMenu);
        buttonmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself.
                DialogMenu cuadroDialogo = new DialogMenu(Clase5Nivel1Entreno13.this);
            }
        });

        ImageView buttoneditar = findViewById(R.id.buttonEditar);
        buttoneditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening settings leaves the flags alone. If a countdown is running, onPause
                // stops it and onResume restarts it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned in onCreate before any click or timer callback can read it. The pause button,
        // start() and onFinish all look up the "voz" and "pito" keys here.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same call serves both the first start and a resume, because timeRemaining
                // still holds the time left when the countdown last stopped.
                start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is queued before the flag is set. The countdown then cancels
                // itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = Clase5Nivel1Entreno13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        // Passes the launch intent to onNewIntent. This class does not override it, so it goes to
        // the inherited handling.
        onNewIntent(getIntent());
    }

    /**
     * Null until start() runs for the first time. onPause and onDestroy check for that before
     * cancelling it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Begins or resumes the 10-second countdown shown on textView and progressBar. Both flags are
     * cleared first, because a timer cancels itself on any tick where either flag is true. A timer
     * still running is cancelled first, so only one counts down.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long initSegundos = timeRemaining;

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(initSegundos, 100) {
            @SuppressLint("SetTextI18n") // Para ignorar advertencia
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags work by cancelling this timer on its next tick, at most
                // 100 ms later. The remaining time is not saved on that tick, so timeRemaining
                // keeps the value from the tick before, and start() resumes from there.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Mientras que se ejecuta el tiempo, ir haciendo esto:
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The first unpaused tick clears the start prompt, so only the seconds remain
                    // visible while counting.
                    textView2.setText("");
                    // Progress in hundredths of the ten seconds: 10000 ms gives 100, 4500 ms gives
                    // 45 and 99 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was flagged but reaches its end before another tick still gets
                // here. This check keeps it from playing sounds or moving on.
                if (isPaused || isCanceled) return;
                // Cuando se termina la cuenta atras, hacer esto:

                if (sharedPref.getBoolean("pito", true)) {
                    // Pito cuando finaliza el tiempo
                    SoundPool.playWhistle(Clase5Nivel1Entreno13.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Aviso de voz cuando finaliza el tiempo
                    String mensaje = Clase5Nivel1Entreno13.this.getResources().getString(R.string.z11);
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase5Nivel1Entreno13.this, MainActivity1.class);
                Clase5Nivel1Entreno13.this.startActivity(intent);
                Clase5Nivel1Entreno13.this.overridePendingTransition(0, 0);
                // Called after the new activity has been started. Finishing the affinity first
                // would leave nothing to start it from.
                Clase5Nivel1Entreno13.this.finishAffinity();
            }
        }.start();

        // The start cue is spoken on every call, including the automatic restart from onResume,
        // right after the timer has been started.
        if (sharedPref.getBoolean("voz", true)) {
            // Aviso de voz cuando empieza el tiempo
            String mensaje = getResources().getString(R.string.start2);
            ttsManager.initQueue(mensaje);
        }
    }

    public class DialogMenu {

        /**
         * A menu dialog built and shown entirely in the constructor. The caller needs no further
         * step.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, just as the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView closeMenu = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonAbout = (Button) dialog.findViewById(R.id.buttonOtherApps);

            closeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Both buttons open a store page through an ACTION_VIEW intent. The menu
                    // dialog stays open behind the new screen.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.suspensionworkoutpro"));
                    startActivity(i);
                }
            });
            buttonAbout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(i);
                }
            });

            dialog.show();
        }
    }

    // Si le damos para atras, el temporizador finalizara y no se molestara.
    @Override
    public void onBackPressed() {
        // Sets the flag before finishing so a running countdown cannot open MainActivity1. It then
        // opens the level screen instead of going back in the stack.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase5Nivel1Entreno13.this, Clase5ActivityNivel_1.class));
    }

    /**
     * Crea la publicidad inferior
     */
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device before the banner loads. Both listener callbacks
        // are left empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Para las IDs de teléfono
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so a later onResume without a new onPause does
        // not restart the countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that the user has not paused or cancelled is stopped and marked for
        // auto-resume. If the user paused and then left the app, isPaused is already true, so
        // nothing restarts on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Setting isPaused here makes any tick still queued for this timer cancel as well.
            // start() clears the flag again on resume.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish callback touches views or starts
        // MainActivity1 after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
