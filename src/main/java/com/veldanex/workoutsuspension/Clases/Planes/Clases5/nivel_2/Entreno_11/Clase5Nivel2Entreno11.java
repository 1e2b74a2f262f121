/*
 * Shows one workout session screen: fifteen exercise rows, each with a name, a looping GIF read
 * from assets, a seconds label and a tap target that opens a detail screen, plus a countdown that
 * hands off to MainActivity1 when it runs out. The countdown state is shared through the fields
 * isPaused, isCanceled, timeRemaining and resumeOnReturn. Buttons, row taps and lifecycle
 * callbacks set these fields, and the timer's own callbacks read them. start() builds a fresh
 * timer from timeRemaining each time, so pausing and continuing resumes from the last tick.
 * onPause and onResume stop a running countdown when the screen is left and start it again on
 * return.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel2Entreno11 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate before any listener or timer callback can queue speech
     * through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Soft stop flag: a tick that sees it true cancels the timer, and onFinish returns early;
     * start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back press and row taps; it has the same effect on the timer as
     * isPaused, and start() clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, updated on every active tick and used as the length of the next
     * timer. The initial 10000 gives a 10 s countdown and a starting progress of 10000 / 100 =
     * 100.
     */
    private long timeRemaining = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        // Fills the header image, title and description for this session; the rows below are
        // filled one by one.
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.planes56_entreno11);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.planes56_desc_entreno11);

        //Nombre de los ejercicios
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z63);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z33);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z38);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z52);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z55);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z64);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z65);
        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.z74);
        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.z78);
        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.z83);
        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.z32);
        TextView text15 = findViewById(R.id.text15);
        // Rows 3 and 15 use the same exercise string, so the same exercise appears twice in the
        // list.
        text15.setText(R.string.z38);

        //Gifs Ejercicios
        GifImageView gif1 = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif1.setBytes(bytes);
            gif1.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif2 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif2.setBytes(bytes);
            gif2.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif3 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif3.setBytes(bytes);
            gif3.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif4 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif4.setBytes(bytes);
            gif4.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif5 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif5.setBytes(bytes);
            gif5.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif6 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif6.setBytes(bytes);
            gif6.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif7 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif7.setBytes(bytes);
            gif7.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif8 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif8.setBytes(bytes);
            gif8.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif11 = (GifImageView) findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif12 = (GifImageView) findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif13 = (GifImageView) findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif14 = (GifImageView) findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif15 = (GifImageView) findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {

        }

        //Tiempo Ejercicios
        TextView secs01 = findViewById(R.id.secs01);
        // These labels are display text only; the countdown in this activity runs from
        // timeRemaining, not from these values.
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

        // Intent para abrir los detalles del ejercicios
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

        // Resolved once here and captured by the anonymous listeners below, which is why they are
        // final locals.
        final String titu01 = getString(R.string.z63);
        final String des01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z33);
        final String des02 = getString(R.string.Desc_z33);
        final String titu03 = getString(R.string.z38);
        final String des03 = getString(R.string.Desc_z38);
        final String titu04 = getString(R.string.z39);
        final String des04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43);
        final String des05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49);
        final String des06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z52);
        final String des07 = getString(R.string.Desc_z52);
        final String titu08 = getString(R.string.z55);
        final String des08 = getString(R.string.Desc_z55);
        final String titu09 = getString(R.string.z64);
        final String des09 = getString(R.string.Desc_z64);
        final String titu10 = getString(R.string.z65);
        final String des10 = getString(R.string.Desc_z65);
        final String titu11 = getString(R.string.z74);
        final String des11 = getString(R.string.Desc_z74);
        final String titu12 = getString(R.string.z78);
        final String des12 = getString(R.string.Desc_z78);
        final String titu13 = getString(R.string.z83);
        final String des13 = getString(R.string.Desc_z83);
        final String titu14 = getString(R.string.z32);
        final String des14 = getString(R.string.Desc_z32);
        final String titu15 = getString(R.string.z38);
        final String des15 = getString(R.string.Desc_z38);

        // Every row listener follows the same pattern: it sets both flags so a running countdown
        // stops on its next tick, then opens the detail screen with this row's title, description,
        // GIF asset name and video id string.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because both flags are already set when onPause runs after this tap, onPause
                // does not set resumeOnReturn, so on return the countdown stays stopped until the
                // continue button is pressed.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z33.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z65.gif");
                intent.putExtra("video", "BCW8kgr8D9c");
                startActivity(intent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "z74.gif");
                intent.putExtra("video", "RbeZLKiAk50");
                startActivity(intent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "z83.gif");
                intent.putExtra("video", "gRpViqO-H6M");
                startActivity(intent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                // Row 15 passes the same description, GIF and video id as row 3.
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The view is looked up first because setUpBottomBanner and the lifecycle methods use the
        // mBottomBanner field.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation flips the bar, so as progress drops from 100 toward 0 it drains
        // from the opposite side to the default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // This prompt stays until the first active tick clears textView2.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Boton Cerrar Entreno
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled makes any running timer cancel itself on its next tick and
                // keeps onFinish from opening the next screen, so closing cannot launch
                // MainActivity1 afterward.
                isCanceled = true;
                Clase5Nivel2Entreno11.this.finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });

        //Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set, which still stops the countdown on the next tick; the user
                // resumes it with the continue button.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //Menu
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // object is all that is needed.
                new DialogMenu(Clase5Nivel2Entreno11.this);
            }
        });

        //Configurar perfil
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No flag is set here, so onPause cancels a running countdown, remembers it in
                // resumeOnReturn and onResume restarts it. For example, leaving with 6300 ms left
                // resumes from 6300 ms on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before onCreate returns, so the pause listener and the timer callbacks that
        // read it never find it null.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Continuar entrenamiento
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue resumes from the saved timeRemaining, or from the full 10000 ms if
                // nothing has run yet.
                start();
            }
        });

        //Pausar entrenamiento
        ImageView Pausar = findViewById(R.id.pausa);
        Pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //sonido de pause
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str1);
                }
                // The timer is not cancelled directly; it stops on its next tick when it sees this
                // flag, keeping timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Holds the latest timer so start(), onPause and onDestroy can cancel it; it stays null until
     * continue is first pressed.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both stop flags, replaces any existing timer with a new one running for timeRemaining
     * with a 100 ms tick, then queues the spoken start cue.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Without this, pressing continue twice would leave two timers writing timeRemaining and
        // both able to reach onFinish.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel are only flags; the timer stops itself on its next tick, so up
                // to 100 ms can pass before it notices. Except onPause, which also cancels the
                // timer, any code that sets either flag relies on this check to halt the countdown.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are shown by integer division, for example 9750 ms displays as
                    // 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress step per 100 ms tick, so 5400 ms left gives progress 54 out of
                    // the initial 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on each active tick only, so after a pause the next start() resumes
                    // within one tick of where the display stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A timer still running is cancelled first, so only one counts down.
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause, close or row tap must not move on to the
                // next screen.
                if (isPaused || isCanceled) return;
                //sonido de pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //sonido de voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise name that is also shown in the first row.
                    String str1 = getResources().getString(R.string.z63);
                    ttsManager.initQueue(str1);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase5Nivel2Entreno11.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to MainActivity1 happen without a
                // transition.
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task with the same affinity,
                // so pressing back from MainActivity1 does not return to this countdown.
                finishAffinity();

            }
        }.start();

        // Queued on every start, including restarts from onResume and the continue button, not
        // only on the first one.
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.start2);
            ttsManager.initQueue(str);
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same as the close button: it stops the countdown through isCanceled, finishes
        // this screen and opens the level's activity in its place.
        isCanceled = true;
        Clase5Nivel2Entreno11.this.finish();
        startActivity(new Intent(Clase5Nivel2Entreno11.this, Clase5ActivityNivel_2.class));
    }

    /**
     * Inner (non-static) class, so its listeners can call the enclosing activity's startActivity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so only the
            // layout's own drawing is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it; buttonCerrar does the same
            // explicitly.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Both store buttons open a web address with ACTION_VIEW, leaving the choice of
            // handling app to the system.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a load or a close does not change anything on this screen.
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
        // The null check covers a resume that comes before the banner field has been assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a later resume does not start the timer again
        // unless onPause sets the flag once more.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped and remembered. A timer that was
        // already paused or cancelled stays that way, which is why returning from a row or the
        // share sheet does not restart it.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // Cancelled at once instead of waiting for the next tick, and isPaused is set too so a
            // tick already queued also stops.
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
        // The banner is destroyed here so it releases its resources along with the activity. The
        // countdown is cancelled here too.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
