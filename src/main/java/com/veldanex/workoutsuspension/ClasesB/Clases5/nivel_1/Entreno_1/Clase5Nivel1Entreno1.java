/*
 * Shows one training day from level 1 of plan 5: fifteen exercise rows, each with a name, an
 * animated GIF from the assets and a seconds label, plus a ten-second countdown with a progress
 * bar that leads into the first workout screen. Tapping a row opens a detail screen with that
 * exercise's title, description, GIF file name and video id, and the share, settings, menu, close
 * and back controls sit alongside. The countdown is coordinated through isPaused, isCanceled and
 * timeRemaining: every tick checks both flags and cancels itself when either is set, while start()
 * clears them and resumes from the saved time. onPause and onResume stop and restart a running
 * countdown when the user leaves the screen and comes back. When the countdown ends uninterrupted,
 * it plays a whistle and speech according to the user's preferences, opens the workout screen, and
 * finishes this activity together with those below it that share its affinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate binds every view and listener but never starts the countdown itself; a countdown begins
 * only from the continuar button or from onResume after onPause stopped a running one.
 */
public class Clase5Nivel1Entreno1 extends AppCompatActivity {

    /**
     * Created and initialized in onCreate, then used only to queue spoken text when the "voz"
     * preference is true, which is also the default when it was never set.
     */
    private TTSManager ttsManager = null;
    /**
     * Assigned near the end of onCreate; the listeners that read it can only fire after onCreate
     * returns, so it is already set when they run.
     */
    private SharedPreferences sharedPref;
    /**
     * Checked by every tick and by onFinish. It is set by the pause button, by share, by settings,
     * by a row tap and by onPause, and it is cleared only in start().
     */
    private boolean isPaused = false;
    /**
     * Treated exactly like isPaused by the timer, but set on close, back and row taps. It is also
     * cleared only in start(), so the continue button restarts even a cancelled countdown.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10 000. It is overwritten on each tick and nowhere
     * else, so a later start() resumes from the value of the last tick that ran.
     */
    private long timeRemaining = 10 * 1000;
    /**
     * The countdown writes its progress here as millisUntilFinished / 100, which is 100 at the
     * start of a fresh ten-second run.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left; textView2 holds the start label until the first tick empties
     * it.
     */
    private TextView textView;
    private TextView textView2;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Null-checked in every lifecycle method before resume, pause or destroy.
     */
    private AdView mBottomBanner;

