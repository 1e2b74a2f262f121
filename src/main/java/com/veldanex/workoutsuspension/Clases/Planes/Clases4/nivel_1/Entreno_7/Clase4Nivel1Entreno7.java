/*
 * Shows a screen listing ten exercises and runs a 10-second countdown that hands over to the first
 * exercise screen. onCreate fills the shared layout with titles, GIFs read from assets and a 40
 * label for each row, and hides the five unused rows. The countdown lives in start(). Continue
 * starts it; the pause button, row taps, close and back stop it through the fields isPaused,
 * isCanceled and timeRemaining. onPause and onResume stop and restart it across leaving the
 * screen. An uninterrupted finish plays the optional whistle and speech, opens the next activity
 * and clears the task's activities, while a bottom banner ad follows the lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel1Entreno7 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TextView textView, textView2;
    private ProgressBar progressBar;
    /**
     * Milliseconds left on the countdown. It is set to 10000 in onCreate and overwritten on every
     * live tick, so start() resumes from the last shown value rather than from the beginning.
     */
    private long timeRemaining;
    private SharedPreferences sharedPref;

    /**
     * Speech helper created and initialised in onCreate. Every initQueue call is guarded by the
     * voz preference, which defaults to true when unset.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown must not advance. onTick checks it and cancels the timer, so
     * setting it stops the count at the next tick, at most 100 ms later; only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Current countdown, replaced on each start() and cancelled in start, onPause and onDestroy.
     */
    private CountDownTimer timer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;
    /**
     * Set when the user leaves through close, back or an exercise row. Like isPaused it stops
     * ticks and blocks onFinish, and either flag keeps onPause from arranging a restart.
     */
    private boolean isCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Full countdown length; with the 100 ms tick interval it maps to progress values from 100
        // down to 0.
        timeRemaining = 10000;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView Clase_Image = findViewById(R.id.image);
        Clase_Image.setImageResource(R.drawable.clases_04);

        TextView Clase_Titulo = findViewById(R.id.titulo);
        Clase_Titulo.setText(R.string.dia9);

        TextView Clase_Desc = findViewById(R.id.desc);
        Clase_Desc.setText(R.string.Desc_planes_11);

        // The ten exercise names fill the ten visible rows. The same string ids supply the detail
        // titles below, and each GIF asset name repeats its row's string resource name.
        TextView Clase_text01 = findViewById(R.id.text01);
        Clase_text01.setText(R.string.z11);

        TextView Clase_Text02 = findViewById(R.id.text02);
        Clase_Text02.setText(R.string.z15);

        TextView Clase_Text03 = findViewById(R.id.text03);
        Clase_Text03.setText(R.string.z23);

        TextView Clase_Text04 = findViewById(R.id.text04);
        Clase_Text04.setText(R.string.z59);

        TextView Clase_Text05 = findViewById(R.id.text05);
        Clase_Text05.setText(R.string.z38);

        TextView Clase_Text06 = findViewById(R.id.text06);
        Clase_Text06.setText(R.string.z28);

        TextView Clase_Text07 = findViewById(R.id.text07);
        Clase_Text07.setText(R.string.z102);

        TextView Clase_Text08 = findViewById(R.id.text08);
        Clase_Text08.setText(R.string.z37);

        TextView Clase_Text09 = findViewById(R.id.text09);
        Clase_Text09.setText(R.string.z89);

        TextView Clase_Text10 = findViewById(R.id.text10);
        Clase_Text10.setText(R.string.z55);

        // Each GIF is read whole from assets into a byte array for the view. If the asset cannot
        // be opened or read, the IOException is swallowed: that row shows no animation and the
        // rest of onCreate continues.
        GifImageView Clase_Gif01 = findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            Clase_Gif01.setBytes(bytes);
            Clase_Gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            Clase_Gif02.setBytes(bytes);
            Clase_Gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z23.gif"));
            Clase_Gif03.setBytes(bytes);
            Clase_Gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z59.gif"));
            Clase_Gif04.setBytes(bytes);
            Clase_Gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            Clase_Gif05.setBytes(bytes);
            Clase_Gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z28.gif"));
            Clase_Gif06.setBytes(bytes);
            Clase_Gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            Clase_Gif07.setBytes(bytes);
            Clase_Gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z37.gif"));
            Clase_Gif08.setBytes(bytes);
            Clase_Gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif09 = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z89.gif"));
            Clase_Gif09.setBytes(bytes);
            Clase_Gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView Clase_Gif10 = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z55.gif"));
            Clase_Gif10.setBytes(bytes);
            Clase_Gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // Every one of the ten rows is labelled 40; the label is only displayed and does not feed
        // the countdown on this screen.
        TextView Clase_Sec01 = findViewById(R.id.secs01);
        Clase_Sec01.setText(String.valueOf(40));

        TextView Clase_Sec02 = findViewById(R.id.secs02);
        Clase_Sec02.setText(String.valueOf(40));

        TextView Clase_Sec03 = findViewById(R.id.secs03);
        Clase_Sec03.setText(String.valueOf(40));

        TextView Clase_Sec04 = findViewById(R.id.secs04);
        Clase_Sec04.setText(String.valueOf(40));

        TextView Clase_Sec05 = findViewById(R.id.secs05);
        Clase_Sec05.setText(String.valueOf(40));

        TextView Clase_Sec06 = findViewById(R.id.secs06);
        Clase_Sec06.setText(String.valueOf(40));

        TextView Clase_Sec07 = findViewById(R.id.secs07);
        Clase_Sec07.setText(String.valueOf(40));

        TextView Clase_Sec08 = findViewById(R.id.secs08);
        Clase_Sec08.setText(String.valueOf(40));

        TextView Clase_Sec09 = findViewById(R.id.secs09);
        Clase_Sec09.setText(String.valueOf(40));

        TextView Clase_Sec10 = findViewById(R.id.secs10);
        Clase_Sec10.setText(String.valueOf(40));

        // The layout has fifteen row containers. Rows 1 to 10 get click handlers and rows 11 to 15
        // are hidden further down.
        LinearLayout Entreno_Layout01 = findViewById(R.id.layoutEjer01);
        LinearLayout Entreno_Layout02 = findViewById(R.id.layoutEjer02);
        LinearLayout Entreno_Layout03 = findViewById(R.id.layoutEjer03);
        LinearLayout Entreno_Layout04 = findViewById(R.id.layoutEjer04);
        LinearLayout Entreno_Layout05 = findViewById(R.id.layoutEjer05);
        LinearLayout Entreno_Layout06 = findViewById(R.id.layoutEjer06);
        LinearLayout Entreno_Layout07 = findViewById(R.id.layoutEjer07);
        LinearLayout Entreno_Layout08 = findViewById(R.id.layoutEjer08);
        LinearLayout Entreno_Layout09 = findViewById(R.id.layoutEjer09);
        LinearLayout Entreno_Layout10 = findViewById(R.id.layoutEjer10);
        LinearLayout Entreno_Layout11 = findViewById(R.id.layoutEjer11);
        LinearLayout Entreno_Layout12 = findViewById(R.id.layoutEjer12);
        LinearLayout Entreno_Layout13 = findViewById(R.id.layoutEjer13);
        LinearLayout Entreno_Layout14 = findViewById(R.id.layoutEjer14);
        LinearLayout Entreno_Layout15 = findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and captured as finals by the row
        // listeners.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);

        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);

        final String titu03 = getString(R.string.z23);
        final String des03 = getString(R.string.Desc_z23);

        final String titu04 = getString(R.string.z59);
        final String des04 = getString(R.string.Desc_z59);

        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);

        final String titu06 = getString(R.string.z28);
        final String des06 = getString(R.string.Desc_z28);

        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);

        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);

        final String titu09 = getString(R.string.z89);
        final String des09 = getString(R.string.Desc_z89);

        final String titu10 = getString(R.string.z55);
        final String des10 = getString(R.string.Desc_z55);

        // Each exercise row opens its detail screen and stops the countdown
        Entreno_Layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the countdown stops at its next tick and
                // onPause does not schedule a restart. After returning from the detail screen the
                // countdown stays idle until continue is tapped.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                // The detail screen receives the title, the description, the GIF asset name and
                // the value under the key video. Rows 2 to 10 below follow the same pattern with
                // their own values.
                intent.putExtra("video", "diViHOkOZyg");
                startActivity(intent);
            }
        });

        Entreno_Layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        Entreno_Layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                startActivity(intent);
            }
        });

        Entreno_Layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z59.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        Entreno_Layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        Entreno_Layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);
            }
        });

        Entreno_Layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        Entreno_Layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });

        Entreno_Layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z89.gif");
                intent.putExtra("video", "io7QFa_4zgk");
                startActivity(intent);
            }
        });

        Entreno_Layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });



        //no visibles
        Entreno_Layout11.setVisibility(View.GONE);
        Entreno_Layout12.setVisibility(View.GONE);
        Entreno_Layout13.setVisibility(View.GONE);
        Entreno_Layout14.setVisibility(View.GONE);
        Entreno_Layout15.setVisibility(View.GONE);

        // The banner view must be found before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its progress falls from 100 toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first live tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call can run.
        ttsManager.init(this);

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Marks the countdown canceled before finishing. A running timer stops at its next
                // tick, and onPause does not schedule a restart; the level activity is then
                // started.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only isPaused is set, so onPause skips the restart and the countdown stays
                // stopped after the chooser closes until continue is tapped.
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutapp");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // DialogMenu builds and shows its dialog inside its constructor, so creating it is
                // all that is needed.
                new DialogMenu(Clase4Nivel1Entreno7.this);
            }
        });

        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the other navigation taps this sets no flag. A running countdown is
                // therefore stopped by onPause and restarted by onResume from timeRemaining on
                // return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read by the pause handler and by start(). Both run only after a user tap, or after
        // onResume following a stop, so the field is already assigned by then.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts or resumes the countdown; start() cancels any timer already running
                // first.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The spoken pause cue is queued only when the voz preference is on.
                if (sharedPref.getBoolean("voz", true )) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Does not cancel the timer itself. The next onTick sees the flag and cancels,
                // leaving timeRemaining at the last live value.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clears both stop flags, replaces any timer with a new one counting from timeRemaining, and
     * queues the start2 phrase when voz is on. Calling it while a countdown runs restarts from the
     * latest saved time instead of leaving two timers counting.
     */
    private void start(){
        isPaused = false;
        isCanceled = false;

        if (timer != null) {
            timer.cancel();
        }
        // Ticks arrive every 100 ms and the timer starts from timeRemaining, so a restart after a
        // pause resumes from the last saved value instead of the full 10 seconds. An earlier timer
        // still running is cancelled just above.
        timer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // The flags are checked on every tick because the pause button, row taps, close
                // and back only set them; the cancel() in the else branch is what actually stops
                // the timer.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds. At 7350 ms left the label reads 7, and
                    // progress is set to 73 out of the 100 that the full 10000 ms maps to.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    textView2.setText("");

                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved only on live ticks, so after a stop a restart begins from the last
                    // value shown.
                    timeRemaining = millisUntilFinished;

                } else cancel();
            }

            public void onFinish() {
                // A finish that arrives after a stop is ignored, so stopping close to zero never
                // launches the next screen or plays the cues.
                if (isPaused || isCanceled) return;
                // The whistle depends on the pito preference, which defaults to true when unset.
                if (sharedPref.getBoolean("pito", true )) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true )) {
                    // Speaks the z11 string, the same resource used as the first row's title.
                    String text = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens MainActivity1 with no transition animation. finishAffinity then finishes
                // this activity and those below it in the task, so back does not return here.
                Intent intent = new Intent(Clase4Nivel1Entreno7.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        timer.start();

        if (sharedPref.getBoolean("voz", true )) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Same steps as the close button: stop the countdown, finish, then start the level
        // activity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_1.class));
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is loaded into the banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // Restarts only when onPause itself stopped a live countdown. Stops caused by the user
        // leave this flag false, so those screens come back idle. The flag is cleared first so a
        // later resume does not restart again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a live countdown is stopped here. isPaused is set so ticks still delivered are
        // ignored, and resumeOnReturn marks the countdown for onResume.
        if (timer != null && !isPaused && !isCanceled) {
            timer.cancel();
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
        // Cancels any remaining timer and releases the banner when the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Menu dialog opened by the menu button. All setup and show() happen in the constructor; one
     * button dismisses it and the other two open web links.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);

            // The title feature has to be requested before setContentView. The transparent
            // drawable replaces the dialog's default window background.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button proPurchase = dialog.findViewById(R.id.buttonPro);
            Button otherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing is the only way out besides the back key or touching outside,
                    // which setCancelable(true) allows.
                    dialog.dismiss();
                }
            });

            proPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Launches whatever app handles ACTION_VIEW for the link; the dialog is not
                    // dismissed and stays open underneath.
                    Intent iWeb = new Intent(Intent.ACTION_VIEW);
                    iWeb.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workoutpro"));
                    startActivity(iWeb);
                }
            });

            otherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent iWeb = new Intent(Intent.ACTION_VIEW);
                    iWeb.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(iWeb);
                }
            });

            dialog.show();
        }
    }
}
