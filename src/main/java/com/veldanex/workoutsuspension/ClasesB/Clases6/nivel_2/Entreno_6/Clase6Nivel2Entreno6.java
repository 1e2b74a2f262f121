/*
 * Shows the overview of one workout day: a header image, title and description, and a fixed list
 * of fifteen exercise rows. Each row has a name, a looping GIF from assets and a "40" label, and
 * tapping it opens DetailActivityClases for that exercise. A 10-second lead-in countdown starts
 * only when the continue button calls start(). It ticks every 100 ms into a label and progress
 * bar, and at zero plays the whistle, announces the first exercise and opens MainActivity1. Click
 * handlers, lifecycle callbacks and the timer share the isPaused and isCanceled flags, and the
 * timer cancels itself when it sees either. onPause and onResume use resumeOnReturn to carry a
 * running countdown across the activity going to the background.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("Convert2Lambda")
public class Clase6Nivel2Entreno6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Second timer label. It shows the start prompt until the first running tick clears it.
     */
    private TextView textView2;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by the pause and share buttons, the exercise rows and onPause, and cleared only in
     * start(). While true, a running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the exercise rows, close and back. It stops a running timer like isPaused and also
     * blocks onFinish from opening the next screen. Cleared only in start().
     */
    private boolean isCanceled = false;
    /**
     * Starts at 10 000 ms, so the first start() counts down ten seconds. Every running tick
     * overwrites it, so a later start() continues from where the countdown stopped rather than
     * from ten seconds.
     */
    private long timeRemaining = 10000;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView pic;
        pic = findViewById(R.id.image);
        pic.setImageResource(R.drawable.clases_b_06);

        TextView titulo;
        titulo = findViewById(R.id.titulo);
        // Header text for the day. The image and description come from resources fixed for this
        // screen.
        titulo.setText(R.string.dia11);

        TextView desc;
        desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_12);

        TextView text01;
        text01 = findViewById(R.id.text01);
        // Rows are filled in order 01 to 15. The list repeats some exercises: trx_01 in rows 1 and
        // 9, trx_02 in 2 and 8, trx_07 in 4 and 14, and trx_20 in 5 and 13. The GIF, title and
        // detail extras below use the same string for the same row.
        text01.setText(R.string.trx_01);
        TextView text02;
        text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_02);
        TextView text03;
        text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_17);
        TextView text04;
        text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_07);
        TextView text05;
        text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_20);
        TextView text06;
        text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_11);
        TextView text07;
        text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_15);
        TextView text08;
        text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_02);
        TextView text09;
        text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_01);
        TextView text10;
        text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_03);
        TextView text11;
        text11 = findViewById(R.id.text11);
        text11.setText(R.string.trx_22);
        TextView text12;
        text12 = findViewById(R.id.text12);
        text12.setText(R.string.trx_04);
        TextView text13;
        text13 = findViewById(R.id.text13);
        text13.setText(R.string.trx_20);
        TextView text14;
        text14 = findViewById(R.id.text14);
        text14.setText(R.string.trx_07);
        TextView text15;
        text15 = findViewById(R.id.text15);
        text15.setText(R.string.trx_05);

        // If an asset fails to open or read, the IOException is thrown before setBytes and
        // dropped, so that row shows no animation and the rest of the screen still loads.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("trx_17.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("trx_07.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("trx_20.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            // Repeated exercises load their asset again, so each GIF view gets its own byte array
            // read from the same file.
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gif10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            gif11.setBytes(IOUtils.toByteArray(getAssets().open("trx_22.gif")));
            gif11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            gif12.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gif12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            gif13.setBytes(IOUtils.toByteArray(getAssets().open("trx_20.gif")));
            gif13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            gif14.setBytes(IOUtils.toByteArray(getAssets().open("trx_07.gif")));
            gif14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            gif15.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gif15.startAnimation();
        } catch (IOException e) {
        }

        TextView secs01 = findViewById(R.id.secs01);
        // The seconds labels are fixed display text. Nothing in this class reads them, and the
        // lead-in countdown uses timeRemaining instead.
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
        TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("40");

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

        // Title and description for each row come from the same string resource, so the detail
        // screen gets the exercise name in both extras.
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

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a row sets both flags before opening the details, so a running lead-in
                // stops on its next tick. onPause then sees isCanceled and leaves resumeOnReturn
                // false, so after coming back the user has to press continue, which resumes from
                // the saved timeRemaining.
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu01);
                detail.putExtra("desc", des01);
                // The "gif" extra is the same asset file name loaded into this row above, so the
                // detail screen can show the matching animation.
                detail.putExtra("gif", "trx_01.gif");
                detail.putExtra("video", "zo6UENcKIsg");
                startActivity(detail);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu02);
                detail.putExtra("desc", des02);
                detail.putExtra("gif", "trx_02.gif");
                detail.putExtra("video", "S8EtXsz4uhk");
                startActivity(detail);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu03);
                detail.putExtra("desc", des03);
                detail.putExtra("gif", "trx_17.gif");
                detail.putExtra("video", "bbwHnc35guY");
                startActivity(detail);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu04);
                detail.putExtra("desc", des04);
                detail.putExtra("gif", "trx_07.gif");
                detail.putExtra("video", "s-ImSgX1Fl4");
                startActivity(detail);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu05);
                detail.putExtra("desc", des05);
                detail.putExtra("gif", "trx_20.gif");
                detail.putExtra("video", "66fminpAxmw");
                startActivity(detail);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu06);
                detail.putExtra("desc", des06);
                detail.putExtra("gif", "trx_11.gif");
                detail.putExtra("video", "Fk57kheTfgQ");
                startActivity(detail);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu07);
                detail.putExtra("desc", des07);
                detail.putExtra("gif", "trx_15.gif");
                detail.putExtra("video", "1vX7DHlMyOo");
                startActivity(detail);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu08);
                detail.putExtra("desc", des08);
                detail.putExtra("gif", "trx_02.gif");
                detail.putExtra("video", "S8EtXsz4uhk");
                startActivity(detail);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Row 9 sends exactly the same extras as row 1, because both list the same
                // exercise.
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu09);
                detail.putExtra("desc", des09);
                detail.putExtra("gif", "trx_01.gif");
                detail.putExtra("video", "zo6UENcKIsg");
                startActivity(detail);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu10);
                detail.putExtra("desc", des10);
                detail.putExtra("gif", "trx_03.gif");
                detail.putExtra("video", "71elshiqis0");
                startActivity(detail);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu11);
                detail.putExtra("desc", des11);
                detail.putExtra("gif", "trx_22.gif");
                detail.putExtra("video", "llKOsz8iqDg");
                startActivity(detail);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu12);
                detail.putExtra("desc", des12);
                detail.putExtra("gif", "trx_04.gif");
                detail.putExtra("video", "YydaGr2-88o");
                startActivity(detail);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu13);
                detail.putExtra("desc", des13);
                detail.putExtra("gif", "trx_20.gif");
                detail.putExtra("video", "66fminpAxmw");
                startActivity(detail);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Row 14 repeats row 4's exercise and extras.
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu14);
                detail.putExtra("desc", des14);
                detail.putExtra("gif", "trx_07.gif");
                detail.putExtra("video", "s-ImSgX1Fl4");
                startActivity(detail);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel2Entreno6.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu15);
                detail.putExtra("desc", des15);
                detail.putExtra("gif", "trx_05.gif");
                detail.putExtra("video", "Le_HtGd7_SU");
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom ad banner. mBottomBanner is assigned just before because
        // setUpBottomBanner uses it without a null check.
        setUpBottomBanner();


        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it empties from the other side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the countdown's first running tick replaces it with an
        // empty string.
        textView2.setText(R.string.start);

        // ttsManager is created here. The pause button and start() use it, and neither can run
        // before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        ImageView buttonCerrar;
        buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finishing so that a countdown reaching onFinish before
                // teardown does not open MainActivity1. Then the level screen
                // Clase6ActivityNivel_2 is opened.
                isCanceled = true;
                finish();

                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
            }
        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share sets only isPaused. onPause then finds the countdown already marked paused
                // and leaves resumeOnReturn false, so it stays stopped after the chooser closes
                // until continue is pressed.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonMenu;
        buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The returned object is not kept.
                DialogMenu dialogMenu = new DialogMenu(Clase6Nivel2Entreno6.this);
            }
        });

        ImageView buttonEditar;
        buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onClick(View v) {
                // Edit sets no flag, so if a countdown is running, onPause stops it and marks
                // resumeOnReturn, and onResume restarts it from timeRemaining when the settings
                // screen returns.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners, which is enough because no click, and no start() from
        // onResume, can run before onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue calls start() at any time, even while counting. start() then replaces
                // the running timer with a new one built from the latest timeRemaining.
                start();
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the pause if "voz" is on, then sets only the flag. The timer stops on
                // its next tick, keeping the timeRemaining written by the tick before.
                boolean sound1 = sharedPref.getBoolean("voz", true);
                if (sound1) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                isPaused =true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Null until the first start(). Each start() cancels and replaces it, so only the newest timer
     * is referenced. The lint suppression above applies to this field.
     */
    @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Used by the continue button and by onResume. It clears both flags, builds a timer over
     * timeRemaining with 100 ms ticks, starts it, and then announces the start string if "voz" is
     * on, including on automatic restarts.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Local copy read before the new timer's ticks begin writing to the field.
        long timeRemainingLocal = timeRemaining;
        // The old timer is cancelled explicitly because the flags were just cleared. An old timer
        // that had not ticked since it was paused would otherwise keep running alongside the new
        // one.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemainingLocal, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel buttons only set flags, so the running timer is stopped
                // here on its next tick, within about 100 ms. timeRemaining is not updated on
                // that tick, so the value saved by the previous tick is what a later start()
                // resumes from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // The divisor 100 maps the 10 000 ms lead-in to a starting value of 100. 5 000
                    // ms gives 50, and the last tick under 100 ms gives 0.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that lands after the last tick still blocks the whistle, the
                // announcement and the move to MainActivity1.
                if (isPaused || isCanceled) return;
                boolean sound = sharedPref.getBoolean("pito", true);
                if (sound) SoundPool.playWhistle(getApplicationContext());

                boolean sound1 = sharedPref.getBoolean("voz", true);
                if (sound1) {
                    // Announces the name of the first listed exercise, trx_01.
                    String txt = getResources().getString(R.string.trx_01);
                    ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel2Entreno6.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so going back from MainActivity1 does not return to this screen.
                finishAffinity();
            }
        }.start();

        boolean sound2 = sharedPref.getBoolean("voz", true);
        if (sound2) {
            String txt = getResources().getString(R.string.start2);
            ttsManager.initQueue(txt);
        }
    }

    @Override
    public void onBackPressed() {
        // Like the close button: isCanceled stops any countdown and its onFinish, then this screen
        // finishes and the level screen opens.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));
    }

    private void setUpBottomBanner() {
        // Builds an ad request marked with DEVICE_ID as a test device and loads it into the bottom
        // banner. Both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();

        // Restarts only when onPause itself stopped a running countdown. The flag is cleared first
        // so that one pause leads to exactly one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a timer that exists and is actually running (neither flag set). It cancels
        // the timer at once instead of waiting for a tick and marks it paused. Any tick already
        // queued then cancels harmlessly, and resumeOnReturn records that onResume must call
        // start() again.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it doesn't tick or finish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    public class DialogMenu {
        @SuppressWarnings("unused")
        DialogMenu(Context context) {
            // Builds and shows a title-less menu dialog with a transparent window background. The
            // close button dismisses it, while the other two buttons open store pages with
            // ACTION_VIEW and leave the dialog open. It is cancelable, so touching outside or
            // pressing back also dismisses it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
