/*
 * Shows one workout-plan screen that lists eight exercises and runs a 10-second countdown before
 * moving on to the next screen. Each exercise has an animated GIF, a fixed 40-second label and a
 * tap-through to a detail screen. The Continue button calls start(), which builds a timer whose
 * ticks update the seconds text, the progress bar and timeRemaining. The isPaused and isCanceled
 * flags decide whether a tick keeps going and whether onFinish moves on; an uninterrupted
 * countdown optionally whistles and speaks, then opens the first workout screen and closes this
 * task's activities. onPause and onResume stop and restart the countdown around leaving the
 * screen, and also pause, resume and destroy the bottom ad banner.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase9ActivityNivel_3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so this device is registered as a test device; it is used
     * only in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    /**
     * Text-to-speech helper, created and initialised in onCreate before any button or timer
     * callback can queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are both read on every tick and in onFinish, and either one stops
     * the running timer and blocks the move to the next screen. Share, edit and pause set only
     * isPaused, close and back set only isCanceled, and the exercise items set both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count. It starts at 10000 and is overwritten on each live tick, so
     * start() resumes from the last tick rather than from 10 seconds.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_09);

        TextView ttl = (TextView) findViewById(R.id.titulo);
        ttl.setText(R.string.planes_09);

        TextView sub = (TextView) findViewById(R.id.desc);
        sub.setText(R.string.Desc_planes_09);

        TextView ej1 = (TextView) findViewById(R.id.text01);
        ej1.setText(R.string.z02);

        TextView ej2 = (TextView) findViewById(R.id.text02);
        ej2.setText(R.string.z15);

        TextView ej3 = (TextView) findViewById(R.id.text03);
        ej3.setText(R.string.z52);

        TextView ej4 = (TextView) findViewById(R.id.text04);
        ej4.setText(R.string.z44);

        TextView ej5 = (TextView) findViewById(R.id.text05);
        ej5.setText(R.string.z23);

        TextView ej6 = (TextView) findViewById(R.id.text06);
        ej6.setText(R.string.z38);

        TextView ej7 = (TextView) findViewById(R.id.text07);
        ej7.setText(R.string.z78);

        TextView ej8 = (TextView) findViewById(R.id.text08);
        ej8.setText(R.string.z93);

        //Ej1
        GifImageView gifImageView = (GifImageView)findViewById(R.id.gif01);
        // The whole asset is read into memory with IOUtils and handed to the view as bytes. An
        // IOException is swallowed, so a missing GIF leaves that slot without animation while the
        // rest of the screen still builds; the seven blocks below follow the same pattern.
        InputStream is = null;

        try {
            is = getAssets().open("z02.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ej2
        GifImageView gifImageView2 = (GifImageView)findViewById(R.id.gif02);
        InputStream is2 = null;

        try {
            is2 = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(is2);
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        //Ej3
        GifImageView gifImageView3 = (GifImageView)findViewById(R.id.gif03);
        InputStream is3 = null;

        try {
            is3 = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(is3);
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        //Ej4
        GifImageView gifImageView4 = (GifImageView)findViewById(R.id.gif04);
        InputStream is4 = null;

        try {
            is4 = getAssets().open("z44.gif");
            byte[] bytes = IOUtils.toByteArray(is4);
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }

        //Ej5
        GifImageView gifImageView5 = (GifImageView)findViewById(R.id.gif05);
        InputStream is5 = null;

        try {
            is5 = getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(is5);
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }

        //Ej6
        GifImageView gifImageView6 = (GifImageView)findViewById(R.id.gif06);
        InputStream is6 = null;

        try {
            is6 = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(is6);
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }

        //Ej7
        GifImageView gifImageView7 = (GifImageView)findViewById(R.id.gif07);
        InputStream is7 = null;

        try {
            is7 = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is7);
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }

        //Ej8
        GifImageView gifImageView8 = (GifImageView)findViewById(R.id.gif08);
        InputStream is8 = null;

        try {
            is8 = getAssets().open("z93.gif");
            byte[] bytes = IOUtils.toByteArray(is8);
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }

        TextView secs01 = (TextView) findViewById(R.id.secs01);
        // Every exercise shows the same literal 40-second label, which is independent of the
        // countdown.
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

        LinearLayout ejer01;
        LinearLayout ejer02;
        LinearLayout ejer03;
        LinearLayout ejer04;
        LinearLayout ejer05;
        LinearLayout ejer06;
        LinearLayout ejer07;
        LinearLayout ejer08;
        LinearLayout ejer09;
        LinearLayout ejer10;
        LinearLayout ejer11;
        LinearLayout ejer12;
        LinearLayout ejer13;
        LinearLayout ejer14;
        LinearLayout ejer15;

        ejer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        ejer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        ejer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        ejer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        ejer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        ejer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        ejer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        ejer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        ejer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        ejer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        ejer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        ejer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        ejer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        ejer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        ejer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // The titles and descriptions are resolved once here and declared final so the anonymous
        // click listeners below can capture them.
        final String titu01;
        final String des01;
        final String titu02;
        final String des02;
        final String titu03;
        final String des03;
        final String titu04;
        final String des04;
        final String titu05;
        final String des05;
        final String titu06;
        final String des06;
        final String titu07;
        final String des07;
        final String titu08;
        final String des08;

        titu01 = getString(R.string.z02);
        des01 = getString(R.string.Desc_z02);
        titu02 = getString(R.string.z15);
        des02 = getString(R.string.Desc_z15);
        titu03 = getString(R.string.z52);
        des03 = getString(R.string.Desc_z52);
        titu04 = getString(R.string.z44);
        des04 = getString(R.string.Desc_z44);
        titu05 = getString(R.string.z23);
        des05 = getString(R.string.Desc_z23);
        titu06 = getString(R.string.z38);
        des06 = getString(R.string.Desc_z38);
        titu07 = getString(R.string.z78);
        des07 = getString(R.string.Desc_z78);
        titu08 = getString(R.string.z93);
        des08 = getString(R.string.Desc_z93);

        ejer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown at its next tick. Because isPaused is
                // already true when onPause runs, onPause does not arrange an automatic restart,
                // so the user must press Continue on return.
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                // The detail screen receives the exercise title, description, GIF asset name and a
                // video identifier under these four keys; each item below uses the same keys with
                // its own values.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z02.gif");
                intent.putExtra("video", "sNKyT22Drak");

                startActivity(intent);
            }
        });

        ejer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");

                startActivity(intent);
            }
        });

        ejer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");

                startActivity(intent);
            }
        });

        ejer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z44.gif");
                intent.putExtra("video", "47MsLuknI1w");

                startActivity(intent);
            }
        });

        ejer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");

                startActivity(intent);
            }
        });

        ejer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");

                startActivity(intent);
            }
        });

        ejer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");

                startActivity(intent);
            }
        });

        ejer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Clic en item
                Intent intent = new Intent(Clase9ActivityNivel_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z93.gif");
                intent.putExtra("video", "Q2eWSg5oHZw");

                startActivity(intent);
            }
        });

        // The layout has fifteen exercise rows and this plan fills only the first eight, so the
        // remaining seven are hidden.
        ejer09.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the progress set from the tick values is
        // drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finishing so that a timer still ticking stops itself
                // and its onFinish does nothing. finish() only schedules the close, so the
                // following startActivity still runs from this activity.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown halts at its next tick. As with the edit
                // button, onPause then sees the flag and will not restart the countdown
                // automatically.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnMenu = (ImageView) findViewById(R.id.buttonMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogMenu builds and shows its dialog inside its constructor, so creating the
                // object is all that is needed.
                new DialogMenu(Clase9ActivityNivel_3.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // The default preferences supply the voz and pito switches; every read passes true as the
        // default, so both count as on when unset. This must be assigned before start() can run,
        // which holds because start() is reached only from a click.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase9ActivityNivel_3.this);

        ImageView btnCont = (ImageView) findViewById(R.id.continuar);
        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken notice is queued at once, but the timer itself stops only at its next
                // tick, when it sees isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String text;
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Holds the single live timer. start() replaces it, and onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and begins a fresh countdown from timeRemaining, so pressing Continue
     * after a pause carries on where the last tick left off. The start announcement is queued only
     * after the timer is launched.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        long time = timeRemaining;
        // Cancelling the previous timer first means a second press of Continue replaces the
        // countdown rather than leaving two timers both writing timeRemaining and the views.
        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks are requested every 100 ms, which matches the tenths-of-a-second scale used for
        // the progress bar.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or cancel flag only takes effect at the next tick, up to 100 ms later,
                // where the running timer stops itself; pressing Continue again clears both flags
                // and starts a new timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds come from integer division: 9950 ms displays 9, and 999 ms
                    // displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // Progress is counted in tenths of a second, so 10000 ms gives 100 and 4500 ms
                    // gives 45.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);

                    // Saved only on live ticks, so after a pause start() resumes from the value of
                    // the last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that finishes after a pause or cancel returns here, so a stale countdown
                // never plays sounds or opens the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text;
                    text = getResources().getString(R.string.z01);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase9ActivityNivel_3.this, MainActivity1.class);
                startActivity(intent);
                // With zero animations the switch to the workout screen is immediate.
                // finishAffinity then closes this activity and those below it in the task, so
                // going back from the workout does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        if (sharedPref.getBoolean("voz", true)) {
            String text;
            text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Same sequence as the close button: the flag stops any running countdown before this
        // screen is replaced by the routine list.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase9ActivityNivel_3.this, RutinasSinEquipActivity.class));
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener has no effect on loading, the layout or the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Only a countdown that onPause interrupted is restarted; one the user paused or cancelled
        // stays stopped until Continue is pressed. The flag is cleared first so a later resume
        // does not start the countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A timer is stopped here only if it is live. Marking it paused makes any tick already
        // queued stop itself, and resumeOnReturn records that onResume must restart it. For
        // example, leaving the screen with 6300 ms left keeps timeRemaining near 6300, and
        // returning restarts the count from there.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Cancelling here keeps a running countdown from reaching onFinish and opening the next
        // screen after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its click listeners can call the activity's startActivity. It keeps no
     * fields and is used only for what its constructor does.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets the back key dismiss the dialog as well as the close
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnProVersion = (Button) dialog.findViewById(R.id.buttonPro);
            Button btnOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnProVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Both store buttons send a view intent with a web address, so the system
                    // picks the app that opens it; neither button dismisses the dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);

                }});

            btnOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);

                }});

            dialog.show();
        }
    }
}
