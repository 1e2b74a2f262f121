/*
 * Shows the plan of one workout and starts it after a short countdown. onCreate fills ten exercise
 * rows with names, asset GIFs and a fixed "40" label, links each row to DetailActivityClases, and
 * hides rows 11 to 15. The continue button calls start(), which runs a 10-second countdown. At
 * zero it whistles, speaks the first exercise name, opens MainActivity1, and finishes this
 * activity and those below it with finishAffinity. The buttons, onPause, onResume and the timer
 * share isPaused, isCanceled, resumeOnReturn and timeRemaining. Leaving mid-countdown pauses it,
 * and coming back resumes it from the saved time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel2Entreno9 extends AppCompatActivity {

    /**
     * progressBar and textView show the countdown. textView2 holds the start prompt until the
     * first unpaused tick blanks it.
     */
    private ProgressBar progressBar;
    private TextView textView, textView2;
    /**
     * Starts at 10000 ms and is overwritten on every unpaused tick, so it holds the time to resume
     * from. No code here sets it back to 10000 once the countdown has run.
     */
    private long timeRemaining = 10000; // 10 segundos
    /**
     * isPaused is set by pause, share and onPause. isCanceled is set by close, back and the detail
     * rows. The timer treats both the same way: it stops at its next tick.
     */
    private boolean isPaused = false, isCanceled = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate. start(), the pause button and onFinish all speak through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Marked as a test device in the ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";

    public Clase6Nivel2Entreno9() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        // Title, description and exercise names are fixed resources. Row 1's name, z11, is also
        // the message onFinish speaks.
        textViewTitulo.setText(R.string.dia11);

        TextView descripcion = findViewById(R.id.desc);
        descripcion.setText(R.string.Desc_planes_11);

        TextView TvEjercicio01 = findViewById(R.id.text01);
        TvEjercicio01.setText(R.string.z11);

        TextView TvEjercicio02 = findViewById(R.id.text02);
        TvEjercicio02.setText(R.string.z15);

        TextView TvEjercicio03 = findViewById(R.id.text03);
        TvEjercicio03.setText(R.string.z78);

        TextView TvEjercicio04 = findViewById(R.id.text04);
        TvEjercicio04.setText(R.string.z01);

        TextView TvEjercicio05 = findViewById(R.id.text05);
        TvEjercicio05.setText(R.string.z38);

        TextView TvEjercicio06 = findViewById(R.id.text06);
        TvEjercicio06.setText(R.string.z73);

        TextView TvEjercicio07 = findViewById(R.id.text07);
        TvEjercicio07.setText(R.string.z102);

        TextView TvEjercicio08 = findViewById(R.id.text08);
        TvEjercicio08.setText(R.string.z37);

        TextView TvEjercicio09 = findViewById(R.id.text09);
        TvEjercicio09.setText(R.string.z32);

        TextView TvEjercicio10 = findViewById(R.id.text10);
        TvEjercicio10.setText(R.string.z64);

        // Each GIF is read fully from assets into a byte array. An IOException is ignored, so one
        // missing file does not stop the remaining rows from loading.
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        InputStream inputStream01;
        try {
            inputStream01 = getAssets().open("z11.gif");
            gifImageView01.setBytes(IOUtils.toByteArray(inputStream01));
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        InputStream inputStream02;
        try {
            inputStream02 = getAssets().open("z15.gif");
            gifImageView02.setBytes(IOUtils.toByteArray(inputStream02));
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gifImageView03 = findViewById(R.id.gif03);
        InputStream inputStream03;
        try {
            inputStream03 = getAssets().open("z78.gif");
            gifImageView03.setBytes(IOUtils.toByteArray(inputStream03));
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        InputStream inputStream04;
        try {
            inputStream04 = getAssets().open("z01.gif");
            gifImageView04.setBytes(IOUtils.toByteArray(inputStream04));
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView05 = findViewById(R.id.gif05);
        InputStream inputStream05;
        try {
            inputStream05 = getAssets().open("z38.gif");
            gifImageView05.setBytes(IOUtils.toByteArray(inputStream05));
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView06 = findViewById(R.id.gif06);
        InputStream inputStream06;
        try {
            inputStream06 = getAssets().open("z73.gif");
            gifImageView06.setBytes(IOUtils.toByteArray(inputStream06));
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView07 = findViewById(R.id.gif07);
        InputStream inputStream07;
        try {
            inputStream07 = getAssets().open("z102.gif");
            gifImageView07.setBytes(IOUtils.toByteArray(inputStream07));
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        InputStream inputStream08;
        try {
            inputStream08 = getAssets().open("z37.gif");
            gifImageView08.setBytes(IOUtils.toByteArray(inputStream08));
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView09 = findViewById(R.id.gif09);
        InputStream inputStream09;
        try {
            inputStream09 = getAssets().open("z32.gif");
            gifImageView09.setBytes(IOUtils.toByteArray(inputStream09));
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView10 = findViewById(R.id.gif10);
        InputStream inputStream10;
        try {
            inputStream10 = getAssets().open("z64.gif");
            gifImageView10.setBytes(IOUtils.toByteArray(inputStream10));
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the same fixed label "40". It is display text only, and this screen's
        // countdown does not use it.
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

        // Fifteen row layouts are looked up. Rows 1 to 10 get detail listeners, and rows 11 to 15
        // are hidden further down.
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

        // Names and descriptions are resolved once here, and the row listeners capture them. Each
        // pair uses the same string resource as the matching row text.
        final String titu01 =getString(R.string.z11);
        final String des01 =getString(R.string.Desc_z11);
        final String titu02 =getString(R.string.z15);
        final String des02 =getString(R.string.Desc_z15);
        final String titu03 =getString(R.string.z78);
        final String des03 =getString(R.string.Desc_z78);
        final String titu04 =getString(R.string.z01);
        final String des04 =getString(R.string.Desc_z01);
        final String titu05 =getString(R.string.z38);
        final String des05 =getString(R.string.Desc_z38);
        final String titu06 =getString(R.string.z73);
        final String des06 =getString(R.string.Desc_z73);
        final String titu07 =getString(R.string.z102);
        final String des07 =getString(R.string.Desc_z102);
        final String titu08 =getString(R.string.z37);
        final String des08 =getString(R.string.Desc_z37);
        final String titu09 =getString(R.string.z32);
        final String des09 =getString(R.string.Desc_z32);
        final String titu10 =getString(R.string.z64);
        final String des10 =getString(R.string.Desc_z64);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that a running countdown stops at its next tick. Without
                // this, onResume would restart it. After coming back, the user has to press
                // continue, and the countdown picks up from the saved time.
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif","z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        // Rows 2 to 10 repeat row 1's handler with their own title, description, GIF file and
        // video value. Each GIF name passed must match the one loaded into that row.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif","z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif","z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif","z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif","z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif","z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif","z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif","z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif","z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif","z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent);
            }
        });

        // Only ten exercises are used. Rows 11 to 15 are set to GONE, so they take no space and
        // leave no gap.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Flipped by 180 degrees. Progress is millis / 100, so it runs from 100 down to 0 over the
        // 10 seconds.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // Shows the start prompt until start()'s first unpaused tick replaces it with an empty
        // string.
        textView2.setText(R.string.start);

        // Created before any click can call start(), which speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        ImageView imageView2 = findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is cancelled before this screen closes.
                isCanceled = true;
                finish();
                // A new Clase6ActivityNivel_2 is started after finish, and onBackPressed takes the
                // same path.
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share sets only isPaused, so the countdown stops at its next tick. When onPause
                // runs for the chooser, the flag is already set, so resumeOnReturn stays false and
                // the user must press continue after returning.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The local reference is
                // not used afterwards.
                DialogMenu dialogMenu = new DialogMenu(Clase6Nivel2Entreno9.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings sets no flag, so a running countdown is handled by onPause. It stops it
                // and marks it for resume, and onResume restarts it when this screen returns.
                Intent intent = new Intent(Clase6Nivel2Entreno9.this.getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Assigned before continue or pause can be tapped. start() and onFinish read voz and pito
        // from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContin = findViewById(R.id.continuar);
        buttonContin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue always calls start(), even while a countdown runs. start() cancels the
                // old timer, so a second tap restarts from the last saved time and speaks start2
                // again.
                start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // With isPaused set, a later onPause does not mark the countdown for automatic
                // resume. Only continue restarts it.
                isPaused = true;
            }
        });


        onNewIntent(getIntent());
    }

    /**
     * Holds only the most recent timer. start() cancels it before replacing it, and onPause and
     * onDestroy cancel it too.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining, ticking every 100 ms. Because onTick
     * saves the time left, a pause followed by another call to start() continues where it stopped
     * rather than going back to 10 seconds. Each call clears both flags, cancels any earlier timer
     * and builds a new one.
     */
    private void start() {
        // Clearing both flags first lets the new timer's ticks run. Any earlier pause, cancel or
        // detail-row visit is undone by this call.
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        // Example: if 6340 ms was stored when paused, start() builds a 6340 ms timer. It shows 6
        // and progress 63 while 6300 to 6399 ms remain.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button never stops the timer directly. Its flag is checked here, so the
                // timer keeps running until its next tick, up to 100 ms later, and then cancels
                // itself. That tick's value is not stored, so timeRemaining keeps the last value
                // from before the pause.
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el temporizador si se ha pausado o cancelado
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar los segundos restantes en el TextView
                    textView2.setText("");
                    // Integer division drops the remainder: 10000 gives 100, 4999 gives 49, and
                    // anything under 100 ms gives 0.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress); // Actualizar el progreso del ProgressBar
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                // A flag set after the last tick still blocks the transition, so a pause near zero
                // keeps the user on this screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same z11 name shown in row 1.
                    String mensaje = getResources().getString(R.string.z11);
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0); // Establecer el progreso en 0 cuando finalice el temporizador
                // MainActivity1 opens without animation. finishAffinity then finishes this
                // activity and the ones below it in the task with the same affinity, so back from
                // there does not return here.
                Intent intent = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // start2 is spoken on every call, including the automatic restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.start2);
            ttsManager.initQueue(mensaje);
        }
    }


    @Override
    public void onBackPressed() {
        // Back cancels the countdown and opens Clase6ActivityNivel_2, the same as the close
        // button.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));

    }

    private void setUpBottomBanner() {
        // Every request carries the test-device flag. The listener's callbacks are empty, so ad
        // events do not affect this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Shows the menu dialog from its constructor. Close dismisses it, and the other two buttons
     * open store pages with ACTION_VIEW without dismissing the dialog.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the cuadro_dialogo_menu layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // Find UI elements
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            // Set listeners
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is cleared before start(), so the restart happens once for each onPause
        // that stopped a running countdown.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a running countdown is stopped here. One already paused or cancelled keeps its
        // flags and is not resumed automatically, and before the first start() countDownTimer is
        // null, so nothing happens. Example: settings opened at 7 s left, onPause cancels and
        // marks resume, and onResume calls start() from the last stored time, just above 7000 ms.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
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
        // Cancelling here stops ticks and onFinish from touching views or opening MainActivity1
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
