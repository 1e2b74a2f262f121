/*
 * Shows the overview of a ten-exercise routine and a 10-second get-ready countdown that leads into
 * the first exercise screen, MainActivity1. onCreate fills ten rows with names, looping GIFs from
 * assets and a fixed "35" label, hides the five remaining rows, and links each row to
 * DetailActivityClases with its title, GIF and video id. The countdown starts only when the
 * continue button calls start(). That timer shares isPaused, isCanceled and timeRemaining with the
 * pause button, the row taps and the lifecycle methods. onPause stops a running countdown and
 * onResume restarts it from the remaining time. At zero the screen whistles, speaks the first
 * exercise name and replaces the whole task with MainActivity1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Shows the start prompt until the countdown runs; the first running tick clears it.
     */
    private TextView textView2;
    /**
     * Created in onCreate; every voice prompt goes through it, and only when the "voz" preference
     * is true, which is the default.
     */
    private TTSManager ttsManager = null;
    /**
     * Starts false, but nothing counts down until start(). The pause, share, edit and row taps set
     * it, and start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left or a detail view is opened; start() clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left in the get-ready countdown, starting at 10000. Each running tick
     * overwrites it, so a later start() continues where a pause left off.
     */
    private long timeRemaining = 10000;

    // Dispositivo de pruebas para anuncios
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_02);

        // Rows 1 to 10 list the exercises in order. The same resources reappear in the GIF blocks,
        // the title strings and the row intents below, so changing an exercise means editing all
        // of them together.
        final TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        final TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        final TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        final TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        final TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        final TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        final TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        final TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        final TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        final TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // establecer el ejercicio.
        GifImageView gif01 = findViewById(R.id.gif01);
        // Each of the ten GIF blocks swallows IOException, so a missing asset only leaves that row
        // without animation.
        try {
            InputStream inputStream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();

        } catch (IOException ignored) {
        }
        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();

        } catch (IOException ignored) {
        }

        final TextView secs01 = findViewById(R.id.secs01);
        // These labels are fixed text and are not derived from any timer in this class.
        secs01.setText("35");
        final TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        final TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        final TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        final TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");

        // DETALLES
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

        // Titles and descriptions come from the same string resources, so the detail screen
        // receives the exercise name for both.
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);
        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_02);
        final String des03 = getString(R.string.trx_02);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_03);
        final String des05 = getString(R.string.trx_03);
        final String titu06 = getString(R.string.trx_04);
        final String des06 = getString(R.string.trx_04);
        final String titu07 = getString(R.string.trx_05);
        final String des07 = getString(R.string.trx_05);
        final String titu08 = getString(R.string.trx_06);
        final String des08 = getString(R.string.trx_06);
        final String titu09 = getString(R.string.trx_07);
        final String des09 = getString(R.string.trx_07);
        final String titu10 = getString(R.string.trx_08);
        final String des10 = getString(R.string.trx_08);

        // Each row listener sends the same four extras, titulo, desc, gif and video, that
        // MainActivity9 also uses to open DetailActivityClases.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes a running countdown cancel itself on its next tick.
                // Because isPaused is already true when onPause runs, no automatic resume is
                // scheduled, and the user must tap continue again.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });

        // Rows 11 to 15 are hidden because only ten exercises are listed above.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the progress value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Created in onCreate before any button can be tapped, since every voice prompt below goes
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detiene todos y vuelve al inicio
                isCanceled = true;
                // isCanceled makes the countdown cancel itself on its next tick and blocks its
                // onFinish, so the first exercise is not opened after the user leaves for the
                // level screen.
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set here. onPause therefore sees the timer as stopped and does
                // not arrange an automatic resume when the share chooser closes.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogMenu(Clase6Nivel1Entreno2.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent intentEditar = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intentEditar);
            }
        });

        // Assigned after the click listeners are registered, which works because their callbacks
        // only run after onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Botón CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mandar aviso por TTS
                Clase6Nivel1Entreno2.this.start();
            }
        });

        // Botón PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Clase6Nivel1Entreno2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // so timeRemaining keeps the last displayed value for the next start().
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    // TEMPORIZADOR
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a fresh 100 ms countdown from timeRemaining. It is called by
     * the continue button and by onResume after onPause interrupted a run.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Cancelling first keeps a single timer writing to the shared fields and views.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100L) {
            @Override
            public void onTick(long millisLeft) {
                if (!isPaused && !isCanceled) {
                    long secs = millisLeft / 1000;
                    textView.setText(String.valueOf(secs));
                    textView2.setText("");
                    // progreso en décimas de segundo restantes
                    int progress = (((int) (millisLeft / 100)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisLeft;
                } else {
                    // Once either flag is set the timer cancels itself instead of updating,
                    // leaving timeRemaining at its last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel in the final tick interval must not still launch the first
                // exercise.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true when the user never changed the settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces trx_11, the same resource shown in row 1.
                    String text = Clase6Nivel1Entreno2.this.getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel1Entreno2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);// poner transicion nula
                finishAffinity();// destruir todas las actividades previas
            }
        }.start();
        // Queued right after the timer starts, on every call, including the automatic restart from
        // onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the level screen instead of the previous activity, and the flag stops the
        // countdown on its next tick.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    /**
     * Constructing an instance builds and shows the menu dialog at once; the object itself is not
     * kept.
     */
    public class DialogMenu {
        // El contexto es la clase donde se crea el dialogo.
        DialogMenu(Context context) {

            // Crear el dialogo.
            final Dialog dialog = new Dialog(context);

            //Quitar el titulo del dialogo.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Permitir cerrar el cuadro de dialogo.
            dialog.setCancelable(true);

            // Fondo transparente.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Usar el layout cuadro_dialogo_menu.xml.
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // Definir variables y sus id's respectivas.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // dejar de hacer visible el cuadro de dialogo.
                    dialog.dismiss();
                }
            });

            // Opening the store through ACTION_VIEW leaves the flags untouched, so if the
            // countdown was running, onPause interrupts it and onResume restarts it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent j = new Intent(Intent.ACTION_VIEW);
                    j.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(j);
                }
            });

            // Mostrar el cuadro de dialogo.
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as an ad test device for this request; the listener callbacks do
        // nothing.
        AdRequest bottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomRequest);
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
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a later onResume without another interrupted run
        // does not restart the timer again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is interrupted here. If the user had already
        // paused or left, resumeOnReturn stays false and returning keeps the timer stopped.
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
        // Cancels the countdown so its onFinish cannot start MainActivity1 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
