/*
 * Shows one workout day as a list of eight exercises and runs a short countdown before the workout
 * starts; when the countdown ends, the screen hands over to MainActivity1. Each exercise row shows
 * a title, a looping GIF read from assets and a fixed seconds label. Tapping a row opens
 * DetailActivityClases with that exercise's extras. The two flags isPaused and isCanceled are
 * shared by the click handlers, the lifecycle callbacks and the timer callbacks. A running timer
 * checks them on every tick and stops itself when either is set, and only start() clears them.
 * timeRemaining carries the point to resume from, and resumeOnReturn lets onPause and onResume
 * stop and restart a live countdown around leaving the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel3Entreno4 extends AppCompatActivity {


    /**
     * Default preferences, read for "voz" (spoken cues) and "pito" (whistle), each treated as on
     * when unset. They are read again at every cue, so changes made in settings take effect
     * without reopening this screen.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate; every spoken cue on this screen is queued through
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked by the timer on every tick and in onFinish, and either one stops the
     * countdown; start() is the only place that sets them back to false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 and is overwritten on each live tick,
     * so if the countdown is paused at 6420 ms, the next start() runs a new timer of 6420 ms.
     */
    private long timeRemaining = 10000;

    /**
     * Passed to the ad request so the ad library treats that device as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    /**
     * Shows the whole seconds left. textView2 holds the start prompt until the first live tick
     * blanks it.
     */
    private TextView textView;
    private TextView textView2;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //titulos
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia5);
        //textos
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_22);

        //textos
        TextView text01 = findViewById(R.id.text01);
        // Each row uses one name for its title string, its GIF asset and the detail extras (here
        // z63, z63.gif, titu01). Swapping an exercise means changing all of them together.
        text01.setText(R.string.z63);//titulo

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z33);//titulo

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z38);//titulo

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z39);//titulo

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z43);//titulo

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z49);//titulo

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z52);//titulo

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z55);//titulo

        //imagenes
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        // The asset is read fully into a byte array and handed to the GIF view, and the animation
        // is started. An IOException, such as a missing asset name, is swallowed, so that row
        // shows no animation but the screen still opens.
        try {
            InputStream inputStream = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        TextView secs01 = findViewById(R.id.secs01);
        // Fixed text. Nothing in this class reads it back, and the countdown uses timeRemaining
        // instead.
        secs01.setText("20");//time
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("20");//time
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("20");//time
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("20");//time
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("20");//time
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("20");//time
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("20");//time
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("20");//time
      
      
        //Botonera
        LinearLayout ejer01 = findViewById(R.id.layoutEjer01);
        LinearLayout ejer02 = findViewById(R.id.layoutEjer02);
        LinearLayout ejer03 = findViewById(R.id.layoutEjer03);
        LinearLayout ejer04 = findViewById(R.id.layoutEjer04);
        LinearLayout ejer05 = findViewById(R.id.layoutEjer05);
        LinearLayout ejer06 = findViewById(R.id.layoutEjer06);
        LinearLayout ejer07 = findViewById(R.id.layoutEjer07);
        LinearLayout ejer08 = findViewById(R.id.layoutEjer08);

        // crear variables
        final String titu01 = getString(R.string.z63);
        final String des01 = getString(R.string.Desc_z63);

        final String titu02 = getString(R.string.z33);
        final String des02 = getString(R.string.Desc_z33);

        final String titu03 = getString(R.string.z38);
        final String des03 = getString(R.string.Desc_z38);

        final String titu04 = getString(R.string.z39);
        final String des04 = getString(R.string.Desc_z39);

        final String titu05 = getString(R.string.z43);
        final String des05 = getString(R.string.Desc_z43);

        final String titu06 = getString(R.string.z49);
        final String des06 = getString(R.string.Desc_z49);

        final String titu07 = getString(R.string.z52);
        final String des07 = getString(R.string.Desc_z52);

        final String titu08 = getString(R.string.z55);
        final String des08 = getString(R.string.Desc_z55);

        // pasar variables a intent
        ejer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        ejer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z33.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });
        ejer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        ejer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });
        ejer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });
        ejer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });
        ejer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });
        ejer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });


        // Must be assigned before setUpBottomBanner, which loads the ad into this view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it is drawn flipped as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The prompt stays until the first live tick clears this view.
        textView2.setText(R.string.start);

        // text to speech
        ttsManager = new TTSManager();
        // Must run before any cue. start(), onFinish and the pause handler all queue speech
        // through this manager.
        ttsManager.init(this);

        // Overlay Close button
        ImageView CloseButton = findViewById(R.id.buttonClose);
        CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting isCanceled stops the timer on its next tick and blocks the hand-over in
                // onFinish. The level screen is then opened in place of this one, the same as a
                // back press.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));
            }
        });

        // Button Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only isPaused is set, so the countdown stops and onPause does not arm
                // resumeOnReturn. After sharing, the user has to press Start to continue.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //boton menu
        ImageView botonMenu = findViewById(R.id.buttonMenu);
        botonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Showing the dialog sets no flag, and the activity stays resumed behind it, so a
                // running countdown keeps going while the menu is open.
                new DialogMenu(Clase5Nivel3Entreno4.this);
            }

        });

        //boton editar
        ImageView Editar = findViewById(R.id.buttonEditar);
        Editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening settings pauses the countdown through onPause until return. Changes to
                // "voz" or "pito" apply the next time they are checked.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //boton Start
        ImageView btnStart = findViewById(R.id.continuar);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Start while a countdown runs replaces that timer with a new one,
                // started from the last ticked value.
                start();
            }

        });

        //boton Pause
        ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue depends on "voz". The flag, not a cancel call, is what stops the
                // timer, on its next tick.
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
     * Null until the first start(). It is kept so that start(), onPause and onDestroy can cancel
     * the current timer.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags before starting. A timer still running is cancelled first, so only one
     * counts down.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // On the first press this is 10000. After a pause seen at 4200 ms, it is 4200.
        long timerLength = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks every 100 ms, which matches the progress scale of one step per 100 ms.
        countDownTimer = new CountDownTimer(timerLength, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags are only noticed on the next tick, up to 100 ms later,
                // and then the timer stops itself. timeRemaining keeps the last value seen, so
                // start() resumes from there instead of from the beginning.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates. 7350 ms shows "7", and the last second before
                    // finishing shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // 10000 ms maps to 100 and 7350 ms to 73, so the bar falls by one step per
                    // tick.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel must not trigger cues or leave the
                // screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.z63);
                    ttsManager.initQueue(text);
                }
                // The new screen opens with no transition. finishAffinity then closes this
                // activity and those below it in the task with the same affinity, so Back from
                // MainActivity1 does not come back here.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase5Nivel3Entreno4.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // Queued after the timer starts. When onResume restarts the countdown automatically, this
        // cue is spoken again.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    // back press
    @Override
    public void onBackPressed() {
        // Cancels any countdown before leaving. Instead of returning to the previous screen, it
        // opens the level screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // Guards against a call where the banner was never found. The banner is resumed together
        // with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            // Cleared before start() so that a later onResume cannot restart the countdown again.
            // start() clears both flags and continues from timeRemaining.
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a live countdown is stopped and armed for resume. One already paused or cancelled
        // by the user stays that way after the user returns.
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
        // Cancelling here keeps later ticks or onFinish from touching views or starting
        // MainActivity1 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its listeners can call the activity's startActivity. The constructor
     * builds and shows the dialog, and no reference to it is kept.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title feature has to be requested before setContentView, as the platform
            // requires for window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);

            Button pro = dialog.findViewById(R.id.buttonPro);

            Button apps = dialog.findViewById(R.id.buttonOtherApps);
            //cerrar
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //pro
            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the store page leaves the activity. onPause then stops a running
                    // countdown and arms resumeOnReturn, so it continues on return.
                    Intent go_web = new Intent(Intent.ACTION_VIEW);
                    go_web.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(go_web);
                }
            });
            //apps
            apps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent go_web = new Intent(Intent.ACTION_VIEW);
                    go_web.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(go_web);
                }
            });

            // The dialog can also be closed by Back or by touching outside it, since it was made
            // cancelable.
            dialog.show();
        }
    }

}
