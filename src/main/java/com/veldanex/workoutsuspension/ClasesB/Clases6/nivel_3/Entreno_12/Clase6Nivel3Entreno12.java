/*
 * Shows one workout session screen: fifteen exercise rows, each with a name, a looping animation
 * and a duration label, plus a countdown the user starts before the workout begins. Tapping a row
 * opens a detail screen for that exercise, and the close button and back key return to the level
 * list screen. The countdown shares isPaused, isCanceled and timeRemaining with the click handlers
 * and lifecycle callbacks: a handler sets a flag, the next tick stops the timer, and start() later
 * runs a new timer from the saved remaining time. When the countdown ends with no flag set, it
 * plays optional whistle and voice cues, opens the first workout screen and finishes this screen
 * along with those beneath it that share its affinity. A bottom banner ad is resumed, paused and
 * destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno12 extends AppCompatActivity {

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Set by the pause button, by the share and settings buttons and by row taps. A running timer
     * checks it on each tick and stops itself when it is set. Only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned: set by row taps, the close button and the back key. It has
     * the same effect on the timer as isPaused, and onPause also checks it, so a cancelled
     * countdown is not restarted when the user comes back.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private TextView textView2;
    /**
     * Milliseconds left in the countdown. Each tick that runs stores its value here, so a new
     * timer from start() continues from that point instead of restarting at 10000 ms.
     */
    private long timeRemaining = 10000;
    /**
     * Passed only to the ad request builder in setUpBottomBanner, which marks the device with this
     * id as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen in portrait, so rotation does not recreate the activity and lose the
        // timer state held in these fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //volver vertical
        setContentView(R.layout.activity_clase);

        //BANNER
        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(R.string.dia22);

        TextView desc=findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_01);


        // Rows are labelled in the order trx_11, trx_15, trx_02, trx_01, then trx_03 to trx_10,
        // then trx_12 to trx_14. This order must match the order of the animation assets, the
        // detail extras and the layout ids below, or a row will show one exercise and open
        // another.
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
        final TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.trx_09);
        final TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.trx_10);
        final TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.trx_12);
        final TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.trx_13);
        final TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.trx_14);

        // Each block reads a whole GIF asset into memory and hands the bytes to the view before
        // starting its animation. If an asset cannot be opened, the empty catch leaves that view
        // blank and the remaining blocks still run.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_07.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_09.gif"));
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_10.gif"));
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_12.gif"));
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_13.gif"));
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_14.gif"));
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {

        }

        // Every exercise gets the same fixed duration label of 45. These labels are plain text and
        // are never read back or tied to the countdown, which always starts from timeRemaining.
        final TextView secs01=findViewById(R.id.secs01);
        secs01.setText("45");
        final TextView secs02=findViewById(R.id.secs02);
        secs02.setText("45");
        final TextView secs03=findViewById(R.id.secs03);
        secs03.setText("45");
        final TextView secs04=findViewById(R.id.secs04);
        secs04.setText("45");
        final TextView secs05=findViewById(R.id.secs05);
        secs05.setText("45");
        final TextView secs06=findViewById(R.id.secs06);
        secs06.setText("45");
        final TextView secs07=findViewById(R.id.secs07);
        secs07.setText("45");
        final TextView secs08=findViewById(R.id.secs08);
        secs08.setText("45");
        final TextView secs09=findViewById(R.id.secs09);
        secs09.setText("45");
        final TextView secs10=findViewById(R.id.secs10);
        secs10.setText("45");
        final TextView secs11=findViewById(R.id.secs11);
        secs11.setText("45");
        final TextView secs12=findViewById(R.id.secs12);
        secs12.setText("45");
        final TextView secs13=findViewById(R.id.secs13);
        secs13.setText("45");
        final TextView secs14=findViewById(R.id.secs14);
        secs14.setText("45");
        final TextView secs15=findViewById(R.id.secs15);
        secs15.setText("45");


        // These are the tappable containers for the fifteen rows. Each gets its own listener
        // below, with the same row-to-exercise mapping as the labels above.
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

        // For each row, the title and description extras come from the same string resource, so
        // the detail screen gets one text for both.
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

        // Every row listener follows the same pattern. It sets both flags before leaving, so a
        // running countdown stops on its next tick. Because isPaused is already true, onPause will
        // not arm resumeOnReturn, and the user has to press continue when they come back.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Sends the detail screen the title, the description, the asset name of the same
                // GIF shown in this row, and a video id under the "video" key. The asset name must
                // match a file in assets, because the detail screen receives only the name and not
                // the bytes.
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu01);
                in.putExtra("desc", des01);
                in.putExtra("gif","trx_11.gif");
                in.putExtra("video","Fk57kheTfgQ");
                startActivity(in);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu02);
                in.putExtra("desc", des02);
                in.putExtra("gif","trx_15.gif");
                in.putExtra("video","1vX7DHlMyOo");
                startActivity(in);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu03);
                in.putExtra("desc", des03);
                in.putExtra("gif","trx_02.gif");
                in.putExtra("video","S8EtXsz4uhk");
                startActivity(in);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu04);
                in.putExtra("desc", des04);
                in.putExtra("gif","trx_01.gif");
                in.putExtra("video","zo6UENcKIsg");
                startActivity(in);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu05);
                in.putExtra("desc", des05);
                in.putExtra("gif","trx_03.gif");
                in.putExtra("video","71elshiqis0");
                startActivity(in);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu06);
                in.putExtra("desc", des06);
                in.putExtra("gif","trx_04.gif");
                in.putExtra("video","YydaGr2-88o");
                startActivity(in);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu07);
                in.putExtra("desc", des07);
                in.putExtra("gif","trx_05.gif");
                in.putExtra("video","Le_HtGd7_SU");
                startActivity(in);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu08);
                in.putExtra("desc", des08);
                in.putExtra("gif","trx_06.gif");
                in.putExtra("video","k7OD8v9VTC8");
                startActivity(in);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu09);
                in.putExtra("desc", des09);
                in.putExtra("gif","trx_07.gif");
                in.putExtra("video","s-ImSgX1Fl4");
                startActivity(in);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu10);
                in.putExtra("desc", des10);
                in.putExtra("gif","trx_08.gif");
                in.putExtra("video","puC1GZkIyxA");
                startActivity(in);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu11);
                in.putExtra("desc", des11);
                in.putExtra("gif","trx_09.gif");
                in.putExtra("video","YzOvnvRDBLQ");
                startActivity(in);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu12);
                in.putExtra("desc", des12);
                in.putExtra("gif","trx_10.gif");
                in.putExtra("video","X4llxIUyG6s");
                startActivity(in);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu13);
                in.putExtra("desc", des13);
                in.putExtra("gif","trx_12.gif");
                in.putExtra("video","0ClPx1LCoBg");
                startActivity(in);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu14);
                in.putExtra("desc", des14);
                in.putExtra("gif","trx_13.gif");
                in.putExtra("video","q9oUsnOHtME");
                startActivity(in);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent in = new Intent(Clase6Nivel3Entreno12.this, DetailActivityClases.class);
                in.putExtra("titulo", titu15);
                in.putExtra("desc", des15);
                in.putExtra("gif","trx_14.gif");
                in.putExtra("video","fb1c0VB7pAc");
                startActivity(in);
            }
        });


        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before setUpBottomBanner runs, because that method
        // loads the ad into this field directly.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side. Combined with a
        // progress value that falls on every tick, the visible bar changes in the other direction
        // from what the raw value alone would show.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows a start prompt until the first tick clears this text.
        textView2.setText(R.string.start);

        // The speech manager is created and initialised here, before any handler can queue speech.
        // The pause button and start() both use it through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops a running timer on its next tick. onDestroy also
                // cancels it once finish() takes effect. The level list is then opened as a new
                // screen rather than relying on the back stack.
                isCanceled = true;
                finish();
                final Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_3.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pause flag is set here, so the countdown stops while the share chooser
                // is open. Because isPaused is already true, onPause will not arm an automatic
                // restart.
                isPaused = true;
                //Open intent to share with friends
                Intent intentCompartir = new Intent(Intent.ACTION_SEND);
                intentCompartir.setType("text/plain");
                intentCompartir.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intentCompartir,
                        "Share with"));

            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself. The instance is
                // not kept, and the dialog's own listeners manage it from then on.
                DialogMenu propiedades = new DialogMenu(Clase6Nivel3Entreno12.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stops while settings are edited. Changes to the "voz" and "pito"
                // preferences take effect the next time they are read, because every check reads
                // sharedPref at the moment it is needed.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Stored in a field because the pause handler and the timer callbacks read the "voz" and
        // "pito" flags from it each time they run. Each read defaults to true when the key is
        // missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue and first start are the same action. start() clears both flags and runs
                // a new timer from timeRemaining, so pressing it during a countdown replaces the
                // running timer instead of adding a second one.
                start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause cue is queued only when voice cues are enabled, or the key is
                // absent. The flag is set either way, so the timer stops on its next tick whether
                // or not anything is spoken.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        // Passes the launching intent through the onNewIntent hook once setup is complete.
        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Runs every time the countdown starts or continues. It clears both flags before building the
     * new timer so that its first tick does not immediately cancel it, and it queues the spoken
     * start cue after the timer has started.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Cancelling the previous timer first stops two timers from writing to timeRemaining and
        // the views at once when start() is called repeatedly.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            // Pause and cancel flags are checked here, so setting one takes effect on the next
            // tick, up to 100 ms later. On that tick timeRemaining is not updated, so it keeps the
            // value from the last tick that ran.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so for example 7350 ms left shows as 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Converts milliseconds to hundred-millisecond steps: 10000 gives 100 at the
                    // start, 7350 gives 73, and values under 100 give 0.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs the end-of-countdown actions only when no flag is set, so a pause or cancel
            // that lands in the final interval suppresses the cues and the navigation.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The whistle is played only when the "pito" preference is true or missing, and
                // speech is queued only when "voz" is true or missing. The two are independent, so
                // either, both or neither may play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceId = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(utteranceId);
                }
                // Resets the bar before this screen is left.
                progressBar.setProgress(0);
                // Opens the first workout screen with no transition animation, then finishAffinity
                // finishes this activity together with the activities beneath it in the task that
                // share its affinity. Back from the workout screen therefore does not return here.
                final Intent intent = new Intent(Clase6Nivel3Entreno12.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // The start cue is queued right after the timer starts, so speech overlaps the first ticks
        // instead of delaying them.
        if (sharedPref.getBoolean("voz", true)) {
            String utteranceId = getResources().getString(R.string.start2);
            ttsManager.initQueue(utteranceId);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does the same as the close button: it marks the countdown as cancelled,
        // finishes this screen and opens the level list screen.
        isCanceled = true;
        finish();
        final Intent intent = new Intent(this, Clase6ActivityNivel_3.class);
        startActivity(intent);
    }
    //_________________________________________________________
    //BANNER
    //_________________________________________________________


    private void setUpBottomBanner() {

        // Builds the request with the test device set and loads it into the banner. Both listener
        // callbacks are empty, so load and close events have no effect on this screen.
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

    //_________________________________________________________
    //ADMOB
    //_________________________________________________________

    @Override
    public void onResume() {
        // Forwards the resume to the banner, and restarts the countdown only if onPause stopped a
        // countdown that was running. Clearing resumeOnReturn before calling start() makes sure
        // this happens once per return.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that was running (created, not paused, not cancelled) is stopped here
        // and marked for restart in onResume. Setting isPaused as well means a late tick also
        // cancels the timer, and a later onPause does not arm the restart a second time.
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
        // Cancels any timer still pending, so its callbacks cannot touch views or start activities
        // after this activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Non-static inner class, so its click handlers can call this activity's startActivity.
     * Building and showing the dialog all happen in the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            // The dialog is untitled and can be dismissed with the back key or an outside tap. Its
            // window background is set transparent so that only the custom layout's own drawing
            // shows.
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
                    // Both store buttons open a public store page through an ACTION_VIEW intent,
                    // which the system resolves to whichever installed app handles that link. The
                    // dialog stays open behind the launched page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent1);
                }
            });

            // The dialog is shown only once all three listeners have been attached. No reference
            // to it is kept outside the close button's listener.
            dialog.show();
        }
    }

}
