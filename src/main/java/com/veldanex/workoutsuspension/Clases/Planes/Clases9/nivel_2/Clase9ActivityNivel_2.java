/*
 * Shows the preview screen for one level of a workout plan. It has eight exercise rows, each with
 * a title, a GIF animation from assets and a 30-second label, plus a bottom banner ad and a
 * 10-second countdown that then opens the first workout screen. onCreate fills the rows and wires
 * every button, and the continue button calls start, which builds a fresh countdown from
 * timeRemaining. The other handlers stop the countdown by setting isPaused or isCanceled; the next
 * tick sees the flag and cancels. onPause and onResume use resumeOnReturn to stop a running
 * countdown while the screen is hidden and restart it from where it stopped.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase9ActivityNivel_2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device ID.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate, then used for spoken cues whenever the voz preference
     * is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick and in onFinish, so setting it stops the countdown at its next tick
     * while keeping timeRemaining. The pause, share and edit buttons, the exercise rows and
     * onPause set it, and only start clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back and the exercise rows, and cleared only by start; while true,
     * onFinish returns without opening the workout screen.
     */
    private boolean isCanceled = false;
    /**
     * Length of the next countdown in milliseconds, starting at 10,000. Each live tick overwrites
     * it, so pausing at 6,300 ms makes the next start build a 6,300 ms countdown. Nothing in this
     * class sets it back to 10,000.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and resets the countdown
        // fields.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_09);

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(R.string.planes_09);

        TextView desc = (TextView) this.findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_09);

        // Exercise titles for the eight rows; the same string resources are read again below for
        // the detail screen extras.
        TextView text01 = (TextView) this.findViewById(R.id.text01);
        text01.setText(R.string.z02);

        TextView text02 = (TextView) this.findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = (TextView) this.findViewById(R.id.text03);
        text03.setText(R.string.z52);

        TextView text04 = (TextView) this.findViewById(R.id.text04);
        text04.setText(R.string.z44);

        TextView text05 = (TextView) this.findViewById(R.id.text05);
        text05.setText(R.string.z23);

        TextView text06 = (TextView) this.findViewById(R.id.text06);
        text06.setText(R.string.z38);

        TextView text07 = (TextView) this.findViewById(R.id.text07);
        text07.setText(R.string.z78);

        TextView text08 = (TextView) this.findViewById(R.id.text08);
        text08.setText(R.string.z93);

        // Each GIF reads its whole asset into a byte array before animating. An IOException is
        // caught per row, so an asset that fails to open leaves only that view blank and the later
        // rows still load.
        GifImageView gif01 = (GifImageView) this.findViewById(R.id.gif01);
        try {
            InputStream testGif = getAssets().open("z02.gif");
            gif01.setBytes(IOUtils.toByteArray(testGif));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) this.findViewById(R.id.gif02);
        try {
            InputStream testGif = getAssets().open("z15.gif");
            gif02.setBytes(IOUtils.toByteArray(testGif));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) this.findViewById(R.id.gif03);
        try {
            InputStream testGif = getAssets().open("z52.gif");
            gif03.setBytes(IOUtils.toByteArray(testGif));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) this.findViewById(R.id.gif04);
        try {
            InputStream testGif = getAssets().open("z44.gif");
            gif04.setBytes(IOUtils.toByteArray(testGif));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) this.findViewById(R.id.gif05);
        try {
            InputStream testGif = getAssets().open("z23.gif");
            gif05.setBytes(IOUtils.toByteArray(testGif));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) this.findViewById(R.id.gif06);
        try {
            InputStream testGif = getAssets().open("z38.gif");
            gif06.setBytes(IOUtils.toByteArray(testGif));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) this.findViewById(R.id.gif07);
        try {
            InputStream testGif = getAssets().open("z78.gif");
            gif07.setBytes(IOUtils.toByteArray(testGif));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) this.findViewById(R.id.gif08);
        try {
            InputStream testGif = getAssets().open("z93.gif");
            gif08.setBytes(IOUtils.toByteArray(testGif));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every exercise shows the same fixed 30-second label; it is not derived from the
        // countdown.
        TextView secs01 = (TextView) this.findViewById(R.id.secs01);
        secs01.setText("30");

        TextView secs02 = (TextView) this.findViewById(R.id.secs02);
        secs02.setText("30");

        TextView secs03 = (TextView) this.findViewById(R.id.secs03);
        secs03.setText("30");

        TextView secs04 = (TextView) this.findViewById(R.id.secs04);
        secs04.setText("30");

        TextView secs05 = (TextView) this.findViewById(R.id.secs05);
        secs05.setText("30");

        TextView secs06 = (TextView) this.findViewById(R.id.secs06);
        secs06.setText("30");

        TextView secs07 = (TextView) this.findViewById(R.id.secs07);
        secs07.setText("30");

        TextView secs08 = (TextView) this.findViewById(R.id.secs08);
        secs08.setText("30");


        // The layout has fifteen row slots. Rows 1 to 8 get click handlers below and rows 9 to 15
        // are hidden.
        final LinearLayout layoutEjer01 = (LinearLayout) this.findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) this.findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) this.findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) this.findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) this.findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) this.findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) this.findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout) this.findViewById(R.id.layoutEjer08);

        final LinearLayout layoutEjer09 = (LinearLayout) this.findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = (LinearLayout) this.findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = (LinearLayout) this.findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = (LinearLayout) this.findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = (LinearLayout) this.findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = (LinearLayout) this.findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = (LinearLayout) this.findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and captured as finals by the row click
        // handlers.
        final String titu01 = this.getString(R.string.z02);
        final String des01 = this.getString(R.string.Desc_z02);

        final String titu02 = this.getString(R.string.z15);
        final String des02 = this.getString(R.string.Desc_z15);

        final String titu03 = this.getString(R.string.z52);
        final String des03 = this.getString(R.string.Desc_z52);

        final String titu04 = this.getString(R.string.z44);
        final String des04 = this.getString(R.string.Desc_z44);

        final String titu05 = this.getString(R.string.z23);
        final String des05 = this.getString(R.string.Desc_z23);

        final String titu06 = this.getString(R.string.z38);
        final String des06 = this.getString(R.string.Desc_z38);

        final String titu07 = this.getString(R.string.z78);
        final String des07 = this.getString(R.string.Desc_z78);

        final String titu08 = this.getString(R.string.z93);
        final String des08 = this.getString(R.string.Desc_z93);

        // Opening an exercise detail sets both flags, so the countdown cancels on its next tick.
        // Because the flags are already set when onPause runs, resumeOnReturn stays false and the
        // countdown does not restart on return; the continue button has to be tapped.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z02.gif");
                // The extras carry the title, the description, the asset name of the same GIF
                // shown in the row, and a video identifier. Rows 2 to 8 repeat this pattern with
                // their own values.
                intent.putExtra("video", "sNKyT22Drak");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        // Same flow as row 1, with the second exercise's title, description, GIF and video.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z44.gif");
                intent.putExtra("video", "47MsLuknI1w");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z93.gif");
                intent.putExtra("video", "Q2eWSg5oHZw");
                Clase9ActivityNivel_2.this.startActivity(intent);
            }
        });

        // This plan has only eight exercises, so the unused slots are set to GONE, which frees
        // their space in the layout rather than leaving gaps.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //BannerAnuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, because setUpBottomBanner loads the ad
        // into it straight away.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other end as the progress values fall.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // timer2 shows the start prompt until the first live tick clears it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // Initialised with this activity before either start or the pause button can queue speech.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled first makes a running countdown cancel on its next tick and
                // makes onFinish return early. That way it cannot open the workout screen after
                // the user has gone back to the routine list.
                isCanceled = true;
                Clase9ActivityNivel_2.this.finish();
                startActivity(new Intent(Clase9ActivityNivel_2.this.getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        //Boton Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so onPause finds the countdown already paused and does not
                // arm resumeOnReturn. After the chooser closes, the countdown stays stopped until
                // continue is tapped.
                isPaused = true;
                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Clase9ActivityNivel_2.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView buttonMenu = (ImageView) this.findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Clase9ActivityNivel_2 activity = Clase9ActivityNivel_2.this;
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                new DialogMenu(Clase9ActivityNivel_2.this);
            }
        });

        //Boton editar usuario
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening settings; as with share, it does not resume
                // by itself when the user returns.
                isPaused = true;
                Intent intent = new Intent(Clase9ActivityNivel_2.this
                        .getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Read by start, onFinish and the pause button for the keys voz (spoken cues) and pito
        // (whistle), both treated as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = (ImageView) this.findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Starts the countdown, or resumes it from timeRemaining after a pause.
                start();
            }
        });

        ImageView buttonPausa = (ImageView) this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The pause cue is queued even if the countdown is already paused. Setting
                // isPaused lets the next tick cancel the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        Intent intent = getIntent();
        onNewIntent(intent);
    }

    /**
     * Only one countdown is meant to run at a time: start cancels the previous one before
     * replacing it, and onPause and onDestroy cancel it as well.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing countdown with one running timeRemaining
     * milliseconds at a 100 ms interval, and queues a spoken start cue when voz is on. Tapping
     * continue twice cancels the first timer before building the second, so two timers never run
     * together.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stopping is done from inside the tick by calling cancel. timeRemaining is not
                // updated on that tick, so a resume starts from the last value shown.
                if ((!isPaused) && (!isCanceled)) {
                    // Integer division truncates the seconds: 7,450 ms shows 7 and 950 ms shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // One progress step per 100 ms, so 10,000 ms gives 100 and 7,450 ms gives 74.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Covers a pause or cancel that arrives after the last tick, so a stopped
                // countdown never whistles, speaks or navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String dInfo = getResources().getString(R.string.z01);
                    ttsManager.initQueue(dInfo);
                }
                progressBar.setProgress(0);
                // Opens the first workout screen without a transition animation. finishAffinity
                // then closes this activity together with the activities below it that share its
                // affinity, so back from the workout does not return to this preview.
                Intent intent = new Intent(Clase9ActivityNivel_2.this, MainActivity1.class);
                Clase9ActivityNivel_2.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        if (sharedPref.getBoolean("voz", true)) {
            String infoEjer = getResources().getString(R.string.start2);
            ttsManager.initQueue(infoEjer);
        }
    }

    /**
     * Back goes to the routine list instead of the previous screen. isCanceled stops the countdown
     * and makes its onFinish return early.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        this.finish();
        startActivity(new Intent(Clase9ActivityNivel_2.this, RutinasSinEquipActivity.class));
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner; both listener callbacks have empty bodies.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only when onPause itself stopped a running countdown. The flag is cleared first
        // so a later resume does not start again. The restart uses timeRemaining, so a countdown
        // stopped at 4,200 ms runs 4,200 ms more.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running gets cancelled and remembered. If the user
        // already paused it, or left through a row, close or back, resumeOnReturn stays false.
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
        // Cancelling here stops any later tick or onFinish from touching views or opening the
        // workout screen after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Menu dialog that is built and shown entirely inside its constructor. It uses a plain Dialog
     * with no title bar and a transparent window background, so the layout's own shape is what
     * shows.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside the dialog dismisses it.
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These buttons are looked up on the dialog, not the activity, because they live in
            // the dialog's own layout.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens the store listing through an ACTION_VIEW intent started from the activity; the
            // dialog stays open behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    Clase9ActivityNivel_2.this.startActivity(intent);
                }
            });

            // Same ACTION_VIEW pattern as the button above, pointing at a developer page.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    Clase9ActivityNivel_2.this.startActivity(intent);
                }
            });

            // Shown last, after every listener is attached.
            dialog.show();
        }
    }
}
