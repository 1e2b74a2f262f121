/*
 * Shows one training session: fifteen exercise rows, each with a name, a looping GIF read from
 * assets, a fixed "40" label and a tap that opens DetailActivityClases, above a countdown that
 * starts at ten seconds. The countdown state is in isPaused, isCanceled and timeRemaining, which
 * the row, share, settings, pause, close and back handlers set and the timer callbacks read on
 * every tick; the continue button calls start(), which builds a new timer from timeRemaining. If
 * the countdown ends with neither flag set, it plays the whistle and speaks the first exercise's
 * name as the stored preferences allow, opens MainActivity1 and closes this activity together with
 * the ones below it. onPause stops a running countdown and onResume starts it again, and both also
 * forward to the bottom banner.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel2Entreno1 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * textView shows the whole seconds left, and textView2 shows the start prompt until the first
     * running tick clears it.
     */
    private TextView textView, textView2;
    /**
     * Read for the keys "voz", which gates every spoken prompt, and "pito", which gates the
     * whistle; each defaults to true when unset and is read again at every check, so a change made
     * in settings applies to the next prompt.
     */
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate, then used by the pause button and by both timer
     * callbacks.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Marks this device ID as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by the row taps, share, settings, the pause button and onPause; only start() clears it.
     * While it is set, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set by the row taps, the close button and back; only start() clears it. It stops the timer
     * the same way isPaused does and keeps onFinish from opening the workout.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left in the countdown. It starts at 10000, so the first run shows 10 and a
     * progress of 100. Each running tick updates it, and start() uses it as the length of each new
     * timer, which is how a pause resumes where it stopped.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait stops rotation from recreating the activity, which would
        // reset the countdown fields to their starting values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.planes56_entreno1);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.planes56_desc_entreno1);

        // The row names use the same string resources as the titles sent to the detail screen; z11
        // in row 1 is also the name spoken when the countdown finishes.
        final TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.z11);
        final TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.z15);
        final TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.z78);
        final TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.z01);
        final TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.z38);
        final TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.z73);
        final TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.z102);
        final TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.z37);
        final TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.z32);
        final TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.z64);
        final TextView text11 = (TextView) findViewById(R.id.text11);
        text11.setText(R.string.z33);
        final TextView text12 = (TextView) findViewById(R.id.text12);
        text12.setText(R.string.z55);
        final TextView text13 = (TextView) findViewById(R.id.text13);
        text13.setText(R.string.z49);
        final TextView text14 = (TextView) findViewById(R.id.text14);
        text14.setText(R.string.z43);
        final TextView text15 = (TextView) findViewById(R.id.text15);
        text15.setText(R.string.z75);

        // Each GIF block reads the whole asset into memory, hands the bytes to its view and starts
        // the animation. An IOException is caught and ignored, so a failed read skips only that
        // view and setup goes on.
        GifImageView gifImageView01 = (GifImageView)findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView)findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView)findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = (GifImageView)findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = (GifImageView)findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView)findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView)findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = (GifImageView)findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z37.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView09 = (GifImageView)findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView10 = (GifImageView)findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z64.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView11 = (GifImageView)findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z33.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView12 = (GifImageView)findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z55.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView13 = (GifImageView)findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z49.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView14 = (GifImageView)findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView15 = (GifImageView)findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z75.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        // All fifteen rows get the same "40" label. These labels are separate from the countdown,
        // which runs on timeRemaining.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView) findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) findViewById(R.id.secs15);
        secs15.setText("40");

        // These row containers are the tap targets for the listeners below, in the same order as
        // textNN and gifNN.
        LinearLayout linearLayout01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout linearLayout02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout linearLayout03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout linearLayout04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout linearLayout05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout linearLayout06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout linearLayout07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout linearLayout08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout linearLayout09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout linearLayout10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout linearLayout11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout linearLayout12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout linearLayout13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout linearLayout14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout linearLayout15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and declared final so the anonymous row
        // listeners can capture them.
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

        // Every row listener sets both flags before opening the detail screen. The running
        // countdown then stops on its next tick, and onPause finds a flag already set, so it does
        // not set resumeOnReturn. After coming back, the user has to tap continue, which resumes
        // from the saved timeRemaining. The extras are the title, the description, the GIF asset
        // name and a video value, passed as they are.
        linearLayout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent01 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent01.putExtra("titulo", titu01);
                intent01.putExtra("desc", des01);
                intent01.putExtra("gif", "z11.gif");
                intent01.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent01);
            }
        });

        linearLayout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent02 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent02.putExtra("titulo", titu02);
                intent02.putExtra("desc", des02);
                intent02.putExtra("gif", "z15.gif");
                intent02.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent02);
            }
        });

        linearLayout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent03 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent03.putExtra("titulo", titu03);
                intent03.putExtra("desc", des03);
                intent03.putExtra("gif", "z78.gif");
                intent03.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent03);
            }
        });

        linearLayout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent04 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent04.putExtra("titulo", titu04);
                intent04.putExtra("desc", des04);
                intent04.putExtra("gif", "z01.gif");
                intent04.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent04);
            }
        });

        linearLayout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent05 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent05.putExtra("titulo", titu05);
                intent05.putExtra("desc", des05);
                intent05.putExtra("gif", "z38.gif");
                intent05.putExtra("video", "8XToAM3I8YE");
                startActivity(intent05);
            }
        });

        linearLayout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent06 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent06.putExtra("titulo", titu06);
                intent06.putExtra("desc", des06);
                intent06.putExtra("gif", "z73.gif");
                intent06.putExtra("video", "CfPpScpPQVc");
                startActivity(intent06);
            }
        });

        linearLayout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent07 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent07.putExtra("titulo", titu07);
                intent07.putExtra("desc", des07);
                intent07.putExtra("gif", "z102.gif");
                intent07.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent07);
            }
        });

        linearLayout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent08 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent08.putExtra("titulo", titu08);
                intent08.putExtra("desc", des08);
                intent08.putExtra("gif", "z37.gif");
                intent08.putExtra("video", "rOmAC7jScvU");
                startActivity(intent08);
            }
        });

        linearLayout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent09 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent09.putExtra("titulo", titu09);
                intent09.putExtra("desc", des09);
                intent09.putExtra("gif", "z32.gif");
                intent09.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent09);
            }
        });

        linearLayout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent10 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent10.putExtra("titulo", titu10);
                intent10.putExtra("desc", des10);
                intent10.putExtra("gif", "z64.gif");
                intent10.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent10);
            }
        });

        linearLayout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent11 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent11.putExtra("titulo", titu11);
                intent11.putExtra("desc", des11);
                intent11.putExtra("gif", "z33.gif");
                intent11.putExtra("video", "R4repvKqAmw");
                startActivity(intent11);
            }
        });

        linearLayout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent12 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent12.putExtra("titulo", titu12);
                intent12.putExtra("desc", des12);
                intent12.putExtra("gif", "z55.gif");
                intent12.putExtra("video", "yadSyxuu0DA");
                startActivity(intent12);
            }
        });

        linearLayout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent13 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent13.putExtra("titulo", titu13);
                intent13.putExtra("desc", des13);
                intent13.putExtra("gif", "z49.gif");
                intent13.putExtra("video", "P7nsub4t6AE");
                startActivity(intent13);
            }
        });

        linearLayout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent14 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent14.putExtra("titulo", titu14);
                intent14.putExtra("desc", des14);
                intent14.putExtra("gif", "z43.gif");
                intent14.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent14);
            }
        });

        // The last row follows the same pattern; a new exercise needs its own row ids, its string
        // pair and its GIF name kept in step across all the blocks above.
        linearLayout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent15 = new Intent(Clase5Nivel2Entreno1.this, DetailActivityClases.class);
                intent15.putExtra("titulo", titu15);
                intent15.putExtra("desc", des15);
                intent15.putExtra("gif", "z75.gif");
                intent15.putExtra("video", "sFNgGBd9M7w");
                startActivity(intent15);
            }
        });

        // ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This call has to follow the findViewById just above, because setUpBottomBanner uses the
        // field with no null check.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn from the opposite end. Its value is tenths of a
        // second left, as set in onTick.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Initialised with this activity before any handler or timer callback can hand it text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Close sets isCanceled so a running countdown stops and can never reach onFinish, then
        // finishes this screen and opens the level list again.
        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });

        // Share sets only isPaused, so the countdown stops while the chooser is shown. Because a
        // flag is already set, onPause does not set resumeOnReturn, and the user resumes with
        // continue. The shared text is a plain-text store link.
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Building a DialogMenu shows the menu straight away. The instance is not kept, and the
        // countdown is not paused.
        ImageView imageViewMenu = (ImageView) findViewById(R.id.buttonMenu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMenu dialog = new DialogMenu(Clase5Nivel2Entreno1.this);
            }
        });

        // Settings pauses the countdown before opening. Because sharedPref is read at each check,
        // changes to "voz" or "pito" take effect when the user continues.
        ImageView imageViewEditar = (ImageView) findViewById(R.id.buttonEditar);
        imageViewEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned here, before any click or timer callback can run, since those are the only
        // readers.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView imageViewCont = (ImageView) findViewById(R.id.continuar);
        imageViewCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same call serves the first start and every resume; it always runs from the
                // current timeRemaining.
                start();
            }
        });

        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause announcement is handed to the speech helper before the flag is set.
                // The timer then cancels itself on its next tick, and timeRemaining keeps the last
                // running value.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Null until the first start(). At most one timer is active, because start() cancels the
     * previous one.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with one of timeRemaining milliseconds that
     * ticks every 100 ms, starts it, and then hands the start2 prompt to speech if "voz" allows.
     * For example, after a pause at 6420 ms, tapping continue runs a 6420 ms timer.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Without this cancel, an earlier timer that was still running would see the flags just
        // cleared and keep ticking next to the new one. Both would write timeRemaining, and both
        // could reach onFinish and open MainActivity1 twice.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The next tick sees a flag and stops a paused or canceled timer, so timeRemaining
                // keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Integer division gives the numbers shown: 7350 ms left shows "7" and sets
                    // the progress to 73, and 999 ms shows "0" with a progress of 9.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // A timer stopped by a flag can still get here, so this check keeps a paused or
                // canceled countdown from playing sounds or leaving the screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // z11 is row 1's label, so the first exercise's name is announced as the
                    // workout opens.
                    String texto = getResources().getString(R.string.z11);
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                // With the transition animation turned off, finishAffinity finishes this activity
                // and the ones below it in the task that share its affinity, so going back from
                // MainActivity1 does not land on this countdown.
                Intent i = new Intent(Clase5Nivel2Entreno1.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // This prompt is spoken after every start(), including the restarts from continue and from
        // onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.start2);
            ttsManager.initQueue(texto);
        }
    }

    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_2.class));
    }

    /**
     * Builds and shows the menu dialog from inside its constructor; nothing keeps the instance,
     * and the dialog lives until it is dismissed or the user leaves through one of its links.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            // Build dialog
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature has to come before setContentView, and the transparent window
            // background lets the layout's own shape show without the default frame.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // Init buttons
            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens another app's store page with ACTION_VIEW; the dialog stays open behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browser = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browser);
                }
            });
            // Opens a developer page in the store the same way; the dialog is not dismissed.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browser = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(browser);
                }
            });

            // Display dialog
            dialog.show();
        }
    }

    /**
     * Starts loading one ad request into the banner and attaches a listener whose callbacks are
     * empty, so ad events do not affect the countdown.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is only set by onPause, so this restarts only a countdown that was
        // running when the screen was hidden. start() clears it and runs from the saved
        // timeRemaining; for example, leaving at 4300 ms resumes with a 4300 ms timer and speaks
        // the start prompt again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a timer that was running with neither flag set. It cancels the timer at
        // once instead of waiting for a tick, and sets isPaused so any late callback stops or
        // returns.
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
        // Cancelling here keeps timer callbacks from touching views or starting MainActivity1
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
