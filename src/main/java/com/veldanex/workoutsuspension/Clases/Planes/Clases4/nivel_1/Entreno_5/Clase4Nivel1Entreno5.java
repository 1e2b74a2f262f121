/*
 * Shows the exercise list for one workout session and runs a short spoken countdown before the
 * workout screen opens. onCreate fills fifteen fixed rows, each with a title, an asset GIF and a
 * 40-second label, and links each row to a detail screen. It also wires the close, share, menu,
 * settings, continue and pause buttons. Continue calls start, whose timer ticks update the timer
 * text and progress bar and save the remaining time; onFinish plays the cues and opens
 * MainActivity1. The isPaused and isCanceled flags are shared by the buttons, the timer callbacks
 * and onPause/onResume, and resumeOnReturn records whether onResume should restart a countdown
 * that onPause stopped.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel1Entreno5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate. Every spoken cue (start, pause, finish) is queued
     * through it, and each cue is gated by the "voz" preference, which defaults to true.
     */
    private TTSManager ttsManager = null;

    /**
     * Raised by the pause, share, settings and exercise-row buttons and by onPause, and cleared
     * only by start. The timer checks it on each tick and again in onFinish.
     */
    private boolean isPaused = false;
    /**
     * Raised by close, back and the exercise rows. Like isPaused, it is cleared only when start
     * runs again.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds, overwritten on every live tick so that a restarted timer
     * continues where the last one stopped. It is never reset to 10000, so after a pause at 6400
     * ms the next start counts down from 6400.
     */
    private long timeRemaining = 10000;

    /**
     * Default shared preferences, assigned in onCreate before any button can call start. The "voz"
     * key gates ttsManager cues and the "pito" key gates the whistle.
     */
    private SharedPreferences sharedPref;

    /**
     * Shows the whole seconds left. textView2 holds the start prompt until the first live tick
     * blanks it.
     */
    private TextView textView;
    private TextView textView2;
    /**
     * Driven by onTick with millisUntilFinished / 100 and set to 0 in onFinish.
     */
    private ProgressBar progressBar;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Found in onCreate. The lifecycle methods null-check it before pausing, resuming or
     * destroying it.
     */
    private com.google.android.gms.ads.AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so turning the device does not recreate the activity and
        // drop the running countdown held in these fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // activity_clase must contain every id looked up below. If one is missing, findViewById
        // returns null and the following call on that view throws.
        setContentView(R.layout.activity_clase);

        // First Screen
        ImageView imageView = findViewById(R.id.image);
        // Header for this session: a fixed image, title and description resources.
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia6);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_01);


        // The fifteen rows are fixed in order, and each key used here matches the GIF asset loaded
        // into the same-numbered gif view and the title and gif extra sent by the same-numbered
        // layout. A change to one row must be made in all of those places.
        TextView t01 = findViewById(R.id.text01);
        t01.setText(R.string.z11);
        TextView t02 = findViewById(R.id.text02);
        t02.setText(R.string.z15);
        TextView t03 = findViewById(R.id.text03);
        t03.setText(R.string.z78);
        TextView t04 = findViewById(R.id.text04);
        t04.setText(R.string.z01);
        TextView t05 = findViewById(R.id.text05);
        t05.setText(R.string.z38);
        TextView t06 = findViewById(R.id.text06);
        t06.setText(R.string.z73);
        TextView t07 = findViewById(R.id.text07);
        t07.setText(R.string.z102);
        TextView t08 = findViewById(R.id.text08);
        t08.setText(R.string.z37);
        TextView t09 = findViewById(R.id.text09);
        t09.setText(R.string.z32);
        TextView t10 = findViewById(R.id.text10);
        t10.setText(R.string.z64);
        TextView t11 = findViewById(R.id.text11);
        t11.setText(R.string.z33);
        TextView t12 = findViewById(R.id.text12);
        t12.setText(R.string.z55);
        TextView t13 = findViewById(R.id.text13);
        t13.setText(R.string.z49);
        TextView t14 = findViewById(R.id.text14);
        t14.setText(R.string.z43);
        TextView t15 = findViewById(R.id.text15);
        t15.setText(R.string.z75);


        // GIFs
        GifImageView gifFrame01 = findViewById(R.id.gif01);
        try {
            // Reads the whole asset into a byte array for GifImageView. If the asset cannot be
            // opened, the IOException is swallowed and this row simply shows no animation, while
            // the other rows still load.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gifFrame01.setBytes(bytes);
            gifFrame01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifFrame02.setBytes(bytes);
            gifFrame02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifFrame03.setBytes(bytes);
            gifFrame03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifFrame04.setBytes(bytes);
            gifFrame04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifFrame05.setBytes(bytes);
            gifFrame05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gifFrame06.setBytes(bytes);
            gifFrame06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gifFrame07.setBytes(bytes);
            gifFrame07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z37.gif"));
            gifFrame08.setBytes(bytes);
            gifFrame08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifFrame09.setBytes(bytes);
            gifFrame09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame10 = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z64.gif"));
            gifFrame10.setBytes(bytes);
            gifFrame10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame11 = findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z33.gif"));
            gifFrame11.setBytes(bytes);
            gifFrame11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame12 = findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z55.gif"));
            gifFrame12.setBytes(bytes);
            gifFrame12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame13 = findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z49.gif"));
            gifFrame13.setBytes(bytes);
            gifFrame13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame14 = findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gifFrame14.setBytes(bytes);
            gifFrame14.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifFrame15 = findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z75.gif"));
            gifFrame15.setBytes(bytes);
            gifFrame15.startAnimation();
        } catch (IOException ignored) {
        }


        // Segundos
        TextView secs01 = findViewById(R.id.secs01);
        // Every row shows the literal 40. These labels are not linked to timeRemaining or to any
        // preference read in this class.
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


        // Onclick Ejercicios
        LinearLayout layout01 = findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = findViewById(R.id.layoutEjer15);


        // Looked up once and held in final locals so the anonymous click listeners below can
        // capture them. Each pair is the title and the Desc_ text for the row with the same key.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);

        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);

        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);

        final String titu04 = getString(R.string.z01);
        final String des04 = getString(R.string.Desc_z01);

        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);

        final String titu06 = getString(R.string.z73);
        final String des06 = getString(R.string.Desc_z73);

        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);

        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);

        final String titu09 = getString(R.string.z32);
        final String des09 = getString(R.string.Desc_z32);

        final String titu10 = getString(R.string.z64);
        final String des10 = getString(R.string.Desc_z64);

        final String titu11 = getString(R.string.z33);
        final String des11 = getString(R.string.Desc_z33);

        final String titu12 = getString(R.string.z55);
        final String des12 = getString(R.string.Desc_z55);

        final String titu13 = getString(R.string.z49);
        final String des13 = getString(R.string.Desc_z49);

        final String titu14 = getString(R.string.z43);
        final String des14 = getString(R.string.Desc_z43);

        final String titu15 = getString(R.string.z75);
        final String des15 = getString(R.string.Desc_z75);




        // Every row listener follows the same pattern. Raising both flags makes any running
        // countdown stop on its next tick and keeps onPause from scheduling an automatic restart.
        // It then opens DetailActivityClases with the row's title, description, asset GIF name and
        // video id.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent1 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent1.putExtra("titulo", titu01);
                intent1.putExtra("desc", des01);
                // The asset file name sent here is the same one loaded into gif01 above.
                intent1.putExtra("gif", "z11.gif");
                intent1.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent1);
            }
        });

        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent2 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent2.putExtra("titulo", titu02);
                intent2.putExtra("desc", des02);
                intent2.putExtra("gif", "z15.gif");
                intent2.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent2);
            }
        });

        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent3 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent3.putExtra("titulo", titu03);
                intent3.putExtra("desc", des03);
                intent3.putExtra("gif", "z78.gif");
                intent3.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent3);
            }
        });

        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent4 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent4.putExtra("titulo", titu04);
                intent4.putExtra("desc", des04);
                intent4.putExtra("gif", "z01.gif");
                intent4.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent4);
            }
        });

        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent5 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent5.putExtra("titulo", titu05);
                intent5.putExtra("desc", des05);
                intent5.putExtra("gif", "z38.gif");
                intent5.putExtra("video", "8XToAM3I8YE");
                startActivity(intent5);
            }
        });

        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent6 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent6.putExtra("titulo", titu06);
                intent6.putExtra("desc", des06);
                intent6.putExtra("gif", "z73.gif");
                intent6.putExtra("video", "CfPpScpPQVc");
                startActivity(intent6);
            }
        });

        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent7 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent7.putExtra("titulo", titu07);
                intent7.putExtra("desc", des07);
                intent7.putExtra("gif", "z102.gif");
                intent7.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent7);
            }
        });

        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent8 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent8.putExtra("titulo", titu08);
                intent8.putExtra("desc", des08);
                intent8.putExtra("gif", "z37.gif");
                intent8.putExtra("video", "rOmAC7jScvU");
                startActivity(intent8);
            }
        });

        layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent9 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent9.putExtra("titulo", titu09);
                intent9.putExtra("desc", des09);
                intent9.putExtra("gif", "z32.gif");
                intent9.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent9);
            }
        });

        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent10 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent10.putExtra("titulo", titu10);
                intent10.putExtra("desc", des10);
                intent10.putExtra("gif", "z64.gif");
                intent10.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent10);
            }
        });

        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent11 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent11.putExtra("titulo", titu11);
                intent11.putExtra("desc", des11);
                intent11.putExtra("gif", "z33.gif");
                intent11.putExtra("video", "R4repvKqAmw");
                startActivity(intent11);
            }
        });

        layout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent12 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent12.putExtra("titulo", titu12);
                intent12.putExtra("desc", des12);
                intent12.putExtra("gif", "z55.gif");
                intent12.putExtra("video", "yadSyxuu0DA");
                startActivity(intent12);
            }
        });

        layout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent13 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent13.putExtra("titulo", titu13);
                intent13.putExtra("desc", des13);
                intent13.putExtra("gif", "z49.gif");
                intent13.putExtra("video", "P7nsub4t6AE");
                startActivity(intent13);
            }
        });

        layout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent14 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent14.putExtra("titulo", titu14);
                intent14.putExtra("desc", des14);
                intent14.putExtra("gif", "z43.gif");
                intent14.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent14);
            }
        });

        layout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent15 = new Intent(Clase4Nivel1Entreno5.this, DetailActivityClases.class);

                intent15.putExtra("titulo", titu15);
                intent15.putExtra("desc", des15);
                intent15.putExtra("gif", "z75.gif");
                intent15.putExtra("video", "sFNgGBd9M7w");
                startActivity(intent15);
            }
        });



        //Mostrar anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the ad as soon as the view reference exists. onResume, onPause and onDestroy act
        // on the same mBottomBanner set just above.
        setUpBottomBanner();


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills as onTick lowers
        // progress from 100 toward 0.
        progressBar.setRotation(180); //Set rotation

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Prompt shown until the first live tick clears it.
        textView2.setText(R.string.start);


        ttsManager = new TTSManager();
        // Initialised here before any button can queue speech, since start and the pause button
        // both call ttsManager without a null check.
        ttsManager.init(this);


        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set first so that the timer's next tick cancels it and onFinish
                // returns early. The screen then finishes and opens Clase4ActivityNivel_1;
                // onBackPressed repeats the same steps.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown before the chooser covers the screen. Because isPaused is
                // already set, onPause will not mark resumeOnReturn, so the user must press
                // continue afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // createChooser makes the system show the app picker every time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Menu
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // object is all this click needs. No flag is set, so a running countdown keeps
                // going behind the dialog.
                DialogMenu dialogMenu = new DialogMenu(Clase4Nivel1Entreno5.this);
            }
        });

        // Editar entreno
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets isPaused before leaving, so the countdown stops and onResume does not
                // restart it on return.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        // Must be assigned before start or the pause button can run, since both read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Boton continuar
        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press starts a new timer from the saved remaining time; any timer already
                // running is cancelled first.
                start();
            }
        });

        // Boton pausar
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cue is queued whether or not a countdown is running; only the flag below
                // stops the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });



        onNewIntent(getIntent());
    }

    /**
     * Holds the latest timer so that start, onPause and onDestroy can cancel it. It stays null
     * until continue is first pressed, which is why those places check for null.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or restarts the countdown from timeRemaining. Clearing both flags first matters: if
     * either stayed raised, the new timer would cancel itself on its first tick.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Cancels any previous timer before the reference is replaced, since this field is the
        // only handle kept for it.
        if (countDownTimer != null) countDownTimer.cancel();
        // Counts down from timeRemaining with a 100 ms interval, so each live tick moves the
        // progress value by about one step.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing or cancelling only sets flags; the running timer stops itself on its next
                // tick, within 100 ms.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: at 9950 ms the text is 9, and during the last
                    // second it shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // At the initial 10000 ms this gives 100, and at 6400 ms it gives 64. It falls
                    // by about one per 100 ms tick.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only on live ticks. A stop therefore keeps the value from the last
                    // tick before a flag was raised, and the next start resumes from that value.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was paused or cancelled may still reach onFinish. Returning here
                // keeps it from playing the cues and launching the workout.
                if (isPaused || isCanceled) return;

                // The cues play before navigation. Each one is skipped when its preference is
                // false and played when the key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The finish announcement speaks the z11 string resource, which is also the
                    // first row's title.
                    String str = getResources().getString(R.string.z11);
                    ttsManager.initQueue(str);
                }

                progressBar.setProgress(0);

                // MainActivity1 is started before finishAffinity runs, and
                // overridePendingTransition(0, 0) removes the switch animation.
                Intent intent = new Intent(Clase4Nivel1Entreno5.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so pressing back from the workout does not return to this list.
                finishAffinity();
            }
        }.start();

        // The start cue is queued after the timer starts, on every call to start, including
        // automatic restarts from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }

    /**
     * Replaces the default back behaviour (super is not called) with the same cancel, finish and
     * reopen steps as the close button.
     */
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_1.class));
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading it into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks only call through to AdListener's own methods.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner pause, resume and destroy follow the activity lifecycle. They are null-checked
        // because the field is only set in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a countdown that onPause stopped. The flag is cleared first so the restart
        // happens once, not on every later resume.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a live timer is stopped and marked for restart. If the user had paused, cancelled
        // or left through a button that raised a flag, resumeOnReturn stays false and the
        // countdown waits for the continue button.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Raising isPaused also makes any tick still delivered cancel the timer, and
            // timeRemaining keeps the last tick's value for the restart.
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
        // Cancels any timer still held when the activity is destroyed, so it does not keep calling
        // back into this screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Inner, non-static class so its listeners can call the enclosing activity's startActivity.
     * All of its work happens in the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so only the
            // cuadro_dialogo_menu layout shows. setCancelable(true) lets back or an outside touch
            // dismiss the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
            // Both link buttons send ACTION_VIEW with a web address and leave the choice of
            // handler to the system. The dialog is not dismissed, so it is still there when the
            // user returns.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });
            // show is called last, after every listener is attached.
            dialog.show();
        }
    }
}
