/*
 * Shows the overview of a 15-exercise routine and, on request, a 10-second start countdown that
 * leads into the first exercise screen. onCreate fills each row with a name, a gif from assets and
 * a fixed "40", and wires each row to DetailActivityClases. It also sets up the banner,
 * text-to-speech, and the close, share, menu, settings, continue and pause buttons. Only start()
 * runs the countdown, called from continue or from onResume. It shares isPaused, isCanceled and
 * timeRemaining with the buttons and lifecycle methods. At zero it whistles, speaks the first
 * exercise, opens MainActivity1 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel2Entreno11 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice in setUpBottomBanner; nothing else reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    //temporizador
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Checked on every tick and in onFinish. It is set by pause, share, any exercise row, and by
     * onPause when that interrupts a running count.
     */
    private boolean isPaused = false;
    /**
     * Set by the rows, close and back, so that a countdown left running cannot open MainActivity1
     * after the user has moved elsewhere. start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 10000 ms, so the first count lasts 10 s. Each displayed tick overwrites it, and
     * start() always builds its timer from it.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // titulo, descripcion, foto
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final TextView titulo = findViewById(R.id.titulo);
        // The header title and description come from string resources. The row texts below follow
        // the same order as the exercise rows and their gifs.
        titulo.setText(R.string.dia21);

        TextView textView33 = findViewById(R.id.desc);
        textView33.setText(R.string.Desc_clases_b_13);

        // descripcion de ejercicios
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_17);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_09);
        TextView text03 = findViewById(R.id.text03);
        // Rows 3 and 15 both show trx_03, and later both send the same gif and video extras.
        text03.setText(R.string.trx_03);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_18);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_13);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_12);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_19);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_10);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_08);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_23);
        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.trx_21);
        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.trx_02);
        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.trx_24);
        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.trx_07);
        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.trx_03);

        // gif ejercicio trx_17.gif
        final GifImageView gifView01 = findViewById(R.id.gif01);
        // Each gif is read fully into a byte array and starts animating immediately. An
        // IOException leaves only that one view empty; the other rows still load.
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_17.gif"));
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_09.gif
        final GifImageView gifView02 = findViewById(R.id.gif02);
        // Row 2's gif goes into gif02. The same pattern repeats, with each view number matching
        // its row and text.
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_09.gif"));
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_03.gif
        final GifImageView gifView03 = findViewById(R.id.gif03);
        try {
            // Row 3 loads the same asset that row 15 loads again later; each toByteArray call
            // produces its own array.
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_03.gif"));
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_18.gif
        final GifImageView gifView04 = findViewById(R.id.gif04);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_18.gif"));
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_13.gif
        final GifImageView gifView05 = findViewById(R.id.gif05);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_13.gif"));
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_12.gif
        final GifImageView gifView06 = findViewById(R.id.gif06);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_12.gif"));
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_19.gif
        final GifImageView gifView07 = findViewById(R.id.gif07);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_19.gif"));
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_10.gif
        final GifImageView gifView08 = findViewById(R.id.gif08);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_10.gif"));
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_08.gif
        final GifImageView gifView09 = findViewById(R.id.gif09);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_08.gif"));
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_23.gif
        final GifImageView gifView10 = findViewById(R.id.gif10);
        // If row 10's asset fails to open, only gif10 stays empty, because each block catches its
        // own IOException.
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_23.gif"));
            gifView10.setBytes(bytes);
            gifView10.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_21.gif
        final GifImageView gifView11 = findViewById(R.id.gif11);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_21.gif"));
            gifView11.setBytes(bytes);
            gifView11.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_02.gif
        final GifImageView gifView12 = findViewById(R.id.gif12);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_02.gif"));
            gifView12.setBytes(bytes);
            gifView12.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_24.gif
        final GifImageView gifView13 = findViewById(R.id.gif13);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_24.gif"));
            gifView13.setBytes(bytes);
            gifView13.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_07.gif
        final GifImageView gifView14 = findViewById(R.id.gif14);
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_07.gif"));
            gifView14.setBytes(bytes);
            gifView14.startAnimation();
        } catch (final IOException ex) {
        }

        // gif ejercicio trx_03.gif
        final GifImageView gifView15 = findViewById(R.id.gif15);
        // All 15 gifs start animating in onCreate, and no code in this class stops any of them.
        try {
            final byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_03.gif"));
            gifView15.setBytes(bytes);
            gifView15.startAnimation();
        } catch (final IOException ex) {
        }

        // series y repeticiones
        TextView secs01 = findViewById(R.id.secs01);
        // Every row shows the same fixed "40" as plain text; this class never reads these values
        // back.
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

        //mandar a un layout anterior para obtener video y general, textView, desc, final layout.
        LinearLayout button01 = findViewById(R.id.layoutEjer01);
        LinearLayout button02 = findViewById(R.id.layoutEjer02);
        LinearLayout button03 = findViewById(R.id.layoutEjer03);
        LinearLayout button04 = findViewById(R.id.layoutEjer04);
        LinearLayout button05 = findViewById(R.id.layoutEjer05);
        LinearLayout button06 = findViewById(R.id.layoutEjer06);
        LinearLayout button07 = findViewById(R.id.layoutEjer07);
        LinearLayout button08 = findViewById(R.id.layoutEjer08);
        LinearLayout button09 = findViewById(R.id.layoutEjer09);
        LinearLayout button10 = findViewById(R.id.layoutEjer10);
        LinearLayout button11 = findViewById(R.id.layoutEjer11);
        LinearLayout button12 = findViewById(R.id.layoutEjer12);
        LinearLayout button13 = findViewById(R.id.layoutEjer13);
        LinearLayout button14 = findViewById(R.id.layoutEjer14);
        LinearLayout button15 = findViewById(R.id.layoutEjer15);

        //guardar texto ejercicio 01
        final String titu01 = getString(R.string.trx_17);
        final String des01 = getString(R.string.trx_17);
        //guardar texto ejercicio 02
        final String titu02 = getString(R.string.trx_09);
        final String des02 = getString(R.string.trx_09);
        //guardar texto ejercicio 03
        final String titu03 = getString(R.string.trx_03);
        final String des03 = getString(R.string.trx_03);
        //guardar texto ejercicio 04
        final String titu04 = getString(R.string.trx_18);
        final String des04 = getString(R.string.trx_18);
        //guardar texto ejercicio 05
        final String titu05 = getString(R.string.trx_13);
        final String des05 = getString(R.string.trx_13);
        //guardar texto ejercicio 06
        final String titu06 = getString(R.string.trx_12);
        final String des06 = getString(R.string.trx_12);
        //guardar texto ejercicio 07
        final String titu07 = getString(R.string.trx_19);
        final String des07 = getString(R.string.trx_19);
        //guardar texto ejercicio 08
        final String titu08 = getString(R.string.trx_10);
        final String des08 = getString(R.string.trx_10);
        //guardar texto ejercicio 09
        final String titu09 = getString(R.string.trx_08);
        final String des09 = getString(R.string.trx_08);
        //guardar texto ejercicio 10
        final String titu10 = getString(R.string.trx_23);
        final String des10 = getString(R.string.trx_23);
        //guardar texto ejercicio 11
        final String titu11 = getString(R.string.trx_21);
        final String des11 = getString(R.string.trx_21);
        //guardar texto ejercicio 12
        final String titu12 = getString(R.string.trx_02);
        final String des12 = getString(R.string.trx_02);
        //guardar texto ejercicio 13
        final String titu13 = getString(R.string.trx_24);
        final String des13 = getString(R.string.trx_24);
        //guardar texto ejercicio 14
        final String titu14 = getString(R.string.trx_07);
        final String des14 = getString(R.string.trx_07);
        //guardar texto ejercicio 15
        final String titu15 = getString(R.string.trx_03);
        final String des15 = getString(R.string.trx_03);

        // ejercicio 01
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting both flags stops a running start countdown on its next tick and stops
                // onFinish from opening MainActivity1. Because isPaused is already true when
                // onPause runs, resumeOnReturn stays false. The count therefore does not restart
                // on return; only continue restarts it.
                isPaused = true;
                isCanceled = true;

                // titulo and desc come from the strings above, gif is an asset file name, and
                // video is an id string passed through unchanged.
                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_17.gif");
                intent.putExtra("video", "bbwHnc35guY");
                startActivity(intent);
            }
        });

        // ejercicio 02
        button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 2 follows row 1: it stops the countdown, then opens the detail screen with
                // trx_09's texts, gif and video id.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_09.gif");
                intent.putExtra("video", "YzOvnvRDBLQ");
                startActivity(intent);
            }
        });

        // ejercicio 03
        button03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 3 sends exactly the same extras as row 15, so both rows open identical
                // detail content.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        // ejercicio 04
        button04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 4 uses trx_18; as with every row, leaving this way requires continue to
                // restart the count.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);
            }
        });

        // ejercicio 05
        button05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);
            }
        });

        // ejercicio 06
        button06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 6 uses trx_12; the flags are set before startActivity so that onPause
                // already finds the count stopped.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);
            }
        });

        // ejercicio 07
        button07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_19.gif");
                intent.putExtra("video", "IOi_UpRf5a4");
                startActivity(intent);
            }
        });

        // ejercicio 08
        button08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 8 uses trx_10 and follows the same stop-then-open pattern.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_10.gif");
                intent.putExtra("video", "X4llxIUyG6s");
                startActivity(intent);
            }
        });

        // ejercicio 09
        button09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });

        // ejercicio 10
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 10 uses trx_23 and follows the same stop-then-open pattern.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_23.gif");
                intent.putExtra("video", "jgL64QfouPQ");
                startActivity(intent);
            }
        });

        // ejercicio 11
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "trx_21.gif");
                intent.putExtra("video", "WNcOTAtM6n4");
                startActivity(intent);
            }
        });

        // ejercicio 12
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 12 uses trx_02 and follows the same stop-then-open pattern.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        // ejercicio 13
        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "trx_24.gif");
                intent.putExtra("video", "PpHk_idgmws");
                startActivity(intent);
            }
        });

        // ejercicio 14
        button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 14 uses trx_07 and follows the same stop-then-open pattern.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        // ejercicio 15
        button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Row 15 repeats row 3's exercise, trx_03, including its video id.
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        // The banner is requested before the timer views are looked up; it does not depend on
        // them.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Cargador de cuenta atrás.
        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side. start() sets progress to
        // millisUntilFinished / 100, so 10000 ms gives 100 and 2500 ms gives 25.
        progressBar.setRotation(180);

        // textoprgressbar
        textView =  findViewById(R.id.timer);

        // tiempo inicial
        textView2 =  findViewById(R.id.timer2);
        // textView2 shows the start prompt until the first displayed tick of start() clears it.
        textView2.setText(R.string.start);

        // voz
        ttsManager = new TTSManager();
        // Initialized before onCreate returns, so it is ready when continue or pause call
        // initQueue.
        ttsManager.init(this);

        // boton cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Close leaves without asking for confirmation. It cancels any count, finishes
                // this screen and opens Clase5ActivityNivel_2.
                isCanceled=true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }

        });

        // boton compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Share only sets isPaused, so a running count stops on its next tick. onPause
                // then sees isPaused and leaves resumeOnReturn false, so continue must be pressed
                // after sharing.
                isPaused = true;
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        // boton menu
        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the menu dialog without touching the countdown; a running count keeps
                // going behind it.
                new DialogMenu(Clase5Nivel2Entreno11.this);
            }
        });

        // boton config
        final ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening settings sets no flag itself. If a count is running, onPause stops it
                // and onResume restarts it from timeRemaining on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // cargar preferencias de audio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // boton continuar
        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Always calls start(), even while a count is running. start() cancels the current
                // timer first, so a second tap restarts from the current timeRemaining and speaks
                // the start prompt again instead of adding a second timer.
                start();
            }
        });

        // boton pausa
        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Pause only sets the flag. The timer cancels itself on its next tick and keeps
                // the last timeRemaining, so continue resumes from there.
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());

    }

    /**
     * Menu dialog with three actions: close dismisses it, and the other two open web links with
     * ACTION_VIEW. None of them changes the countdown flags.
     */
    public class DialogMenu {
        DialogMenu(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so that only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView botonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button botonPro = dialog.findViewById(R.id.buttonPro);
            final Button botonOtros = dialog.findViewById(R.id.buttonOtherApps);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            botonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            botonOtros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            dialog.show();

        }

    }

    /**
     * The only countdown in this class. start() replaces it, and onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, then builds and starts a fresh timer. Its only callers are the continue
     * button and onResume.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Each call builds a new timer from timeRemaining, so a resume after a pause continues
        // from the last tick. For example, pausing at 6300 ms and pressing continue counts down
        // from 6300, not from 10000. The 100 ms interval also bounds how long a pause or cancel
        // takes to show, since the timer only reads the flags on a tick.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

            public void onTick(final long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The seconds label truncates: 6300 ms shows 6, and anything under 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Clears the start prompt once the count is visibly running.
                    textView2.setText("");
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved only on displayed ticks, so a stop never moves timeRemaining past the
                    // last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause or cancel that lands between the last tick and the finish still blocks
                // the whistle, the speech and the hand-off.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the routine's first exercise, matching text01 and the first row.
                    final String finishTimer = getResources().getString(R.string.trx_17);

                    ttsManager.initQueue(finishTimer);
                }

                progressBar.setProgress(0);
                // MainActivity1 takes over. finishAffinity then finishes this activity and those
                // below it in the task that share its affinity, so back from the exercise does not
                // return here.
                final Intent intent = new Intent(Clase5Nivel2Entreno11.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Spoken right after the new timer starts, on every start() call, including a restart from
        // onResume.
        if(sharedPref.getBoolean("voz", true)) {
            final String timerStart = getResources().getString(R.string.start2);
            ttsManager.initQueue(timerStart);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it leaves for Clase5ActivityNivel_2 instead of
        // returning to the previous screen.
        isCanceled=true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_2.class));
    }

    private void setUpBottomBanner() {
        // Builds one banner request marked with DEVICE_ID. The listener's callbacks are empty, so
        // load and close events change nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a count that onPause interrupted; a count the user paused stays paused.
        // The flag is cleared before start() so that one interruption gives exactly one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a running count is interrupted. If isPaused or isCanceled is already set, the timer
        // is already stopping itself and resumeOnReturn stays false. For example, leaving for
        // settings at 7400 ms sets resumeOnReturn, and on return start() counts from the last
        // ticked value, near 7400.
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
        // Cancels the timer so that no tick or onFinish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
