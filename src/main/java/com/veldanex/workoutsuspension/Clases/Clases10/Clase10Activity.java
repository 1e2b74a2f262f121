/*
 * Shows a ten-exercise routine and a lead-in countdown before its first exercise. onCreate fills
 * ten rows with titles, asset GIFs and a fixed "40" label, hides five unused rows and links each
 * row to the detail screen. The countdown starts only when continuar calls start(). start() builds
 * a 100 ms timer from timeRemaining, initially 10000 ms, and clear ticks write the time left back
 * so a later start() resumes there. The shared isPaused and isCanceled flags make a running timer
 * cancel itself, and onPause and onResume use resumeOnReturn to stop and restart it. A finished
 * countdown opens MainActivity1 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Clases10;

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
import com.veldanex.workoutsuspension.Clases.Clases10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase10Activity extends AppCompatActivity {

    private TextView textView;
    private TextView textView2;
    private ProgressBar progressBar;
    /**
     * Created in onCreate before any listener can run; every spoken prompt goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Shared by start() and every listener. A tick that sees either flag set cancels its own
     * timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts from: 10000 before the first start, then whatever the
     * last clear tick stored. For example, pausing at 6400 ms and tapping continuar resumes at
     * 6400.
     */
    private long timeRemaining =10000;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // Title and description for each of the ten rows. They are filled from string resources
        // further down and captured by the row listeners.
        String titu01 ;
        String des01 ;
        String titu02 ;
        String des02 ;
        String titu03 ;
        String des03 ;
        String titu04 ;
        String des04 ;
        String titu05 ;
        String des05 ;
        String titu06 ;
        String des06 ;
        String titu07 ;
        String des07 ;
        String titu08 ;
        String des08 ;
        String titu09 ;
        String des09 ;
        String titu10 ;
        String des10 ;

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.clases10);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases10);

        // Rows 01 to 10 show z01, z07, z15, z19, z22, z32, z83, z41, z42 and z43 in that order.
        // The same ids pick each row's GIF asset and the strings sent to the detail screen, so a
        // change here must be matched in those places.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z01);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z07);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z15);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z19);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z22);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z32);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z83);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z41);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z42);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z43);

        GifImageView gif01;
        gif01 = findViewById(R.id.gif01);
        // Each GIF is read fully into memory and started. A missing or unreadable asset only
        // leaves that row's GIF empty, because the IOException is ignored.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02;
        gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z07.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03;
        gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04;
        gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z19.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05;
        gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z22.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06;
        gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07;
        gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z83.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08;
        gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z41.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09;
        gif09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z42.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10;
        gif10 = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        // The per-row duration label is fixed text, not derived from any timer in this class.
        TextView secs01 = findViewById(R.id.secs01);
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

        // Assigned once and before the listeners are created, since the anonymous listeners
        // capture these locals, which must be definitely assigned and effectively final.
        titu01 = getString(R.string.z01);
        des01 = getString(R.string.Desc_z01);
        titu02 = getString(R.string.z07);
        des02 = getString(R.string.Desc_z07);
        titu03 = getString(R.string.z15);
        des03 = getString(R.string.Desc_z15);
        titu04 = getString(R.string.z19);
        des04 = getString(R.string.Desc_z19);
        titu05 = getString(R.string.z22);
        des05 = getString(R.string.Desc_z22);
        titu06 = getString(R.string.z32);
        des06 = getString(R.string.Desc_z32);
        titu07 = getString(R.string.z83);
        des07 = getString(R.string.Desc_z83);
        titu08 = getString(R.string.z41);
        des08 = getString(R.string.Desc_z41);
        titu09 = getString(R.string.z42);
        des09 = getString(R.string.Desc_z42);
        titu10 = getString(R.string.z43);
        des10 = getString(R.string.Desc_z43);

        // Opening a row's details sets both flags. A running countdown then stops on its next
        // tick, and onPause does not arm resumeOnReturn, so after returning the countdown stays
        // stopped until continuar.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad01 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad01.putExtra("titulo", titu01);
                Actividad01.putExtra("desc", des01);
                Actividad01.putExtra("gif", "z01.gif");
                Actividad01.putExtra("video", "qcRAk5ydfu0");
                startActivity(Actividad01);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad02 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad02.putExtra("titulo", titu02);
                Actividad02.putExtra("desc", des02);
                Actividad02.putExtra("gif", "z07.gif");
                Actividad02.putExtra("video", "HPfyY8XATxo");
                startActivity(Actividad02);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad03 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad03.putExtra("titulo", titu03);
                Actividad03.putExtra("desc", des03);
                Actividad03.putExtra("gif", "z15.gif");
                Actividad03.putExtra("video", "SzlE8B9SV6U");
                startActivity(Actividad03);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad04 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad04.putExtra("titulo", titu04);
                Actividad04.putExtra("desc", des04);
                Actividad04.putExtra("gif", "z19.gif");
                Actividad04.putExtra("video", "huQF5U68EGE");
                startActivity(Actividad04);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad05 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad05.putExtra("titulo", titu05);
                Actividad05.putExtra("desc", des05);
                Actividad05.putExtra("gif", "z22.gif");
                Actividad05.putExtra("video", "8DfxDglAL5Y");
                startActivity(Actividad05);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad06 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad06.putExtra("titulo", titu06);
                Actividad06.putExtra("desc", des06);
                Actividad06.putExtra("gif", "z32.gif");
                Actividad06.putExtra("video", "PCZJbQdYpsI");
                startActivity(Actividad06);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad07 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad07.putExtra("titulo", titu07);
                Actividad07.putExtra("desc", des07);
                Actividad07.putExtra("gif", "z83.gif");
                Actividad07.putExtra("video", "gRpViqO-H6M");
                startActivity(Actividad07);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad08 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad08.putExtra("titulo", titu08);
                Actividad08.putExtra("desc", des08);
                Actividad08.putExtra("gif", "z41.gif");
                Actividad08.putExtra("video", "dfI5p6mjDFo");
                startActivity(Actividad08);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad09 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad09.putExtra("titulo", titu09);
                Actividad09.putExtra("desc", des09);
                Actividad09.putExtra("gif", "z42.gif");
                Actividad09.putExtra("video", "KM56YRZ-RJ8");
                startActivity(Actividad09);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                Intent Actividad10 = new Intent(Clase10Activity.this, DetailActivityClases.class);
                Actividad10.putExtra("titulo", titu10);
                Actividad10.putExtra("desc", des10);
                Actividad10.putExtra("gif", "z43.gif");
                Actividad10.putExtra("video", "4h8Kr1iYGqs");
                startActivity(Actividad10);
            }
        });

        // Only ten exercises are filled in, so the five extra rows in the layout are hidden.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        mBottomBanner = findViewById( R.id.av_bottom_banner );
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so its falling value shrinks from the opposite
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Shows the start prompt until the first tick of a started countdown blanks it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled is set first so a running timer cannot reach onFinish and open
                // MainActivity1 after the user left. startActivity still works after finish,
                // because finish only schedules the destruction.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set. When the chooser covers the screen, onPause sees the flag
                // and arms nothing, so the countdown stays stopped until continuar.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonmenu = findViewById(R.id.buttonMenu);
        buttonmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Showing a dialog does not pause
                // the activity, so the countdown keeps running behind the menu.
                new DialogMenu(Clase10Activity.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This click leaves the flags untouched, so onPause cancels a running countdown
                // and arms resumeOnReturn, and onResume restarts it from timeRemaining when the
                // user returns.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read by start(), the pause button and onFinish. The "voz" and "pito" keys count as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping again while the countdown runs is allowed: start() replaces the timer
                // from the last stored timeRemaining and speaks the start phrase again.
                start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speach =(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(speach);
                }
                // Only the flag is set. The running timer cancels itself on its next tick and
                // keeps the last timeRemaining for continuar.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * The timer most recently built by start(). It is null until the first start, which is why
     * onPause and onDestroy check it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from the stored remaining time, clearing both flags first so
     * the new timer is not cancelled on its first tick. A timer still running is cancelled first,
     * so only one counts down.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Local copy of the field. The tick writes the field through Clase10Activity.this, so this
        // timer's starting value is frozen here.
        long timeRemaining=  this.timeRemaining;
        // Cancels any timer still running, for example after a second tap on continuar, so two
        // timers never update the label together.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer stops itself on the next tick, so a pause can lag by
                // up to one 100 ms interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Scales to one unit per 100 ms, so the initial 10000 ms shows 100 and 5000 ms
                    // shows 50.
                    int progress = (int)(millisUntilFinished/100);
                    progressBar.setProgress(progress);

                    // Stored only on clear ticks. A pause therefore keeps the value from the tick
                    // before it, and the resumed countdown can repeat up to one 100 ms interval.
                    Clase10Activity.this.timeRemaining = millisUntilFinished;
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set, even if the timer reached
            // zero before the next tick noticed the flag; in the normal path it marks the end of
            // the countdown and hands over to the workout screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Plays the whistle unless "pito" is stored as false, then speaks the z01 string,
                // the title shown on the first row.
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String speach =getResources().getString(R.string.z01);
                    ttsManager.initQueue(speach);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase10Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so Back from MainActivity1 does not land here.
                finishAffinity();

            }

        }.start();
        // The start phrase is queued on every start(), including the automatic restart from
        // onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String speach =(getResources().getString(R.string.start2));
            ttsManager.initQueue(speach);
        }
    }

    /**
     * Menu dialog built and shown in its constructor. The close button dismisses it, and each of
     * the two store buttons opens a fixed web address with ACTION_VIEW without dismissing it.
     */
    public class DialogMenu {
        DialogMenu(Context con){
            final Dialog dialog = new Dialog(con);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. Like the close button, it cancels the countdown, finishes this
        // screen and opens RutinasSinEquipActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }

    private void setUpBottomBanner() {


        // Builds an ad request that marks DEVICE_ID as a test device, loads it into the banner,
        // then attaches a listener whose callbacks do nothing.
        final AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd( adRequest1 );

        mBottomBanner.setAdListener( new AdListener() {
                                         @Override
                                         public void onAdLoaded() {
                                         }

                                         @Override
                                         public void onAdClosed() {
                                         }
                                     }

        );
    }


    @Override
    public void onResume() {
        super.onResume();
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }

        // Restarts the countdown only if onPause stopped it mid-run. The flag is cleared first so
        // a later resume does not restart it again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a timer running with both flags clear is stopped and armed for resuming. Example:
        // after a started countdown the user presses Home, so the timer is cancelled and isPaused
        // and resumeOnReturn become true, and on return onResume calls start(). If pause had been
        // tapped or a detail row opened, the flags are already set and nothing is armed.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last timer so no tick or onFinish runs against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }

    }
}
