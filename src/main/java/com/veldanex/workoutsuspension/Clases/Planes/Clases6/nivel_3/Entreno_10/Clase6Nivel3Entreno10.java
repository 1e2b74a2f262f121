/*
 * Shows the overview of one training day: a title, a description and eight exercise rows, each
 * with a name, a looping gif, a fixed "20" seconds label and a tap that opens the detail screen. A
 * 10-second start countdown runs only after the continue button calls start(). Its ticks update a
 * seconds label and a progress bar and record timeRemaining, and when it ends the screen may
 * whistle and speak the first exercise's name, then opens MainActivity1 and clears itself with
 * finishAffinity. Pause, share and the exercise rows stop the countdown through isPaused and
 * isCanceled, which the running timer checks on each tick. onPause stops a running countdown and
 * onResume restarts it from timeRemaining, while close and back return to the level list.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance has at most one live CountDownTimer, which start() replaces. All listeners and
 * lifecycle methods coordinate with it through the flag fields and timeRemaining.
 */
public class Clase6Nivel3Entreno10 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * The timer stops itself on its next tick when either flag is set. isPaused marks a user
     * pause or an activity pause; isCanceled marks leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Length of the start countdown in milliseconds and, after each running tick, what remains of
     * it. start() always begins from this value, so a stopped countdown resumes instead of
     * restarting at 10 seconds.
     */
    private long timeRemaining = 10000;

    //dispositivo test google admob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(R.string.dia12);

        TextView textViewDesc = (TextView) findViewById(R.id.desc);
        textViewDesc.setText(R.string.Desc_planes_19);

        TextView textViewTitulo01 = (TextView) findViewById(R.id.text01);
        textViewTitulo01.setText(R.string.z11);
        TextView textViewTitulo02 = (TextView) findViewById(R.id.text02);
        textViewTitulo02.setText(R.string.z15);
        TextView textViewTitulo03 = (TextView) findViewById(R.id.text03);
        textViewTitulo03.setText(R.string.z78);
        TextView textViewTitulo04 = (TextView) findViewById(R.id.text04);
        textViewTitulo04.setText(R.string.z01);
        TextView textViewTitulo05 = (TextView) findViewById(R.id.text05);
        textViewTitulo05.setText(R.string.z38);
        TextView textViewTitulo06 = (TextView) findViewById(R.id.text06);
        textViewTitulo06.setText(R.string.z73);
        TextView textViewTitulo07 = (TextView) findViewById(R.id.text07);
        textViewTitulo07.setText(R.string.z102);
        TextView textViewTitulo08 = (TextView) findViewById(R.id.text08);
        textViewTitulo08.setText(R.string.z37);

        // Each gif is loaded in its own try block, so a missing or unreadable asset leaves only
        // that view empty while the others still load.
        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream miStream = getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream miStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream miStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream miStream = getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream miStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream miStream = getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream miStream = getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream miStream = getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(miStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        // These labels are fixed text, and no timer in this screen reads them.
        TextView tv1 = (TextView) findViewById(R.id.secs01);
        tv1.setText("20");
        TextView tv2 = (TextView) findViewById(R.id.secs02);
        tv2.setText("20");
        TextView tv3 = (TextView) findViewById(R.id.secs03);
        tv3.setText("20");
        TextView tv4 = (TextView) findViewById(R.id.secs04);
        tv4.setText("20");
        TextView tv5 = (TextView) findViewById(R.id.secs05);
        tv5.setText("20");
        TextView tv6 = (TextView) findViewById(R.id.secs06);
        tv6.setText("20");
        TextView tv7 = (TextView) findViewById(R.id.secs07);
        tv7.setText("20");
        TextView tv8 = (TextView) findViewById(R.id.secs08);
        tv8.setText("20");

        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layout4 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layout5 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layout6 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layout7 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layout8 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // The strings are resolved once here as final locals so each row's anonymous listener can
        // capture its own title and description.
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

        layout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening a detail screen sets both flags, so a running countdown cancels itself
                // on its next tick. Because the flags are already set, onPause does not arm
                // resumeOnReturn, and the countdown stays stopped on return until continue resumes
                // it from timeRemaining.
                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu01);
                itemintent.putExtra("desc", des01);
                // The gif name matches the asset loaded into the first row above, so the detail
                // screen shows the same animation.
                itemintent.putExtra("gif", "z11.gif");
                itemintent.putExtra("video", "FgA3zq0ygXE");
                startActivity(itemintent);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu02);
                itemintent.putExtra("desc", des02);
                itemintent.putExtra("gif", "z15.gif");
                itemintent.putExtra("video", "SzlE8B9SV6U");
                startActivity(itemintent);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu03);
                itemintent.putExtra("desc", des03);
                itemintent.putExtra("gif", "z78.gif");
                itemintent.putExtra("video", "P4JLDGwpY1w");
                startActivity(itemintent);
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu04);
                itemintent.putExtra("desc", des04);
                itemintent.putExtra("gif", "z01.gif");
                itemintent.putExtra("video", "qcRAk5ydfu0");
                startActivity(itemintent);
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu05);
                itemintent.putExtra("desc", des05);
                itemintent.putExtra("gif", "z38.gif");
                itemintent.putExtra("video", "8XToAM3I8YE");
                startActivity(itemintent);
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu06);
                itemintent.putExtra("desc", des06);
                itemintent.putExtra("gif", "z73.gif");
                itemintent.putExtra("video", "CfPpScpPQVc");
                startActivity(itemintent);
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu07);
                itemintent.putExtra("desc", des07);
                itemintent.putExtra("gif", "z102.gif");
                itemintent.putExtra("video", "qWGC6RQJqGk");
                startActivity(itemintent);
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent itemintent = new Intent(Clase6Nivel3Entreno10.this, DetailActivityClases.class);
                itemintent.putExtra("titulo", titu08);
                itemintent.putExtra("desc", des08);
                itemintent.putExtra("gif", "z37.gif");
                itemintent.putExtra("video", "rOmAC7jScvU");
                startActivity(itemintent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the filled part shrinks toward the opposite
        // end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start text stays until the first running tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Created in onCreate before any button can be pressed, so start(), pause and the finish
        // callback can all speak through it.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // isCanceled is set before finishing so a running countdown stops on its next tick
                // and its finish callback returns without opening the workout.
                isCanceled = true;
                finish();
                // The level list is started after finish(), so this screen does not stay on the
                // back stack.
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isPaused is set, so the countdown stops on its next tick. onPause then
                // finds it already paused and does not arm a resume, so continue must be pressed
                // again after sharing.
                isPaused = true;

                Intent compartirIntent = new Intent(Intent.ACTION_SEND);
                compartirIntent.setType("text/plain");
                compartirIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartirIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog; nothing else is needed from
                // the instance.
                DialogMenu dialog = new DialogMenu(Clase6Nivel3Entreno10.this);
            }
        });

        ImageView buttonEdit = (ImageView) findViewById(R.id.buttonEditar);
        buttonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The settings screen opens without touching the flags, so onPause stops a running
                // countdown and arms resumeOnReturn, and the countdown restarts when this screen
                // resumes.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before onCreate returns, which is before any listener or start() can read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first press starts from 10000 ms, and later presses continue from whatever
                // timeRemaining holds.
                start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause speaks when "voz" is on (the default) and sets the flag, and the timer is
                // cancelled by its own next tick. Pressing it before start() has no effect on any
                // timer.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Null until start() first runs. After that it holds the latest timer, which may already be
     * cancelled or finished.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a new countdown from timeRemaining. After a pause at 6400 ms
     * remaining, a call runs a 6400 ms timer whose ticks begin near 6 on the label and 64 on the
     * bar.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;
        long timeLeftInMillis = timeRemaining;
        // Any earlier timer is cancelled first, so two timers never write timeRemaining and the
        // views at the same time.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how the pause button works. The last seen
                // millisUntilFinished has already been saved in timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Dividing by 100 maps the 10000 ms countdown onto 0 to 100, so 7300 ms left
                    // gives 73.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or cancel is ignored, so only an
                // uninterrupted countdown opens the workout.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken name is the first exercise's, the one shown in the first row.
                    String string = getResources().getString(R.string.z11);
                    ttsManager.initQueue(string);
                }

                progressBar.setProgress(0); // Visual Feedback
                Intent intent = new Intent(Clase6Nivel3Entreno10.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the activities below it in the task that
                // share its affinity, so back from the workout does not return here.
                finishAffinity();

            }
        }.start();

        // The start announcement is spoken on every call, including the automatic restart from
        // onResume.
        if (sharedPref.getBoolean("voz", true)) {

            String string = getResources().getString(R.string.start2);
            ttsManager.initQueue(string);
        }
    }

    @Override

    public void onBackPressed() {

        // Back behaves like the close button: it cancels the countdown, finishes and opens the
        // level list.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    /**
     * Loads one ad into the bottom banner with DEVICE_ID registered as a test device. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    /**
     * Creating an instance builds and shows the menu dialog. Its close icon dismisses it, while
     * the two other buttons open fixed store pages with ACTION_VIEW and leave the dialog open.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browserIntent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(browserIntent);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a later resume with no pause in between does not
        // restart the countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        // Pausing the activity pauses the ad view and a running workout countdown.
        super.onPause();

        // Only a countdown that exists and is neither paused nor cancelled is stopped here. A
        // countdown the user already paused stays paused after returning, since resumeOnReturn is
        // not set.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // Cancelling directly stops the countdown now instead of on its next tick, and
            // isPaused makes any callback that still arrives return early.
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
        // Cancelling the countdown keeps any further callbacks from it from touching views or
        // opening the workout after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