    /**
     * Building an instance creates and shows the dialog at once; the instance is not kept, and
     * each button's listener closes over the local dialog.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // The dialog has no title, can be dismissed by back or an outside tap, and gets a
            // transparent window background so only the inflated layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            // The close icon only dismisses the dialog; it does not change the countdown flags.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Opens a store page through ACTION_VIEW. Leaving the screen this way goes through
            // onPause, which stops a running countdown and arms its restart for onResume.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.exampleapps.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            // Same ACTION_VIEW route as the button above, so a running countdown is paused and
            // restarted the same way.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and never loses the
        // fields that hold the countdown state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // Header image, day title and description for this training day.
        ImageView imagenH = (ImageView) findViewById(R.id.image);
        imagenH.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia1);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_10);

        // The fifteen names follow the order of the string resources used again for the GIF
        // assets, the detail extras and the video ids below, so reordering one list means
        // reordering them all in step.
        TextView nameEjer01 = (TextView) findViewById(R.id.text01);
        nameEjer01.setText(R.string.trx_11);

        TextView nameEjer02 = (TextView) findViewById(R.id.text02);
        nameEjer02.setText(R.string.trx_15);

        TextView nameEjer03 = (TextView) findViewById(R.id.text03);
        nameEjer03.setText(R.string.trx_02);

        TextView nameEjer04 = (TextView) findViewById(R.id.text04);
        nameEjer04.setText(R.string.trx_01);

        TextView nameEjer05 = (TextView) findViewById(R.id.text05);
        nameEjer05.setText(R.string.trx_03);

        TextView nameEjer06 = (TextView) findViewById(R.id.text06);
        nameEjer06.setText(R.string.trx_04);

        TextView nameEjer07 = (TextView) findViewById(R.id.text07);
        nameEjer07.setText(R.string.trx_05);

        TextView nameEjer08 = (TextView) findViewById(R.id.text08);
        nameEjer08.setText(R.string.trx_06);

        TextView nameEjer09 = (TextView) findViewById(R.id.text09);
        nameEjer09.setText(R.string.trx_07);

        TextView nameEjer10 = (TextView) findViewById(R.id.text10);
        nameEjer10.setText(R.string.trx_08);

        TextView nameEjer11 = (TextView) findViewById(R.id.text11);
        nameEjer11.setText(R.string.trx_09);

        TextView nameEjer12 = (TextView) findViewById(R.id.text12);
        nameEjer12.setText(R.string.trx_10);

        TextView nameEjer13 = (TextView) findViewById(R.id.text13);
        nameEjer13.setText(R.string.trx_12);

        TextView nameEjer14 = (TextView) findViewById(R.id.text14);
        nameEjer14.setText(R.string.trx_13);

        TextView nameEjer15 = (TextView) findViewById(R.id.text15);
        nameEjer15.setText(R.string.trx_14);


        // Each GIF asset is read fully into a byte array before it is handed to the view. On an
        // IOException that row simply stays without an animation and nothing is reported.
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("trx_09.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("trx_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("trx_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImageView15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("trx_14.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {
        }

        // These are fixed labels only; the countdown below runs from timeRemaining and never reads
        // them.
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


        // The whole row layout is the tap target that opens the detail screen.
        final LinearLayout layoutEjer01 = (LinearLayout)
                findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout)
                findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout)
                findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout)
                findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout)
                findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout)
                findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout)
                findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout)
                findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = (LinearLayout)
                findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = (LinearLayout)
                findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = (LinearLayout)
                findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = (LinearLayout)
                findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = (LinearLayout)
                findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = (LinearLayout)
                findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = (LinearLayout)
                findViewById(R.id.layoutEjer15);

        // Resolved once here as final locals so the click listeners, which run later, can capture
        // them. Each title and description pair is read from the same resource.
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

        // Sent unchanged as the "video" extra to the detail screen, one value per row in the same
        // order as the names.
        final String Fvideo01 = "Fk57kheTfgQ";
        final String Fvideo02 = "1vX7DHlMyOo";
        final String Fvideo03 = "S8EtXsz4uhk";
        final String Fvideo04 = "zo6UENcKIsg";
        final String Fvideo05 = "71elshiqis0";
        final String Fvideo06 = "YydaGr2-88o";
        final String Fvideo07 = "Le_HtGd7_SU";
        final String Fvideo08 = "k7OD8v9VTC8";
        final String Fvideo09 = "s-ImSgX1Fl4";
        final String Fvideo10 = "puC1GZkIyxA";
        final String Fvideo11 = "YzOvnvRDBLQ";
        final String Fvideo12 = "X4llxIUyG6s";
        final String Fvideo13 = "0ClPx1LCoBg";
        final String Fvideo14 = "q9oUsnOHtME";
        final String Fvideo15 = "fb1c0VB7pAc";

        // A row tap sets both flags, so a running countdown cancels itself on its next tick.
        // Because isPaused is already true, onPause does not arm resumeOnReturn, and the user
        // resumes from the saved timeRemaining with the continue button. Every row passes the
        // extras "titulo", "desc", "gif" and "video".
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", Fvideo01);
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", Fvideo02);
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", Fvideo03);
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
               intent.putExtra("video", Fvideo04);
               startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", Fvideo05);
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", Fvideo06);
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", Fvideo07);
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", Fvideo08);
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", Fvideo09);
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", Fvideo10);
                startActivity(intent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "trx_09.gif");
                intent.putExtra("video", Fvideo11);
                startActivity(intent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "trx_10.gif");
                intent.putExtra("video", Fvideo12);
                startActivity(intent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", Fvideo13);
                startActivity(intent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", Fvideo14);
                startActivity(intent);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "trx_14.gif");
                intent.putExtra("video", Fvideo15);
                startActivity(intent);
            }
        });

        // The ad banner is loaded before the timer views are bound; its lifecycle follows the
        // activity's own onResume, onPause and onDestroy.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar empties in the opposite direction
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        textView2 = (TextView) findViewById(R.id.timer2);
        // The start label stays visible until the first tick of a countdown clears it.
        textView2.setText(R.string.start);

        // init receives this activity as its context before any listener can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Setting isCanceled makes a running timer stop on its next tick instead of reaching
        // onFinish. The code then opens the level list explicitly rather than relying on whatever
        // screen lies below this one.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Pausing before the chooser opens means onPause finds the countdown already paused, so it
        // does not restart on return; the user continues it by hand.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.exampleapps.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Opening the menu leaves the flags untouched, so the countdown keeps running behind the
        // dialog unless one of its buttons leaves the screen.
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);

        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu dialogMenu = new DialogMenu(Clase5Nivel1Entreno1.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);

        // Pausing before opening settings works as it does for share: the countdown waits for the
        // continue button, and any preference changed there applies at the next sound, because
        // each one is read at play time.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));

            }
        });

        // These are the default shared preferences; "voz" gates speech and "pito" gates the
        // whistle, and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // This is the only button that starts the countdown. Tapping it while a countdown runs
        // replaces that timer and queues the start speech again.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        // The pause speech is queued first, then the flag is set, and the timer cancels itself at
        // its next tick, within about 100 ms. For example, if the last tick saw 6 420 ms,
        // timeRemaining keeps 6 420 and the next start() counts down from there.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    // Runs the countdown from the remaining time; stops on pause or cancel
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Both flags are cleared first; a timer created while either flag was still set would cancel
     * itself on its first tick.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Counts down from timeRemaining with a 100 ms tick, so a resumed run continues from the
        // value saved on the last tick before the pause rather than from the full ten seconds. Each
        // call to start() creates a new timer. A timer still running is cancelled first, so only
        // one counts down.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            // Worked tick: with millisUntilFinished at 7 350, the label shows 7 350 / 1000 = 7,
            // the bar gets 7 350 / 100 = 73, and 7 350 is saved as timeRemaining. Integer division
            // truncates, so a fresh ten-second run shows 9 from its first tick.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Needed because a flag set after the last tick is never seen by onTick, so the end of
            // the run must check the flags again before moving on.
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // The whistle and the spoken cue are gated separately, so either one can be turned
                // off on its own.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }


                // The bar is zeroed by hand because the last tick arrives before the time fully
                // runs out and leaves it slightly above zero.
                progressBar.setProgress(0);
                // The workout screen opens with no transition animation, then finishAffinity
                // finishes this activity along with those below it that share its affinity, so
                // back from the workout does not return here.
                Intent intent = new Intent(Clase5Nivel1Entreno1.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start speech is queued after the timer is scheduled, and it plays on every start(),
        // including the automatic restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Works like the close button: the cancel flag stops a running timer, and the code opens the
     * level list explicitly.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_1.class));
    }
    /**
     * Each request registers DEVICE_ID as a test device before loading. The listener's callbacks
     * are empty, so load and close events cause no action here.
     */
    private void setUpBottomBanner() {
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

    /**
     * The banner resumes first. Then a countdown stopped by onPause restarts from timeRemaining,
     * and the flag is cleared before start() so a later onResume cannot start it a second time.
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
     * Only a countdown that is actually running is stopped and armed for restart. If the user had
     * already paused, cancelled or opened another screen through a button, resumeOnReturn stays
     * false and the countdown waits for the continue button.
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
     * The timer is cancelled here so that no tick or onFinish touches the views or opens the
     * workout screen after the activity is destroyed.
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

}
