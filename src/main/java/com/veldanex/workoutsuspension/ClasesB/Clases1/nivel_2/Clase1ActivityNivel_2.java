/*
 * Fills a workout-class screen from string resources and GIF assets, sends each exercise row to a
 * detail screen, and drives a countdown that begins only when the continue button calls start().
 * Every button and lifecycle callback steers that countdown through two shared flags, isPaused and
 * isCanceled, and through timeRemaining, which the ticks keep updating so that a later start()
 * carries on from where the last one stopped. Spoken cues and the whistle depend on the "voz" and
 * "pito" preferences, both treated as on when unset. The bottom banner follows the activity's
 * resume, pause and destroy callbacks, and a small menu dialog opens two outside pages.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Workout class screen: lists fifteen exercises, each with its name, animation and duration, then
 * runs a ten-second countdown before opening MainActivity1. The running timer stops itself by
 * reading the isPaused and isCanceled flags, and onPause cancels it when the screen is left.
 */
public class Clase1ActivityNivel_2 extends AppCompatActivity {

    /**
     * Default shared preferences holding the "voz" and "pito" switches; every read in this class
     * uses true as the fallback.
     */
    private SharedPreferences sharedPref;
    /**
     * Speech helper, created and initialised in onCreate; start(), the pause button and onFinish
     * queue text on it when the "voz" preference allows.
     */
    private TTSManager ttsManager = null;

    // Contador de tiempo
    private ProgressBar progressBar;
    /**
     * Shows the seconds left, written by each running tick.
     */
    private TextView textView;
    /**
     * Holds the start prompt set in onCreate; the first running tick blanks it, and nothing in
     * this class sets it again.
     */
    private TextView textView2;
    /**
     * Set by the pause, share, edit and exercise-row buttons and by onPause; start() is the only
     * place that clears it. A tick that sees it true cancels the timer, and onFinish skips the
     * hand-off.
     */
    private boolean isPaused = false;
    /**
     * Set by the exit button, the back key and the exercise rows, and cleared only by start(). It
     * stops the countdown the same way isPaused does, and either flag being true keeps onPause
     * from arming an automatic restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, 10 * 1000 = 10000 at first. Each running tick stores the
     * latest value and nothing here resets it, so pressing continue after a pause at about 6400 ms
     * starts a new timer with 6400 ms, not ten seconds.
     */
    private long timeRemaining = 10 * 1000;

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad view, found in onCreate; onResume, onPause and onDestroy forward their lifecycle
     * step to it, each behind a null check.
     */
    private AdView mBottomBanner;

