/*
 * Runs the level 1 pre-workout screen for class 7. It fills a preview of fifteen exercise rows
 * (name, looping GIF, seconds), then runs a countdown of at most 10 seconds. When the countdown
 * ends, it whistles and speaks according to the "pito" and "voz" preferences, then jumps to
 * MainActivity1. Buttons, lifecycle callbacks and the timer's own callbacks share isPaused,
 * isCanceled and timeLeft. Buttons only set flags, the next tick cancels the timer, and start()
 * builds a fresh timer from timeLeft. onPause and onResume use resumeOnReturn to stop a running
 * countdown when the screen is left and restart it on return.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pantalla de clases:
 */
public class Clase7ActivityNivel_1 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any button can call start(). start(), the pause
     * button and onFinish queue speech through it.
     */
    private TTSManager mTtsManager = null;
    /**
     * Set by the pause, share, edit and row-tap actions and by onPause, and cleared only by
     * start(). While it is true, each tick cancels the timer and onFinish returns without doing
     * anything.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and row taps, and cleared only by start(). It stops the timer on the next
     * tick just as isPaused does, and it also keeps onPause from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds that the next start() counts down from. Every uncancelled tick overwrites it,
     * so a restart continues from the last shown value: pausing after a tick at 6420 restarts a
     * 6420 ms timer. Nothing resets it to 10000 once the countdown has finished.
     */
    private long timeLeft = 10000;
    private ProgressBar progressBar;
    /**
     * textView shows whole seconds left. textView2 holds the start prompt until the first
     * uncancelled tick blanks it.
     */
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every findViewById below depends on this layout being set first; a view id missing from
        // it would make the following setText or setOnClickListener throw.
        setContentView(R.layout.activity_clase);
        ImageView imageHeader = findViewById(R.id.image);
        imageHeader.setImageResource(R.drawable.clases_b_07);
        TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(R.string.clases_b_07);
        TextView textDesc = findViewById(R.id.desc);
        textDesc.setText(R.string.Desc_clases_b_07);
        //Mostrar nombre de ejercicio en vista previa:
        TextView text01 = findViewById(R.id.text01);
        // Each of the fifteen preview rows is labelled with the same trx_01 string.
        text01.setText(R.string.trx_01);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_01);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_01);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_01);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_01);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_01);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_01);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_01);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.trx_01);
        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.trx_01);
        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.trx_01);
        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.trx_01);
        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.trx_01);
        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.trx_01);
        //Mostrar gif de ejercicio en vista previa:
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view before
            // starting its animation. An IOException is swallowed, so a missing or unreadable
            // asset leaves this view empty while the screen still opens.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif02:
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            // Same as gif01. Each row opens and reads the asset separately, so the file is read
            // fifteen times.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif03:
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif04:
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif05:
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif06:
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif07:
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif08:
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif09:
        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif10:
        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif11:
        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif12:
        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif13:
        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif14:
        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        }
        catch (IOException ignore) {
        }
        //gif15:
        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        }
        catch (IOException ignore) {
        }
        //Mostrar segundos de ejercicio en vista previa:
        TextView secs01 = findViewById(R.id.secs01);
        // The seconds shown are fixed text. They are not derived from timeLeft, and the countdown
        // never updates them.
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");
        TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("35");


        // These fifteen row containers are made clickable below, each opening the detail screen
        // for its exercise.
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


        //Nombre de ejercicos para lista de detalles:
        final String titu01 = getString(R.string.trx_01);
        // Titles and descriptions are resolved once here and captured by the row listeners as
        // final locals. Each pair comes from the same trx_01 string.
        final String des01 = getString(R.string.trx_01);

        final String titu02 = getString(R.string.trx_01);
        final String des02 = getString(R.string.trx_01);

        final String titu03 = getString(R.string.trx_01);
        final String des03 = getString(R.string.trx_01);

        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);

        final String titu05 = getString(R.string.trx_01);
        final String des05 = getString(R.string.trx_01);

        final String titu06 = getString(R.string.trx_01);
        final String des06 = getString(R.string.trx_01);

        final String titu07 = getString(R.string.trx_01);
        final String des07 = getString(R.string.trx_01);

        final String titu08 = getString(R.string.trx_01);
        final String des08 = getString(R.string.trx_01);

        final String titu09 = getString(R.string.trx_01);
        final String des09 = getString(R.string.trx_01);

        final String titu10 = getString(R.string.trx_01);
        final String des10 = getString(R.string.trx_01);

        final String titu11 = getString(R.string.trx_01);
        final String des11 = getString(R.string.trx_01);

        final String titu12 = getString(R.string.trx_01);
        final String des12 = getString(R.string.trx_01);

        final String titu13 = getString(R.string.trx_01);
        final String des13 = getString(R.string.trx_01);

        final String titu14 = getString(R.string.trx_01);
        final String des14 = getString(R.string.trx_01);

        final String titu15 = getString(R.string.trx_01);
        final String des15 = getString(R.string.trx_01);


        // Sets both flags before leaving. The next tick then cancels the countdown, and because
        // isPaused is already true when onPause runs, resumeOnReturn is not armed. After the
        // detail screen closes, the countdown stays stopped until play is pressed, and it then
        // continues from timeLeft.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                // DetailActivityClases receives the title, description, GIF asset name and video
                // id under the keys "titulo", "desc", "gif" and "video".
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        // Rows 2 to 15 repeat row 1, each passing its own captured title and description.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        // setUpBottomBanner reads this field, so it must be assigned before that call.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it shrinks toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        mTtsManager = new TTSManager();
        // Initialised here, before any listener that can call start() or queue speech is able to
        // fire.
        mTtsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here: isCanceled makes the next tick stop it
                // (onDestroy also cancels it) and keeps onPause from arming a resume. This screen
                // is then finished and RutinasActivity opened.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasActivity.class));
            }
        });
        //Botón compartir:
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown, so it does not resume by itself when the chooser
                // closes.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a plain-text ACTION_SEND through a chooser, so the user picks the
                // receiving app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Botón menú (info):
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructed only for its side effect, because the constructor builds and shows
                // the menu dialog itself.
                DialogMenu dialogMenu = new DialogMenu(Clase7ActivityNivel_1.this);
            }
        });
        //Botón editar:
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before opening settings. isPaused is already set when
                // onPause runs, so no resume is armed and the user presses play on return. Changed
                // preferences take effect because each getBoolean call reads them afresh.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        //sharedPref:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Botón de continuar:
        final ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play both starts and resumes: start() clears both flags and counts down from
                // whatever timeLeft holds.
                start();
            }
        });
        //Botón de pausa:
        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause phrase only when "voz" is on (true when the key was never
                // saved), then sets isPaused. The timer stops at its next tick, not at once, so
                // timeLeft may move once more before stopping.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    mTtsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });
        // Hands the launching intent to onNewIntent. This class does not override it, so only the
        // inherited handling runs.
        onNewIntent(getIntent());
    }
    //Método start:
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags first, because otherwise the new timer's first tick would see a stale flag
     * and cancel itself. The new timer counts down timeLeft milliseconds with a 100 ms tick
     * interval.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Cancelling the previous timer keeps two timers from ticking together and both writing
        // timeLeft when play is pressed twice or onResume restarts.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeLeft, 100) {

            public void onTick(long millisUntilFinished) {
                // The pause and cancel buttons never stop the timer directly. They only set a
                // flag, and the next tick (within about 100 ms) cancels the timer. timeLeft keeps
                // the value from the last tick that was not cancelled.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Dividing by 100 maps 10000 ms to 100 and 6420 ms to 64. The label above
                    // shows 6420 / 1000 = 6, because integer division truncates.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved only in the uncancelled branch, so a cancelling tick leaves the last
                    // displayed value as the restart point.
                    timeLeft = millisUntilFinished;
                }
            }
            // onFinish returns at once if isPaused or isCanceled is set, even if no tick saw a flag
            // and cancelled the timer first.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                //Si está marcado "pitido":
                if(sharedPref.getBoolean("pito", true)) {
                    // The "pito" preference defaults to true when unset, so a fresh install
                    // whistles.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Comprobar si está activo TTS:
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the exercise name, the same trx_01 string used in the preview.
                    String textoVoz = getResources().getString(R.string.trx_01);
                    mTtsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase7ActivityNivel_1.this, MainActivity1.class);
                startActivity(intent);
                // Turns off the transition animation. finishAffinity then finishes this activity
                // and those below it in the task with the same affinity, so pressing back in
                // MainActivity1 does not return here.
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();
        //Si está marcado, llamar al TTS para decir "Comienza":
        if(sharedPref.getBoolean("voz", true)) {
            //Habla tts
            String textoVoz = getResources().getString(R.string.start2);
            // Announced on every call to start(), including the automatic restart from onResume,
            // and queued right after the timer starts.
            mTtsManager.initQueue(textoVoz);
        }
    }
    @Override
    public void onBackPressed() {
        // Mirrors the close button: isCanceled stops the countdown on the next tick, this screen
        // finishes and RutinasActivity opens.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasActivity.class));
    }
    //Inicio anuncios:
    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device. The listener attached after loadAd
        // has empty callbacks, so ad events change nothing here.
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a countdown that onPause stopped. The flag is cleared before start(), so a
        // later onResume without a new onPause does not restart again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Stops only a timer that is running, with neither flag set. For example, leaving at 4300
        // ms left cancels it at once, so it cannot finish while hidden, and returning restarts
        // from 4300. A timer already stopped by a flag is left alone, so onResume does not revive
        // it.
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
        // Cancelling here stops later ticks or onFinish from touching views or starting
        // MainActivity1 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Cuadro de diálogo menú:
    public class DialogMenu {
        /**
         * Builds and shows the menu dialog with a close icon and two link buttons. It is an inner
         * (non-static) class, so its listeners call the enclosing activity's startActivity.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            (dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // The buttonPro view is bound to buttonOtherApps and the buttonOtherApps view to
            // buttonOtherApps2. The listeners below follow these variables.
            Button buttonOtherApps = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps2 = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Botón versión pro:
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the link with ACTION_VIEW and leaves the dialog showing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });
            // Shown only after every listener is attached.
            dialog.show();
        }
    }
}
