/*
 * Runs the lead-in screen for one workout session. It lists eight exercises with looping
 * animations and fixed durations, and tapping one opens a detail screen. It also counts down ten
 * seconds before the exercises begin. start() builds a fresh CountDownTimer from timeRemaining.
 * Buttons, navigation and lifecycle handlers stop it only through the shared isPaused and
 * isCanceled flags, which each tick checks. When the count ends, optional whistle and voice cues
 * play, driven by default shared preferences. The exercise runner then opens and this activity
 * finishes along with those beneath it, while a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A single activity owns the countdown state; the inner DialogMenu only builds and shows a menu
 * dialog.
 */
public class Clase6Nivel2Entreno8 extends AppCompatActivity {

    //Necesario para poner nuestro terminal como dispositivo de pruebas
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Receives the activity's resume, pause and destroy calls so the ad view follows the screen's
     * lifecycle.
     */
    private AdView mBottomBanner;
    /**
     * Filled at one step per 100 ms left, so the starting 10000 ms sets progress 100.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left on each running tick.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first running tick clears it.
     */
    private TextView textView2;
    /**
     * Created in onCreate and used to queue spoken cues, each gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by several buttons without touching the timer directly, and by onPause after cancelling
     * it; the running countdown checks it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set by exercise taps, the close button and back; start() clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Read on each use for the "voz" and "pito" flags, both treated as on when unset, so changes
     * made in the settings screen apply at the next check.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in milliseconds; each running tick overwrites it, so a later start()
     * continues from the last shown tick instead of from ten seconds.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView gifImage = (ImageView) findViewById(R.id.image);
        gifImage.setImageResource(R.drawable.clases_06);

        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(R.string.planes56_entreno8);

        TextView tvDesc = (TextView) findViewById(R.id.desc);
        tvDesc.setText(R.string.planes56_desc_entreno8);

        // Exercise names, in the same order as the animation assets and the detail extras below.
        TextView tvText01 = (TextView) findViewById(R.id.text01);
        tvText01.setText(R.string.z11);
        TextView tvText02 = (TextView) findViewById(R.id.text02);
        tvText02.setText(R.string.z15);
        TextView tvText03 = (TextView) findViewById(R.id.text03);
        tvText03.setText(R.string.z78);
        TextView tvText04 = (TextView) findViewById(R.id.text04);
        tvText04.setText(R.string.z01);
        TextView tvText05 = (TextView) findViewById(R.id.text05);
        tvText05.setText(R.string.z38);
        TextView tvText06 = (TextView) findViewById(R.id.text06);
        tvText06.setText(R.string.z73);
        TextView tvText07 = (TextView) findViewById(R.id.text07);
        tvText07.setText(R.string.z102);
        TextView tvText08 = (TextView) findViewById(R.id.text08);
        tvText08.setText(R.string.z37);

        // Each animation is read fully from assets into memory and given to the GifImageView; on
        // an IOException that slot stays blank and setup goes on.
        GifImageView imageView1 = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView1.setBytes(bytes);
            imageView1.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView2 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView2.setBytes(bytes);
            imageView2.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView3 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView3.setBytes(bytes);
            imageView3.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView4 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView4.setBytes(bytes);
            imageView4.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView5 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView5.setBytes(bytes);
            imageView5.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView6 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z73.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView6.setBytes(bytes);
            imageView6.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView7 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z102.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView7.setBytes(bytes);
            imageView7.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView imageView8 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            imageView8.setBytes(bytes);
            imageView8.startAnimation();
        } catch (IOException ignored) {
        }

        // Per-exercise durations are fixed labels here and play no part in the countdown.
        TextView tvSecs01 = (TextView) findViewById(R.id.secs01);
        tvSecs01.setText("25");
        TextView tvSecs02 = (TextView) findViewById(R.id.secs02);
        tvSecs02.setText("25");
        TextView tvSecs03 = (TextView) findViewById(R.id.secs03);
        tvSecs03.setText("25");
        TextView tvSecs04 = (TextView) findViewById(R.id.secs04);
        tvSecs04.setText("25");
        TextView tvSecs05 = (TextView) findViewById(R.id.secs05);
        tvSecs05.setText("25");
        TextView tvSecs06 = (TextView) findViewById(R.id.secs06);
        tvSecs06.setText("25");
        TextView tvSecs07 = (TextView) findViewById(R.id.secs07);
        tvSecs07.setText("25");
        TextView tvSecs08 = (TextView) findViewById(R.id.secs08);
        tvSecs08.setText("25");

        // The layout provides fifteen exercise rows; this session fills the first eight and hides
        // the rest further down.
        final LinearLayout ejercicio01 = (LinearLayout) this.findViewById(R.id.layoutEjer01);
        final LinearLayout ejercicio02 = (LinearLayout) this.findViewById(R.id.layoutEjer02);
        final LinearLayout ejercicio03 = (LinearLayout) this.findViewById(R.id.layoutEjer03);
        final LinearLayout ejercicio04 = (LinearLayout) this.findViewById(R.id.layoutEjer04);
        final LinearLayout ejercicio05 = (LinearLayout) this.findViewById(R.id.layoutEjer05);
        final LinearLayout ejercicio06 = (LinearLayout) this.findViewById(R.id.layoutEjer06);
        final LinearLayout ejercicio07 = (LinearLayout) this.findViewById(R.id.layoutEjer07);
        final LinearLayout ejercicio08 = (LinearLayout) this.findViewById(R.id.layoutEjer08);
        final LinearLayout ejercicio09 = (LinearLayout) this.findViewById(R.id.layoutEjer09);
        final LinearLayout ejercicio10 = (LinearLayout) this.findViewById(R.id.layoutEjer10);
        final LinearLayout ejercicio11 = (LinearLayout) this.findViewById(R.id.layoutEjer11);
        final LinearLayout ejercicio12 = (LinearLayout) this.findViewById(R.id.layoutEjer12);
        final LinearLayout ejercicio13 = (LinearLayout) this.findViewById(R.id.layoutEjer13);
        final LinearLayout ejercicio14 = (LinearLayout) this.findViewById(R.id.layoutEjer14);
        final LinearLayout ejercicio15 = (LinearLayout) this.findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once so the click listeners can capture them as
        // final locals.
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

        // Setting both flags makes a running countdown cancel itself on its next tick. Because
        // isPaused is already true, onPause does not schedule an automatic restart, so after
        // coming back the user resumes with the continue button from timeRemaining.
        ejercicio01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Extras carry the title, description, animation asset name and a video id for the
                // detail screen.
                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });

        ejercicio02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        ejercicio03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        ejercicio04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        ejercicio05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        ejercicio06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });

        ejercicio07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        // Same flow as the rows above, with the eighth exercise's data.
        ejercicio08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });

        // Hides rows the shared layout offers beyond this session's eight exercises.
        ejercicio09.setVisibility(View.GONE);
        ejercicio10.setVisibility(View.GONE);
        ejercicio11.setVisibility(View.GONE);
        ejercicio12.setVisibility(View.GONE);
        ejercicio13.setVisibility(View.GONE);
        ejercicio14.setVisibility(View.GONE);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // The manager is initialised with this activity before any button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Cancels the countdown through the flag, then opens the level's list screen anew after
        // finishing this one.
        buttonCerrar.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
            }
        });

        //Compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        // Only pauses: the timer stops at its next tick, and onPause then sees isPaused set and
        // skips the automatic restart on return from the chooser.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.example.workouts";
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Menu
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The constructor alone builds and shows the dialog; the instance is not kept.
                DialogMenu dialogMenu = new DialogMenu(Clase6Nivel2Entreno8.this);
            }
        });

        //Editar
        ImageView buttonEditConfig = (ImageView) findViewById(R.id.buttonEditar);
        // Pauses the countdown while the settings screen is open; the user resumes it with
        // continue.
        buttonEditConfig.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are created but before any of them can run, because clicks
        // arrive only after onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Boton continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Serves both as first start and as resume, since start() always continues from
        // timeRemaining.
        buttonContinuar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                //Iniciar temporizador
                start();
            }
        });

        //Boton Pause
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // The spoken cue comes first; the flag then stops the timer at its next tick, within about
        // 100 ms, leaving timeRemaining at the last shown value.
        buttonPause.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    //Aviso audio
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * At most one timer stays live, since start() cancels any previous one before making a new
     * one.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and counts down from timeRemaining. For example, after a pause at 6400 ms
     * a new timer runs 6400 ms and first shows 6.
     */
    private void start(){

        isPaused = false;
        isCanceled = false;

        // Without this, an old and a new timer could both tick and overwrite timeRemaining and the
        // views.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            // Ticks every 100 ms; a tick that sees either flag set changes no state and stops the
            // timer instead.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 4530 ms shows 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int)(millisUntilFinished / 100));

                    // Saved only on running ticks, so a pause keeps the value last displayed.
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling from inside the tick is how the flags take effect, since the
                    // buttons never touch the timer directly.
                    cancel();
                }
            }

            public void onFinish() {
                // Skips the end cues and navigation if the run was paused or cancelled before the
                // final callback.
                if (isPaused || isCanceled) return;

                // Each cue is checked separately, so whistle and voice can be enabled
                // independently.
                if (sharedPref.getBoolean("pito", true)) {
                    //Aviso sonoro de que se ha acabado la cuenta atras
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //Aviso audio
                    String text = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text);
                }

                // Empties the bar, since the last tick leaves it just above zero.
                progressBar.setProgress(0);

                //Ir a main activity of workouts
                Intent intent = new Intent(Clase6Nivel2Entreno8.this, MainActivity1.class);
                // The runner activity is started before this one finishes, so the task is not left
                // empty.
                startActivity(intent);
                // Suppresses the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Finishes this activity and those beneath it, so going back from the runner does
                // not return to the countdown.
                finishAffinity();
            }
        }.start();

        // Spoken on every start, including the automatic restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            //Aviso audio
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Mirrors the close button: cancels the countdown and opens the level's list screen after
     * finishing.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));
    }

    //Bottom Banner
    private void setUpBottomBanner() {
        // The request registers the constant device id as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // The banner resumes before any countdown restart.
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();

        // The flag is cleared before start() so a later resume does not start the timer twice.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /** Called when the activity is paused */
    @Override
    public void onPause() {
        super.onPause();

        // Stops only a countdown that is actually running. Manual pauses, exercise taps and
        // cancels leave resumeOnReturn false, so those cases need the continue button to restart.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Marking it paused stops any tick already queued from doing more work after the
            // cancel.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer left so its callbacks cannot touch views or start activities after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    //===================== MENU =======================================================================
    public class DialogMenu  {

        /**
         * Builds the menu dialog, wires its three buttons and shows it, all within construction.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Closing only dismisses the dialog; the countdown flags are left as they
                    // were.
                    dialog.dismiss();
                }
            });

            // Opens an external store page through an ACTION_VIEW intent; the dialog stays open
            // behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workoutspro"));
                    startActivity(intent);
                }
            });

            // Same as the button above, opening the developer's listing page.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            // Shown last, after every listener is attached, so each button works from the start.
            dialog.show();
        }
    }
}