    /**
     * Builds the whole screen once: texts, fifteen animated rows, fixed duration labels, row and
     * toolbar listeners, banner, progress bar and speech. It does not start the countdown; the
     * first start() comes from the continue button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.clases_b_01);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_01);

        // The fifteen rows use exercise strings in a fixed, non-sequential order; the GIF assets,
        // the click-handler strings and the asset names sent to the detail screen follow the same
        // order, so changing one row means changing it in all four places.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_07);

        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.trx_09);

        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.trx_10);

        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.trx_12);

        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.trx_13);

        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.trx_14);

        GifImageView gif01 = findViewById(R.id.gif01);
        // Reads the whole asset into memory and hands the bytes to the view before starting its
        // animation. The catch is empty, so on an IOException that row keeps no animation while
        // the other rows still load.
        try {
            final InputStream steam01 = getAssets().open("trx_11.gif");
            final byte[] bytes01 = IOUtils.toByteArray(steam01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            final InputStream steam02 = getAssets().open("trx_15.gif");
            final byte[] bytes02 = IOUtils.toByteArray(steam02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            final InputStream steam03 = getAssets().open("trx_02.gif");
            final byte[] bytes03 = IOUtils.toByteArray(steam03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            final InputStream steam04 = getAssets().open("trx_01.gif");
            final byte[] bytes04 = IOUtils.toByteArray(steam04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            final InputStream steam05 = getAssets().open("trx_03.gif");
            final byte[] bytes05 = IOUtils.toByteArray(steam05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            final InputStream steam06 = getAssets().open("trx_04.gif");
            final byte[] bytes06 = IOUtils.toByteArray(steam06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            final InputStream steam07 = getAssets().open("trx_05.gif");
            final byte[] bytes07 = IOUtils.toByteArray(steam07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            final InputStream steam08 = getAssets().open("trx_06.gif");
            final byte[] bytes08 = IOUtils.toByteArray(steam08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            final InputStream steam09 = getAssets().open("trx_07.gif");
            final byte[] bytes09 = IOUtils.toByteArray(steam09);
            gif09.setBytes(bytes09);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            final InputStream steam10 = getAssets().open("trx_08.gif");
            final byte[] bytes10 = IOUtils.toByteArray(steam10);
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            final InputStream steam11 = getAssets().open("trx_09.gif");
            final byte[] bytes11 = IOUtils.toByteArray(steam11);
            gif11.setBytes(bytes11);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            final InputStream steam12 = getAssets().open("trx_10.gif");
            final byte[] bytes12 = IOUtils.toByteArray(steam12);
            gif12.setBytes(bytes12);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            final InputStream steam13 = getAssets().open("trx_12.gif");
            final byte[] bytes13 = IOUtils.toByteArray(steam13);
            gif13.setBytes(bytes13);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            final InputStream steam14 = getAssets().open("trx_13.gif");
            final byte[] bytes14 = IOUtils.toByteArray(steam14);
            gif14.setBytes(bytes14);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            final InputStream steam15 = getAssets().open("trx_14.gif");
            final byte[] bytes15 = IOUtils.toByteArray(steam15);
            gif15.setBytes(bytes15);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }

        TextView secs01 = findViewById(R.id.secs01);
        // Each exercise row displays a fixed "45". These labels are text only and have no
        // connection to the ten-second countdown.
        secs01.setText("45");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("45");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("45");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("45");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("45");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("45");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("45");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("45");

        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("45");

        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("45");

        TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("45");

        TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("45");

        TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("45");

        TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("45");

        TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("45");

        // Selecciono los LL Ejercicios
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

        // Read once here and declared final so the anonymous click listeners below can capture
        // them.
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
        final String titu11 = getString(R.string.trx_09);
        final String des11 = getString(R.string.trx_09);
        final String titu12 = getString(R.string.trx_10);
        final String des12 = getString(R.string.trx_10);
        final String titu13 = getString(R.string.trx_12);
        final String des13 = getString(R.string.trx_12);
        final String titu14 = getString(R.string.trx_13);
        final String des14 = getString(R.string.trx_13);
        final String titu15 = getString(R.string.trx_14);
        final String des15 = getString(R.string.trx_14);

        // Cuando clikeo en los LL Ejercicios
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops a running countdown at its next tick, and because
                // onPause arms resumeOnReturn only when neither flag is set, coming back from the
                // detail screen leaves the countdown stopped until continue is pressed.
                isPaused = true;
                isCanceled = true;
                // Sends the row's title, description, GIF asset name and a video identifier; the
                // GIF name matches the asset this row's animation was loaded from.
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "trx_09.gif");
                intent.putExtra("video", "YzOvnvRDBLQ");
                startActivity(intent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "trx_10.gif");
                intent.putExtra("video", "X4llxIUyG6s");
                startActivity(intent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase1ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "trx_14.gif");
                intent.putExtra("video", "fb1c0VB7pAc");
                startActivity(intent);
            }
        });

        // Found before setUpBottomBanner runs, because that method loads the ad straight into this
        // field.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so its fill is drawn from the opposite side to an unturned
        // bar as the falling progress values arrive.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Start prompt that stays until the first running tick clears it.
        textView2.setText(R.string.start);

        // Created here, before any listener can use it; init receives this activity as its
        // context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Boton Salir
        ImageView volver = findViewById(R.id.buttonClose);
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set before finish so that a running countdown cancels at its next
                // tick and onPause does not arm a restart; the routines screen is then opened with
                // a plain intent.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasActivity.class));
            }
        });

        // Boton Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting only isPaused is enough to stop the ticks and to keep onPause from
                // arming resumeOnReturn, so the countdown stays stopped after the chooser closes.
                isPaused = true;

                // A plain-text send carrying the app's store address, wrapped in a chooser so the
                // user picks the target app each time.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // Boton Menu
        ImageView ButtonMenu = findViewById(R.id.buttonMenu);
        ButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating it is
                // the whole call. Neither flag changes, so a running countdown keeps going behind
                // the open menu.
                new DialogMenu(Clase1ActivityNivel_2.this);

            }
        });

        // Boton Editar
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown so it cannot finish while settings are open; as with the
                // share button, this also blocks the automatic restart in onResume.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));

            }
        });

        // Assigned after the listeners are registered, which works because none of them can run
        // until onCreate has returned.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase1ActivityNivel_2.this);

        // Boton Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Serves both the first start and continuing after a pause; start() picks up
                // timeRemaining either way.
                start();
            }
        });

        // Boton Pause
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The spoken pause cue plays whenever the preference allows, even if no countdown
                // is running.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }

                // The running timer sees this on its next tick and cancels itself, leaving its
                // last stored time in timeRemaining for the next start().
                isPaused = true;
            }
        });

        // onNewIntent is not overridden in this class, so the launching intent goes to the
        // inherited implementation.
        onNewIntent(getIntent());
    }

    // Inicia el contador y lo lleva hasta el final
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or continues the countdown from timeRemaining. Both flags are cleared first;
     * otherwise the new timer's first tick would see a stale flag and cancel itself at once. Any
     * previous timer is cancelled so that only one is left writing timeRemaining.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        // The 100 passed alongside timeRemaining matches the one-tenth-second steps used for the
        // progress value below.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {

                // The flags are read here, so a pause or cancel takes effect at the next
                // tick, within about 100 ms. After cancel() no further ticks run, and
                // timeRemaining keeps the last stored value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division: 6999 ms shows "6", so the label already
                    // reads 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second left: 10000 ms gives 100 and 6400 ms gives 64; the bar's
                    // maximum comes from the layout.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Stored only on running ticks, so a cancelling tick never overwrites it and
                    // the next start() resumes from the last shown value.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A flag set after the last tick still blocks the whistle, the speech and the
                // hand-off.
                if (isPaused || isCanceled) return;

                // Whistle first, then speech, each behind its own preference that defaults to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same exercise string that the first row shows.
                    String speech = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(speech);
                }

                // Empties the bar before leaving, since the last tick can leave a small nonzero
                // value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase1ActivityNivel_2.this, MainActivity1.class);
                startActivity(intent);
                // Zeroes both transition animations for this switch.
                overridePendingTransition(0, 0);
                // Finishes this activity together with those below it in the task that share its
                // affinity, so pressing back from MainActivity1 does not return to this countdown.
                Clase1ActivityNivel_2.this.finishAffinity();
            }
        }.start();

        // Speak start countdown
        if (sharedPref.getBoolean("voz", true)) {
            // Queued right after the timer starts, so each start or continue announces it again.
            String speech = getResources().getString(R.string.start2);
            ttsManager.initQueue(speech);
        }
    }

    /**
     * Behaves like the exit button: it stops the countdown through isCanceled, finishes, and opens
     * the routines screen. super.onBackPressed is not called, so the default back navigation never
     * happens here.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase1ActivityNivel_2.this, RutinasActivity.class));
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty, so load and close events trigger nothing further.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
     * On first launch resumeOnReturn is false, so the countdown waits for the continue button.
     * Example: leaving the app at 6.2 s makes onPause cancel and arm the flag; on return the flag
     * is cleared before start(), so a second onResume cannot start a duplicate, and the timer
     * continues from about 6200 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Only a countdown that is actually running (started, with neither flag set) is stopped and
     * marked for restart; one already paused or cancelled by a button stays that way on return.
     * isPaused is also set, so onFinish returns early if it still fires.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels any timer so its callbacks no longer touch the views of a destroyed activity, then
     * destroys the banner.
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

    // Menu
    public class DialogMenu {
        /**
         * An inner class, so its listeners can call the activity's startActivity directly.
         * Constructing it builds, wires and shows the dialog, and no reference to it is kept.
         */
        DialogMenu(Context context) {

            ImageView buttonCerrar;
            Button buttonPro, buttonOtherApps;

            final Dialog dialog = new Dialog(context);
            // The title feature is removed before setContentView, as the window requires; the
            // transparent background lets the layout's own shape show through.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog without any button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonPro = dialog.findViewById(R.id.buttonPro);
            buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Opens the page in a viewing app; the dialog is not dismissed, so it is still showing
            // when the user comes back.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            // Works the same way as the button above, with a different page and the dialog again
            // left open.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // Shown last, once every view in it has its listener.
            dialog.show();
        }
    }
}
