/*
 * Shows the plan for one training day before it starts: a picture, a title and a description. It
 * then lists fifteen exercise rows, each with a name, an animation from the assets folder and a
 * 45-second label, and each opens a detail screen when tapped. A 10-second countdown, started only
 * by the continue button, drives a timer label and a progress bar. When it ends, it whistles and
 * speaks as the preferences allow, opens the first workout screen, and closes this activity
 * together with those below it in the task that share its affinity. The buttons, the lifecycle
 * methods and the timer share the isPaused and isCanceled flags. onPause stops a running countdown
 * and sets resumeOnReturn so onResume starts it again, while a countdown stopped by a button stays
 * stopped.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel2Entreno5 extends AppCompatActivity {

    /**
     * Speech helper used by the pause button, start() and onFinish.
     */
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";  /* ID de dispositivo para los anuncios de prueba */
    private AdView mBottomBanner;

    /**
     * isPaused and isCanceled are read inside onTick, so setting either one stops the running timer
     * at its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown left in milliseconds, 10000 at first. Each unpaused tick lowers it, and start()
     * builds the next timer from it, so pausing and continuing carries on where the last tick left
     * off.
     */
    private long timeRemaining = 10000;

    private ProgressBar progressBar;
    /**
     * textView shows the whole seconds left. textView2 shows the start prompt until the first tick
     * clears it.
     */
    private TextView textView, textView2;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        //---número dia
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //---NOMBRE DIA
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia9);

        //--DESCRIPCION DIA
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_01);

        //--TITULOS EJERCICIOS
        TextView text01 = findViewById(R.id.text01);
        // Row titles in display order. Row 1 holds the exercise whose name onFinish speaks before
        // the workout opens.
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

        //--CARGA GIFS
        GifImageView gif01 = findViewById(R.id.gif01);
        // Every row loads its animation this way: the asset is read into a byte array and started.
        // A missing or unreadable asset is ignored, and that row's animation is simply not set.
        try {
            InputStream stream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream stream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream stream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream stream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream stream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream stream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream stream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream stream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        // Asset names match the title resources row by row; row 9, for example, uses trx_07 for
        // both.
        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream stream = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream stream = getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            InputStream stream = getAssets().open("trx_09.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            InputStream stream = getAssets().open("trx_10.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            InputStream stream = getAssets().open("trx_12.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            InputStream stream = getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            InputStream stream = getAssets().open("trx_14.gif");
            byte[] bytes = IOUtils.toByteArray(stream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {
        }

       //--TIEMPOS EJERCICIOS
        TextView secs01 = findViewById(R.id.secs01);
        // These 45-second labels are display text only, and none of them feeds a timer on this
        // screen.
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

        //--ENLACES EJERCICIOS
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

        // Each row passes its title resource as both title and description to the detail screen,
        // so each titu/des pair holds the same text.
        final String titu01 = this.getString(R.string.trx_11);
        final String des01 = this.getString(R.string.trx_11);
        final String titu02 = this.getString(R.string.trx_15);
        final String des02 = this.getString(R.string.trx_15);
        final String titu03 = this.getString(R.string.trx_02);
        final String des03 = this.getString(R.string.trx_02);
        final String titu04 = this.getString(R.string.trx_01);
        final String des04 = this.getString(R.string.trx_01);
        final String titu05 = this.getString(R.string.trx_03);
        final String des05 = this.getString(R.string.trx_03);
        final String titu06 = this.getString(R.string.trx_04);
        final String des06 = this.getString(R.string.trx_04);
        final String titu07 = this.getString(R.string.trx_05);
        final String des07 = this.getString(R.string.trx_05);
        final String titu08 = this.getString(R.string.trx_06);
        final String des08 = this.getString(R.string.trx_06);
        final String titu09 = this.getString(R.string.trx_07);
        final String des09 = this.getString(R.string.trx_07);
        final String titu10 = this.getString(R.string.trx_08);
        final String des10 = this.getString(R.string.trx_08);
        final String titu11 = this.getString(R.string.trx_09);
        final String des11 = this.getString(R.string.trx_09);
        final String titu12 = this.getString(R.string.trx_10);
        final String des12 = this.getString(R.string.trx_10);
        final String titu13 = this.getString(R.string.trx_12);
        final String des13 = this.getString(R.string.trx_12);
        final String titu14 = this.getString(R.string.trx_13);
        final String des14 = this.getString(R.string.trx_13);
        final String titu15 = this.getString(R.string.trx_14);
        final String des15 = this.getString(R.string.trx_14);

        // A row tap sets both flags, so a running countdown cancels itself at its next tick.
        // onPause then finds isPaused already set and does not set resumeOnReturn, so the
        // countdown stays stopped after the user comes back, until continue is pressed.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Every row opens the same detail activity, and only the extras differ: title,
                // description, the row's animation asset name and its video id.
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu01);
                myIntent.putExtra("desc", des01);
                myIntent.putExtra("gif","trx_11.gif" );
                myIntent.putExtra("video", "Fk57kheTfgQ");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu02);
                myIntent.putExtra("desc", des02);
                myIntent.putExtra("gif","trx_15.gif" );
                myIntent.putExtra("video", "1vX7DHlMyOo");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu03);
                myIntent.putExtra("desc", des03);
                myIntent.putExtra("gif","trx_02.gif" );
                myIntent.putExtra("video", "S8EtXsz4uhk");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu04);
                myIntent.putExtra("desc", des04);
                myIntent.putExtra("gif","trx_01.gif" );
                myIntent.putExtra("video", "zo6UENcKIsg");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu05);
                myIntent.putExtra("desc", des05);
                myIntent.putExtra("gif","trx_03.gif" );
                myIntent.putExtra("video", "71elshiqis0");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu06);
                myIntent.putExtra("desc", des06);
                myIntent.putExtra("gif","trx_04.gif" );
                myIntent.putExtra("video", "YydaGr2-88o");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu07);
                myIntent.putExtra("desc", des07);
                myIntent.putExtra("gif","trx_05.gif" );
                myIntent.putExtra("video", "Le_HtGd7_SU");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu08);
                myIntent.putExtra("desc", des08);
                myIntent.putExtra("gif","trx_06.gif" );
                myIntent.putExtra("video", "k7OD8v9VTC8");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu09);
                myIntent.putExtra("desc", des09);
                myIntent.putExtra("gif","trx_07.gif" );
                myIntent.putExtra("video", "s-ImSgX1Fl4");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu10);
                myIntent.putExtra("desc", des10);
                myIntent.putExtra("gif","trx_08.gif" );
                myIntent.putExtra("video", "puC1GZkIyxA");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu11);
                myIntent.putExtra("desc", des11);
                myIntent.putExtra("gif","trx_09.gif" );
                myIntent.putExtra("video", "YzOvnvRDBLQ");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu12);
                myIntent.putExtra("desc", des12);
                myIntent.putExtra("gif","trx_10.gif" );
                myIntent.putExtra("video", "X4llxIUyG6s");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu13);
                myIntent.putExtra("desc", des13);
                myIntent.putExtra("gif","trx_12.gif" );
                myIntent.putExtra("video", "0ClPx1LCoBg");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu14);
                myIntent.putExtra("desc", des14);
                myIntent.putExtra("gif","trx_13.gif" );
                myIntent.putExtra("video", "q9oUsnOHtME");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });
        // Last row, same pattern. Adding a row means a layout id, a title pair above, an asset
        // name and a video id, all kept in the same row order.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu15);
                myIntent.putExtra("desc", des15);
                myIntent.putExtra("gif","trx_14.gif" );
                myIntent.putExtra("video", "fb1c0VB7pAc");
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
            }
        });

        /* Anuncio abajo */
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // The banner is requested as soon as the screen is built.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped while its value counts down.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // Shows the start prompt. The countdown itself waits for the continue button.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Created before any listener can speak, since clicks and timer callbacks arrive only
        // after onCreate returns.
        ttsManager.init(this);


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops a running countdown at its next tick, so its onFinish cannot
                // open the workout after this screen has closed.
                isCanceled = true;
                Clase5Nivel2Entreno5.this.finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set. The countdown stops, and because onPause then finds it
                // set, the countdown is not restarted on return.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu dialog does not touch the flags, so the countdown keeps running behind
                // it. Only if one of its links opens another screen does onPause stop the
                // countdown and onResume restart it.
                Clase5Nivel2Entreno5.DialogMenu cdd = new Clase5Nivel2Entreno5.DialogMenu(Clase5Nivel2Entreno5.this);
            }
        });


        ImageView buttonConfig = findViewById(R.id.buttonEditar);
        buttonConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the countdown stopped on return. The preferences are read at
                // each use, so changes made while away apply from the next prompt.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        // Read at every prompt: "voz" gates speech and "pito" gates the whistle, and both count as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Continuar
        ImageView buttonConti = findViewById(R.id.continuar);
        buttonConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the countdown, or restarts it from timeRemaining. Pressing it while the
                // countdown runs replaces the running timer rather than adding a second one.
                start();
            }
        });

        //Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // With the flag set, onPause leaves resumeOnReturn unset, so a manual pause
                // survives leaving and returning to the app.
                isPaused = true;
            }
        });


        onNewIntent(getIntent());
    }


    /**
     * Null until the first start(). start(), onPause and onDestroy cancel it before replacing it
     * or when leaving.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with a new one that ticks every 100 ms over
     * timeRemaining milliseconds, and speaks the start prompt. Called by the continue button and
     * by onResume after an automatic stop.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Cancelling first means a second start cannot leave two timers writing to the same views.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Whole seconds by integer division: 10000 ms shows 10, and 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    textView2.setText("");

                    // One progress unit per 100 ms: 10000 ms gives 100, 4520 ms gives 45, and
                    // anything under 100 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / 100));

                    timeRemaining = millisUntilFinished;

                } else {
                    // Stopping from inside the tick leaves timeRemaining at the last unpaused
                    // value, which the next start() resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // onFinish returns at once if isPaused or isCanceled is set. Otherwise it runs when
                // the timer reached zero without being cancelled by a tick.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Speaks the first exercise's name, the same resource as row 1's title.
                    String text = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }
                // Empties the bar before leaving, whatever value the last tick showed.
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Clase5Nivel2Entreno5.this, MainActivity1.class);
                Clase5Nivel2Entreno5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Closes this screen together with the activities below it in the task that share
                // its affinity, so back from the workout does not lead to them.
                finishAffinity();
            }
        }.start();

        // The start prompt is spoken on every start(), including the automatic restart from
        // onResume.
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
	        String start2 = getResources().getString(R.string.start2);
	        ttsManager.initQueue(start2);
        }
    }


    @Override
    public void onBackPressed() {
        // Back cancels the countdown and then goes to the level screen, the same as the close
        // button.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase5Nivel2Entreno5.this.getApplicationContext(), Clase5ActivityNivel_2.class));
    }


    /* ------------------------------------- COSAS CON ANUNCIOS !!!!! ------------------------------------- */

    private void setUpBottomBanner() {
        // DEVICE_ID marks the test device in the banner request.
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
        if (mBottomBanner != null) mBottomBanner.resume();

        // Only a countdown stopped by onPause comes back on its own. The flag is cleared first, so
        // one stop gives one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }


    @Override
    public void onPause() { 
        super.onPause();

        // Acts only on a running countdown, because flags already set mean a button stopped it and
        // it stays stopped. Cancelling at once means no tick runs while the screen is in the
        // background.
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
        // Cancelling here keeps ticks and onFinish from running against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    /* ------------------------------------- MENU 3 PUNTITOS!!!!! ------------------------------------- */

    public class DialogMenu {

        /**
         * Menu dialog built and shown by its constructor. The close button dismisses it, while the
         * other two buttons open web links through ACTION_VIEW and leave it open.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout itself is visible.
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
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

}
