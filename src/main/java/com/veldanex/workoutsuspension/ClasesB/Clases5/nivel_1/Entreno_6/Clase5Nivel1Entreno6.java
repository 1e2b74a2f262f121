/*
 * Shows one fixed session of fifteen exercise rows, each with a name, a looping GIF read from the
 * app assets and a duration label, and runs one countdown that, on reaching zero, opens
 * MainActivity1 and finishes this activity along with those beneath it that share its affinity.
 * The countdown begins only when the continue button calls start(). Click handlers, timer
 * callbacks and lifecycle methods share state: isPaused and isCanceled stop the timer at its next
 * tick, timeRemaining carries the last ticked value into the next start(), and resumeOnReturn lets
 * onResume restart a countdown that onPause stopped.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel1Entreno6 extends AppCompatActivity {
    /**
     * isPaused and isCanceled are read inside onTick and onPause. Setting either one stops the
     * running timer at its next tick; start() is the only place that clears them.
     */
    private boolean isPaused = false;                   // whether or not the timer is paused
    private boolean isCanceled = false;                 // whether or not the timer has been canceled
    /**
     * Starts at 10,000 ms, so a fresh countdown runs ten seconds. Each running tick overwrites it,
     * and nothing in this class sets it back to 10,000. So start() after a pause continues from
     * the last tick: stopped at 6,300 ms, the next start() counts down from 6,300.
     */
    private long timeRemaining = 10000;                 // how much time is remaining (in milliseconds)

    /**
     * Set to millisUntilFinished / 100 on each running tick, e.g. 7,450 ms gives 74, and set to 0
     * when the countdown finishes.
     */
    private ProgressBar progressBar;        // the progressBar
    private TextView textView;              // the time remaining
    private TextView textView2;             // stage
    /**
     * Created and initialised in onCreate before any handler that speaks can run. start(), the
     * pause button and onFinish queue text through it only when the "voz" preference is true.
     */
    private TTSManager ttsManager = null;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Default preferences, assigned near the end of onCreate, which still completes before any
     * click or timer callback can read them. The keys read here are "voz", which gates spoken
     * prompts, and "pito", which gates the whistle at the end. Both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Bottom banner ad; its pause, resume and destroy calls follow this activity's onPause,
     * onResume and onDestroy.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // RECUPERAR ////////////////////////////////////////////////////////////////////////////
        ImageView image = (ImageView) findViewById(R.id.image);
        // The header image, day title and session description are fixed resources; nothing in the
        // class changes them later.
        image.setImageResource(R.drawable.clases_b_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia11);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_12);

        // Rows are numbered 01 to 15. The textNN, gifNN, secsNN, layoutEjerNN, tituNN and desNN
        // with the same number form one row and use the same exercise key; for example, row 03
        // uses trx_17 for its name, its GIF asset and its detail screen. Rows 08, 09, 13 and 14
        // repeat the exercises of rows 02, 01, 05 and 04.
        TextView  text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.trx_01);
        TextView  text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.trx_02);
        TextView  text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.trx_17);
        TextView  text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.trx_07);
        TextView  text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.trx_20);
        TextView  text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.trx_11);
        TextView  text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.trx_15);
        TextView  text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.trx_02);
        TextView  text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.trx_01);
        TextView  text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.trx_03);
        TextView  text11 = (TextView) findViewById(R.id.text11);
        text11.setText(R.string.trx_22);
        TextView  text12 = (TextView) findViewById(R.id.text12);
        text12.setText(R.string.trx_04);
        TextView  text13 = (TextView) findViewById(R.id.text13);
        text13.setText(R.string.trx_20);
        TextView  text14 = (TextView) findViewById(R.id.text14);
        text14.setText(R.string.trx_07);
        TextView  text15 = (TextView) findViewById(R.id.text15);
        text15.setText(R.string.trx_05);

        // Each GIF is read fully into memory from the assets with IOUtils.toByteArray, handed to
        // the view and started. An IOException, such as one from an asset that cannot be opened,
        // is swallowed. That row then shows no animation, and the rest of onCreate still runs.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif01.setBytes(gifData);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif02.setBytes(gifData);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_17.gif"));
            gif03.setBytes(gifData);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif04.setBytes(gifData);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_20.gif"));
            gif05.setBytes(gifData);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif06.setBytes(gifData);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif07.setBytes(gifData);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        // Rows 08 and 09 load the same assets as rows 02 and 01, each into its own view with its
        // own byte array.
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif08.setBytes(gifData);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif09.setBytes(gifData);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif10.setBytes(gifData);
            gif10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif11 = (GifImageView) findViewById(R.id.gif11);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_22.gif"));
            gif11.setBytes(gifData);
            gif11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif12 = (GifImageView) findViewById(R.id.gif12);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_04.gif"));
            gif12.setBytes(gifData);
            gif12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif13 = (GifImageView) findViewById(R.id.gif13);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_20.gif"));
            gif13.setBytes(gifData);
            gif13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif14 = (GifImageView) findViewById(R.id.gif14);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif14.setBytes(gifData);
            gif14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif15 = (GifImageView) findViewById(R.id.gif15);
        try {
            byte[] gifData = IOUtils.toByteArray(getAssets().open("trx_05.gif"));
            gif15.setBytes(gifData);
            gif15.startAnimation();
        } catch (IOException e) {
        }

        // Every duration label is fixed text set to 35. These labels are display only and do not
        // feed timeRemaining, which is what drives the countdown.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("35");

        TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("35");

        TextView secs11 = (TextView) findViewById(R.id.secs11);
        secs11.setText("35");

        TextView secs12 = (TextView) findViewById(R.id.secs12);
        secs12.setText("35");

        TextView secs13 = (TextView) findViewById(R.id.secs13);
        secs13.setText("35");

        TextView secs14 = (TextView) findViewById(R.id.secs14);
        secs14.setText("35");

        TextView secs15 = (TextView) findViewById(R.id.secs15);
        secs15.setText("35");

        // LEER MAS //////////////////////////////////////////////////////////////////////////////////
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Each row's title and description come from the same string resource, so the detail
        // screen receives identical text in both extras. They are final locals so the anonymous
        // listeners below can capture them.
        final String titu01 = getString(R.string.trx_01);
        final String des01 = getString(R.string.trx_01);

        final String titu02 = getString(R.string.trx_02);
        final String des02 = getString(R.string.trx_02);

        final String titu03 = getString(R.string.trx_17);
        final String des03 = getString(R.string.trx_17);

        final String titu04 = getString(R.string.trx_07);
        final String des04 = getString(R.string.trx_07);

        final String titu05 = getString(R.string.trx_20);
        final String des05 = getString(R.string.trx_20);

        final String titu06 = getString(R.string.trx_11);
        final String des06 = getString(R.string.trx_11);

        final String titu07 = getString(R.string.trx_15);
        final String des07 = getString(R.string.trx_15);

        final String titu08 = getString(R.string.trx_02);
        final String des08 = getString(R.string.trx_02);

        final String titu09 = getString(R.string.trx_01);
        final String des09 = getString(R.string.trx_01);

        final String titu10 = getString(R.string.trx_03);
        final String des10 = getString(R.string.trx_03);

        final String titu11 = getString(R.string.trx_22);
        final String des11 = getString(R.string.trx_22);

        final String titu12 = getString(R.string.trx_04);
        final String des12 = getString(R.string.trx_04);

        final String titu13 = getString(R.string.trx_20);
        final String des13 = getString(R.string.trx_20);

        final String titu14 = getString(R.string.trx_07);
        final String des14 = getString(R.string.trx_07);

        final String titu15 = getString(R.string.trx_05);
        final String des15 = getString(R.string.trx_05);

        // Tapping a row opens DetailActivityClases with four extras: the title, the description,
        // the GIF asset file name and a video identifier string.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick. Because isCanceled is already true when onPause runs, onPause does
                // not set resumeOnReturn. After returning, the countdown stays stopped at the last
                // ticked timeRemaining until continue is pressed.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01 );
                intent.putExtra("desc",  des01 );
                intent.putExtra("gif", "trx_01.gif" );
                intent.putExtra("video", "zo6UENcKIsg" );
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02 );
                intent.putExtra("desc",  des02 );
                intent.putExtra("gif", "trx_02.gif" );
                intent.putExtra("video", "S8EtXsz4uhk" );
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03 );
                intent.putExtra("desc",  des03 );
                intent.putExtra("gif", "trx_17.gif" );
                intent.putExtra("video", "bbwHnc35guY" );
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04 );
                intent.putExtra("desc",  des04 );
                intent.putExtra("gif", "trx_07.gif" );
                intent.putExtra("video", "s-ImSgX1Fl4" );
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05 );
                intent.putExtra("desc",  des05 );
                intent.putExtra("gif", "trx_20.gif" );
                intent.putExtra("video", "66fminpAxmw" );
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06 );
                intent.putExtra("desc",  des06 );
                intent.putExtra("gif", "trx_11.gif" );
                intent.putExtra("video", "Fk57kheTfgQ" );
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07 );
                intent.putExtra("desc",  des07 );
                intent.putExtra("gif", "trx_15.gif" );
                intent.putExtra("video", "1vX7DHlMyOo" );
                startActivity(intent);
            }
        });

        // Same exercise and extras as row 02, including the video identifier.
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08 );
                intent.putExtra("desc",  des08 );
                intent.putExtra("gif", "trx_02.gif" );
                intent.putExtra("video", "S8EtXsz4uhk" );
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09 );
                intent.putExtra("desc",  des09 );
                intent.putExtra("gif", "trx_01.gif" );
                intent.putExtra("video", "zo6UENcKIsg" );
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10 );
                intent.putExtra("desc",  des10 );
                intent.putExtra("gif", "trx_03.gif" );
                intent.putExtra("video", "71elshiqis0" );
                startActivity(intent);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11 );
                intent.putExtra("desc",  des11 );
                intent.putExtra("gif", "trx_22.gif" );
                intent.putExtra("video", "llKOsz8iqDg" );
                startActivity(intent);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12 );
                intent.putExtra("desc",  des12 );
                intent.putExtra("gif", "trx_04.gif" );
                intent.putExtra("video", "YydaGr2-88o" );
                startActivity(intent);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13 );
                intent.putExtra("desc",  des13 );
                intent.putExtra("gif", "trx_20.gif" );
                intent.putExtra("video", "66fminpAxmw" );
                startActivity(intent);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14 );
                intent.putExtra("desc",  des14 );
                intent.putExtra("gif", "trx_07.gif" );
                intent.putExtra("video", "s-ImSgX1Fl4" );
                startActivity(intent);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15 );
                intent.putExtra("desc",  des15 );
                intent.putExtra("gif", "trx_05.gif" );
                intent.putExtra("video", "Le_HtGd7_SU" );
                startActivity(intent);
            }
        });

        // publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after the banner view is looked up, because setUpBottomBanner uses mBottomBanner
        // directly.
        setUpBottomBanner();

        // TIMER /////////////////////////////////////////////////////////////////////////////////
        // initialize the progressBar
        progressBar = findViewById(R.id.progressBar);
        // Only the drawing is rotated; the progress values assigned in onTick are unchanged.
        progressBar.setRotation(180);     // Rotate 180 degrees

        // initialize the TextView
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first running tick blanks it.
        textView2.setText(R.string.start);

        // Text to speech
        ttsManager = new TTSManager();
        // Must run before start(), the pause button or onFinish can queue speech through
        // ttsManager.
        ttsManager.init(this);

        // BOTONES ///////////////////////////////////////////////////////////////////////////////////////////////////////
        //button close
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // Setting isCanceled makes any tick or onFinish that still arrives do nothing. The handler
        // then finishes this screen and opens Clase5ActivityNivel_1; onBackPressed follows the
        // same path.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
            }
        });

        //button share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the timer cancels on its next tick. Because the flag is
                // already set when onPause runs, onPause does not mark the countdown for resuming.
                // It stays paused after the chooser closes until continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String textoCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
                sendIntent.setType("text/plain");
                // Wraps the plain-text share in the system chooser, titled with the literal string
                // passed here.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //button menu apps
        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so creating the object is
                // the whole action; the reference is not kept.
                DialogMenu dialogo = new DialogMenu(Clase5Nivel1Entreno6.this);
            }
        });

        //button settings
        final ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        // Opening settings pauses the countdown through onPause, and onResume resumes it.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent mainIntent = new Intent(getApplication(),UserSettingsActivity.class);
                Clase5Nivel1Entreno6.this.startActivity(mainIntent);
            }
        });

        // PREFERENCIAS /////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // BOTONES ///////////////////////////////////////////////////////////////////////////////////////////////////////
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a new timer; start() cancels any timer still running first.
                start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause message is queued only when "voz" is true, which is the
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Setting the flag does not stop the timer at once. The next onTick sees it and
                // cancels, so timeRemaining keeps the value from the last running tick, and
                // pressing continue then counts down from there.
                isPaused = true;           // Pausar
            }
        });

        onNewIntent(getIntent());

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or restarts the countdown from timeRemaining. Both flags are cleared first, because a
     * timer created while either is set would cancel itself on its first tick. Any previous
     * countDownTimer is cancelled before the new one is created, so a single instance drives the
     * display. The "start" voice prompt is queued after the timer has been started.
     */
    private void start() {
        // set our boolean values
        isPaused   = false;
        isCanceled = false;
        // start a new CountDownTimer
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick updates the display only while neither flag is set. Otherwise it cancels
                // this timer and leaves timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // update timeRemaining and display the new time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));     //muestra segundos
                    // Clears the start prompt that onCreate placed in the second label.
                    textView2.setText("");
                    // update the progressBar and display the new progress
                    progressBar.setProgress((int)(millisUntilFinished / 100));
                    // Stored only on running ticks, so a later start() after a pause, a row tap or
                    // an onPause stop resumes from this value.
                    timeRemaining  = millisUntilFinished;
                } else {        // a cancel() method must be called when pausing a CountDownTimer
                    cancel();
                }
            }
            public void onFinish() {
                // If either flag is set, the end is ignored; only a countdown that ran without
                // interruption moves on to the next screen.
                if (isPaused || isCanceled) return;
                // The whistle plays unless "pito" is false. The spoken text that follows is the
                // trx_01 string, gated by "voz".
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.trx_01);
                    ttsManager.initQueue(text);
                }
                // reset the progressBar
                progressBar.setProgress(0);
                //intent
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, MainActivity1.class);
                // Opens MainActivity1 with no transition animation. finishAffinity then finishes
                // this activity and those below it in the task that share its affinity, so going
                // back from MainActivity1 does not return here.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Queued right after the timer starts, so the prompt plays while the first ticks are
        // already arriving.
        if(sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }

    @Override
    public void onBackPressed() {
        // Same exit as the close icon: isCanceled stops any pending tick or finish, then the level
        // screen is opened in place of this one.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_1.class));
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    // PUBLICIDAD /////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the bottom banner.
        // The listener is attached after loadAd, and both of its callbacks are empty, so ad events
        // change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad loaded successfully
            }

            @Override
            public void onAdClosed() {
                // Ad closed
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped here. It is cancelled at once
        // rather than at the next tick, then marked paused and flagged with resumeOnReturn. If the
        // user had already paused, tapped a row or shared, a flag is already set, and the
        // countdown is left for continue to restart.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is cleared before start(), so a later resume without a new onPause stop
        // does not restart again. start() clears isPaused and counts down from the saved
        // timeRemaining; for example, leaving for settings at 4,200 ms resumes at 4,200 ms.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or onFinish reaches this activity after destruction, then
        // releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////
    public class DialogMenu {
        DialogMenu(Context ctx) {
            // Builds a title-less, cancelable dialog with a transparent window background. Its
            // three controls are looked up inside the dialog's layout, not the activity's.
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar   = (ImageView)  dialog.findViewById(R.id.buttonCerrar);

            Button buttonPro       = (Button) dialog.findViewById(R.id.buttonPro);

            final Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // startActivity here is the enclosing activity's method, reachable because
                    // DialogMenu is a non-static inner class. The view intent opens a store
                    // listing address, and the dialog is not dismissed first.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as buttonPro, but with the developer page address.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // Shown at the end of the constructor, after all three listeners are attached.
            dialog.show();
        }
    }

}
