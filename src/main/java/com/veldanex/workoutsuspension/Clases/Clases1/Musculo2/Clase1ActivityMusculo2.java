/*
 * Shows one fixed class of fifteen suspension exercises, each row with a title, a GIF from the
 * assets and a duration label, and runs a short countdown before it moves on to the workout
 * screen. Tapping a row opens a detail screen with that exercise's title, description, GIF file
 * name and video identifier. Taps on a row, on settings, on share or on the pause button set
 * isPaused, so the countdown stops on its next tick and waits for the continue button. start()
 * builds a fresh timer from timeRemaining, and onPause and onResume use resumeOnReturn to stop and
 * restart a live countdown around other interruptions. When the countdown ends, it plays the
 * optional whistle and voice prompt, launches MainActivity1 and finishes this activity along with
 * the ones under it in the task. A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase1ActivityMusculo2 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so requests from the device
     * with this identifier are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // TTS object
    private TTSManager ttsManager = null;
    /**
     * True once the countdown should stop. onTick checks it on every interval and cancels the
     * timer, and onPause skips its own stop-and-resume handling when it is already set. Only
     * start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by row taps, the close button and the back key. Like isPaused, it makes the next tick
     * cancel the timer and makes onFinish return early. Only start() clears it.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Milliseconds left in the countdown, starting at 10000. Each running tick copies its value
     * here, so the next call to start() resumes from where the last tick left off.
     */
    private long timeRemaining = 10000; //10 segundos
    /**
     * The one active countdown. start() cancels any previous timer before replacing it, so two
     * timers do not tick at once. onPause and onDestroy also cancel it.
     */
    private CountDownTimer timer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;
    /**
     * Null-checked in onResume, onPause and onDestroy before its lifecycle calls, so a layout
     * without the banner view does not crash those methods.
     */
    private AdView mBottomBanner;
    /**
     * Default shared preferences, read for the "voz" and "pito" flags, which both count as true
     * when absent. They are read again on every use, so a change made in settings takes effect on
     * the next callback.
     */
    private SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---FORZAR MODO VERTICAL---\\
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // activity_clase must contain every view id looked up below. A missing id makes
        // findViewById return null, and the cast or setter call that follows then throws.
        setContentView(R.layout.activity_clase);

        //INFORMACION DE CABECERA
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_01);
        ((TextView)findViewById(R.id.titulo)).setText(R.string.musculo_2);
        ((TextView)findViewById(R.id.desc)).setText(R.string.Desc_clases02);

        //EJERCICIOS
        ((TextView)findViewById(R.id.text01)).setText(R.string.z18);
        ((TextView)findViewById(R.id.text02)).setText(R.string.z34);
        ((TextView)findViewById(R.id.text03)).setText(R.string.z56);
        ((TextView)findViewById(R.id.text04)).setText(R.string.z59);
        ((TextView)findViewById(R.id.text05)).setText(R.string.z86);
        ((TextView)findViewById(R.id.text06)).setText(R.string.z100);
        ((TextView)findViewById(R.id.text07)).setText(R.string.z101);
        ((TextView)findViewById(R.id.text08)).setText(R.string.z08);
        ((TextView)findViewById(R.id.text09)).setText(R.string.z56);
        ((TextView)findViewById(R.id.text10)).setText(R.string.z52);
        ((TextView)findViewById(R.id.text11)).setText(R.string.z93);
        ((TextView)findViewById(R.id.text12)).setText(R.string.z44);
        ((TextView)findViewById(R.id.text13)).setText(R.string.z48);
        ((TextView)findViewById(R.id.text14)).setText(R.string.z18);
        ((TextView)findViewById(R.id.text15)).setText(R.string.z34);

        // GIFS
        GifImageView gifImageView1 = (GifImageView)findViewById(R.id.gif01);
        // Each GIF is read fully into a byte array from the assets and handed to the view before
        // it starts animating. If the asset can't be opened or read, the IOException is dropped,
        // that row shows no animation, and setup continues.
        try {
            gifImageView1.setBytes(IOUtils.toByteArray(getAssets().open("z18.gif")));
            gifImageView1.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView2 = (GifImageView)findViewById(R.id.gif02);
        try {
            gifImageView2.setBytes(IOUtils.toByteArray(getAssets().open("z34.gif")));
            gifImageView2.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView3 = (GifImageView)findViewById(R.id.gif03);
        try {
            gifImageView3.setBytes(IOUtils.toByteArray(getAssets().open("z56.gif")));
            gifImageView3.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView4 = (GifImageView)findViewById(R.id.gif04);
        try {
            gifImageView4.setBytes(IOUtils.toByteArray(getAssets().open("z59.gif")));
            gifImageView4.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView5 = (GifImageView)findViewById(R.id.gif05);
        try {
            gifImageView5.setBytes(IOUtils.toByteArray(getAssets().open("z86.gif")));
            gifImageView5.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView6 = (GifImageView)findViewById(R.id.gif06);
        try {
            gifImageView6.setBytes(IOUtils.toByteArray(getAssets().open("z100.gif")));
            gifImageView6.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView7 = (GifImageView)findViewById(R.id.gif07);
        try {
            gifImageView7.setBytes(IOUtils.toByteArray(getAssets().open("z101.gif")));
            gifImageView7.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView8= (GifImageView)findViewById(R.id.gif08);
        try {
            gifImageView8.setBytes(IOUtils.toByteArray(getAssets().open("z08.gif")));
            gifImageView8.startAnimation();
        } catch (IOException ignored) {}
        // Rows nine, fourteen and fifteen reuse the z56, z18 and z34 assets, matching their
        // repeated titles and descriptions further down.
        GifImageView gifImageView9 = (GifImageView)findViewById(R.id.gif09);
        try {
            gifImageView9.setBytes(IOUtils.toByteArray(getAssets().open("z56.gif")));
            gifImageView9.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView10 = (GifImageView)findViewById(R.id.gif10);
        try {
            gifImageView10.setBytes(IOUtils.toByteArray(getAssets().open("z52.gif")));
            gifImageView10.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView11 = (GifImageView)findViewById(R.id.gif11);
        try {
            gifImageView11.setBytes(IOUtils.toByteArray(getAssets().open("z93.gif")));
            gifImageView11.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView12 = (GifImageView)findViewById(R.id.gif12);
        try {
            gifImageView12.setBytes(IOUtils.toByteArray(getAssets().open("z44.gif")));
            gifImageView12.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView13 = (GifImageView)findViewById(R.id.gif13);
        try {
            gifImageView13.setBytes(IOUtils.toByteArray(getAssets().open("z48.gif")));
            gifImageView13.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView14 = (GifImageView)findViewById(R.id.gif14);
        try {
            gifImageView14.setBytes(IOUtils.toByteArray(getAssets().open("z18.gif")));
            gifImageView14.startAnimation();
        } catch (IOException ignored) {}
        GifImageView gifImageView15 = (GifImageView)findViewById(R.id.gif15);
        try {
            gifImageView15.setBytes(IOUtils.toByteArray(getAssets().open("z34.gif")));
            gifImageView15.startAnimation();
        } catch (IOException ignored) {}

        //TIEMPO
        ((TextView)findViewById(R.id.secs01)).setText("40");
        ((TextView)findViewById(R.id.secs02)).setText("40");
        ((TextView)findViewById(R.id.secs03)).setText("40");
        ((TextView)findViewById(R.id.secs04)).setText("40");
        ((TextView)findViewById(R.id.secs05)).setText("40");
        ((TextView)findViewById(R.id.secs06)).setText("40");
        ((TextView)findViewById(R.id.secs07)).setText("40");
        ((TextView)findViewById(R.id.secs08)).setText("40");
        ((TextView)findViewById(R.id.secs09)).setText("40");
        ((TextView)findViewById(R.id.secs10)).setText("40");
        ((TextView)findViewById(R.id.secs11)).setText("40");
        ((TextView)findViewById(R.id.secs12)).setText("40");
        ((TextView)findViewById(R.id.secs13)).setText("40");
        ((TextView)findViewById(R.id.secs14)).setText("40");
        ((TextView)findViewById(R.id.secs15)).setText("40");


        // --- Obtener Layout Ejercicios
        LinearLayout layout01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        // The fifteen layoutEjer rows are the tap targets, paired one-to-one with the listeners
        // below and with the titu and des strings of the same number.
        LinearLayout layout02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout)findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = (LinearLayout)findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = (LinearLayout)findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = (LinearLayout)findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = (LinearLayout)findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = (LinearLayout)findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = (LinearLayout)findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = (LinearLayout)findViewById(R.id.layoutEjer15);

        //OBTENER LOS VALORES
        //Titulo
        final String titu01 = getString(R.string.z18);
        // Titles are resolved once and declared final so the anonymous listeners below can capture
        // them. Each listener sends the string for its own row.
        final String titu02 = getString(R.string.z34);
        final String titu03 = getString(R.string.z56);
        final String titu04 = getString(R.string.z59);
        final String titu05 = getString(R.string.z86);
        final String titu06 = getString(R.string.z100);
        final String titu07 = getString(R.string.z101);
        final String titu08 = getString(R.string.z08);
        final String titu09 = getString(R.string.z56);
        final String titu10 = getString(R.string.z52);
        final String titu11 = getString(R.string.z93);
        final String titu12 = getString(R.string.z44);
        final String titu13 = getString(R.string.z48);
        final String titu14 = getString(R.string.z18);
        final String titu15 = getString(R.string.z34);
        //Descripción
        final String des01 = getString(R.string.Desc_z18);
        // Each description follows its title's resource, so des09, des14 and des15 repeat des03,
        // des01 and des02.
        final String des02 = getString(R.string.Desc_z34);
        final String des03 = getString(R.string.Desc_z56);
        final String des04 = getString(R.string.Desc_z59);
        final String des05 = getString(R.string.Desc_z86);
        final String des06 = getString(R.string.Desc_z100);
        final String des07 = getString(R.string.Desc_z101);
        final String des08 = getString(R.string.Desc_z08);
        final String des09 = getString(R.string.Desc_z56);
        final String des10 = getString(R.string.Desc_z52);
        final String des11 = getString(R.string.Desc_z93);
        final String des12 = getString(R.string.Desc_z44);
        final String des13 = getString(R.string.Desc_z48);
        final String des14 = getString(R.string.Desc_z18);
        final String des15 = getString(R.string.Desc_z34);

        // LLAMAR LAS FUNCIONES
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running countdown cancels on its next
                // tick and onPause does not arm resumeOnReturn. After coming back from the detail
                // screen, the countdown stays stopped until the continue button calls start().
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent01 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                // DetailActivityClases receives these four extras by key. gif is an asset file
                // name and video an identifier string, both for the same exercise as the title.
                intent01.putExtra("titulo", titu01);
                intent01.putExtra("desc", des01);
                intent01.putExtra("gif", "z18.gif");
                intent01.putExtra("video","2lynchmmi9k");
                startActivity(intent01);
            }
        });
        // Same steps as the first row, with the second exercise's strings, asset and video
        // identifier. The rows that follow repeat this pattern.
        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent02 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent02.putExtra("titulo", titu02);
                intent02.putExtra("desc", des02);
                intent02.putExtra("gif", "z34.gif");
                intent02.putExtra("video","3HQdnyGzHEU");
                startActivity(intent02);
            }
        });
        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent03 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent03.putExtra("titulo", titu03);
                intent03.putExtra("desc", des03);
                intent03.putExtra("gif", "z56.gif");
                intent03.putExtra("video","PefclAK8zFk");
                startActivity(intent03);
            }
        });
        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent04 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent04.putExtra("titulo", titu04);
                intent04.putExtra("desc", des04);
                intent04.putExtra("gif", "z59.gif");
                intent04.putExtra("video","diViHOkOZyg");
                startActivity(intent04);
            }
        });
        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent05 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent05.putExtra("titulo", titu05);
                intent05.putExtra("desc", des05);
                intent05.putExtra("gif", "z86.gif");
                intent05.putExtra("video","ZcEpO65_OdU");
                startActivity(intent05);
            }
        });
        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent06 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent06.putExtra("titulo", titu06);
                intent06.putExtra("desc", des06);
                intent06.putExtra("gif", "z100.gif");
                intent06.putExtra("video","v_vhmbfQRcE");
                startActivity(intent06);
            }
        });
        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent07 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent07.putExtra("titulo", titu07);
                intent07.putExtra("desc", des07);
                intent07.putExtra("gif", "z101.gif");
                intent07.putExtra("video","zZxMxLtjVgI");
                startActivity(intent07);
            }
        });
        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent08 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent08.putExtra("titulo", titu08);
                intent08.putExtra("desc", des08);
                intent08.putExtra("gif", "z08.gif");
                intent08.putExtra("video","OzBfHyk3uvc");
                startActivity(intent08);
            }
        });
        layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent09 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent09.putExtra("titulo", titu09);
                intent09.putExtra("desc", des09);
                intent09.putExtra("gif", "z56.gif");
                // Row nine sends the same gif and video values as row three, because it repeats
                // that exercise.
                intent09.putExtra("video","PefclAK8zFk");
                startActivity(intent09);
            }
        });
        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent10 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent10.putExtra("titulo", titu10);
                intent10.putExtra("desc", des10);
                intent10.putExtra("gif", "z52.gif");
                intent10.putExtra("video","E0H8ps7zvb8");
                startActivity(intent10);
            }
        });
        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent11 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent11.putExtra("titulo", titu11);
                intent11.putExtra("desc", des11);
                intent11.putExtra("gif", "z93.gif");
                intent11.putExtra("video","Q2eWSg5oHZw");
                startActivity(intent11);
            }
        });
        layout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent12 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent12.putExtra("titulo", titu12);
                intent12.putExtra("desc", des12);
                intent12.putExtra("gif", "z44.gif");
                intent12.putExtra("video","47MsLuknI1w");
                startActivity(intent12);
            }
        });
        layout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent13 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent13.putExtra("titulo", titu13);
                intent13.putExtra("desc", des13);
                intent13.putExtra("gif", "z48.gif");
                intent13.putExtra("video","8BLeDR1QCwc");
                startActivity(intent13);
            }
        });
        layout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent14 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent14.putExtra("titulo", titu14);
                intent14.putExtra("desc", des14);
                intent14.putExtra("gif", "z18.gif");
                // Row fourteen sends the same gif and video values as row one.
                intent14.putExtra("video","2lynchmmi9k");
                startActivity(intent14);
            }
        });
        layout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Llamar a la clase DetailActivityClases
                Intent intent15 = new Intent(Clase1ActivityMusculo2.this, DetailActivityClases.class);

                intent15.putExtra("titulo", titu15);
                intent15.putExtra("desc", des15);
                intent15.putExtra("gif", "z34.gif");
                intent15.putExtra("video","3HQdnyGzHEU");
                startActivity(intent15);
            }
        });

        // Obtener Publicidad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view is found first, because setUpBottomBanner loads straight into
        // mBottomBanner.
        setUpBottomBanner();

        //BARRA DE PROGRESO INICIO
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored end to end, so the remaining-time fill
        // shrinks toward the opposite side from the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first running tick, which clears this view.
        textView2.setText(R.string.start);

        // TTS startup
        ttsManager = new TTSManager();
        // ttsManager must exist before any handler below calls initQueue. The pause button and the
        // timer callbacks all run after onCreate returns.
        ttsManager.init(this);

        // Boton Cerrar
        ImageView imageViewClose = (ImageView)findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops any running timer without waiting for onDestroy to cancel it.
                // The class list is then opened explicitly instead of relying on the back stack.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase1Activity.class));
            }
        });

        // Boton Share
        ImageView imageViewShare = (ImageView)findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops on its next tick. onPause then
                // finds isPaused already true and leaves resumeOnReturn false, so after sharing
                // the countdown restarts only from the continue button.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser lists the apps that accept a plain-text send and passes them the
                // store link text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON MENU
        ImageView imageViewMenu = (ImageView)findViewById(R.id.buttonMenu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogMenu is enough to show the menu, because its constructor ends by
                // calling dialog.show().
                DialogMenu dialogMenu = new Clase1ActivityMusculo2.DialogMenu(Clase1ActivityMusculo2.this);
            }
        });

        // Boton Settings
        ImageView imageViewEdit = (ImageView)findViewById(R.id.buttonEditar);
        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening settings means the countdown is stopped on return and
                // waits for the continue button.
                isPaused = true;

                // The application object serves as the intent's context, but startActivity is
                // still called on this activity.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Obtener el archivo de Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // CONTINUAR
        ImageView imageViewButton_continuar = (ImageView)findViewById(R.id.continuar);
        imageViewButton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() also serves as resume. It clears both flags and rebuilds the timer from
                // timeRemaining, so a tap while the countdown is running restarts it from the last
                // tick's value instead of adding a second timer.
                start();
            }
        });

        // PAUSA
        ImageView imageViewButton_pausa = (ImageView)findViewById(R.id.pausa);
        imageViewButton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SON
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice prompt is queued before the flag is set. The timer itself stops on
                    // its next tick, up to one 100 ms interval later.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        // Hands the launching intent to onNewIntent. This class does not override it, so only the
        // inherited handling runs.
        onNewIntent(getIntent());
    }

    /**
     * Starts or restarts the countdown from timeRemaining. On a fresh screen that is 10000 ms.
     * After a pause that caught the last tick at 6340 ms, the new timer runs for 6340 ms more.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Ticks every 100 ms. Apart from onPause, pausing works by cancelling the timer on its next
        // tick, and timeRemaining keeps the value from the last tick that ran, so the lost time is
        // at most one interval.
        if (timer != null) {
            timer.cancel();
        }
        // onTick and onFinish read the activity's flags directly, so any handler that sets
        // isPaused or isCanceled changes what the next callback of this timer does.
        timer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer and does not touch the
                // display, which leaves timeRemaining at the previous tick's value.
                if(!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is the remaining time in tenths of a second: 10000 ms gives 100 and
                    // 6340 ms gives 63. The label shows whole seconds, cut down by integer
                    // division, so 6340 ms shows "6".
                    int progress = (int)(millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returns early when a pause or cancel was flagged, so a finish that still arrives
                // after the countdown was stopped does not launch the workout.
                if (isPaused || isCanceled) return;
                // PITO
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays only while the "pito" preference is on or absent.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //SON
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken prompt is the z18 title, the same string used for the first row.
                    String text = getResources().getString(R.string.z18);
                    ttsManager.initQueue(text);
                }

                // Clears whatever value the last tick left on the bar before switching screens.
                progressBar.setProgress(0);
                final Intent i1 = new Intent(Clase1ActivityMusculo2.this, MainActivity1.class);
                startActivity(i1);
                // Passing 0 and 0 turns off the transition animation for this switch.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so backing out of MainActivity1 does not return to this
                // countdown.
                finishAffinity();
            }
        }.start();

        //COMENZAR
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    //TECLA ATRAS: VOLVER A Clase1Activity
    @Override
    public void onBackPressed() {
        // Works like the close button: same flag, finish and explicit start of Clase1Activity, so
        // both exits land on the same screen.
        isCanceled = true;
        finish();
        Intent i1 = new Intent(this, Clase1Activity.class);
        startActivity(i1);
    }

    //MOSTRAR EL BANNER EN LA PARTE INFERIOR
    private void setUpBottomBanner() {
        // Requests from the DEVICE_ID device are marked as test requests, and other devices send
        // ordinary requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so the outcome of
        // the ad load does not change anything on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // AD LOADED
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //REANUDAR, PAUSAR Y DESTRUIR ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the banner call when the layout had no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Only a countdown that onPause itself stopped restarts here. Stops caused by the pause,
        // share, settings or row buttons set isPaused first, so this flag stays false and the user
        // must press continue.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a live countdown, meaning a timer exists and neither flag is set. For
        // example, going to the background at 4200 ms left cancels the timer here, and onResume
        // then calls start(), which continues from the last tick's value, at most one interval
        // earlier.
        if (timer != null && !isPaused && !isCanceled) {
            timer.cancel();
            // Setting isPaused as well means any tick or finish that still arrives after the
            // cancel leaves the screen alone.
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
        // Cancelling here stops the countdown once the activity is gone, so it cannot go on to
        // launch the workout screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner at the end of the activity's life, pairing with the resume and
            // pause calls above.
            mBottomBanner.destroy();
        }
    }

    //MENU
    public class DialogMenu {

        /**
         * Builds, wires and shows the menu in one step. As an inner class it calls the outer
         * activity's startActivity for its two store links.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // With no title bar and a transparent window background, only the cuadro_dialogo_menu
            // layout's own drawing is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss the dialog, as well as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These ids must exist in cuadro_dialogo_menu, otherwise the setOnClickListener calls
            // below throw.
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button pro = (Button) dialog.findViewById(R.id.buttonPro);
            Button apps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a store listing through ACTION_VIEW. The dialog is not dismissed, so
                    // it is still showing when the user comes back.
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo" ) );
                    startActivity( browse );
                }
            });

            apps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same handling as the button above, pointed at a developer page that lists
                    // other apps.
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://play.google.com/store/apps/dev?id=8259563491158815907" ) );
                    startActivity( browse );
                }
            });

            // show() runs last, so every listener is attached before the user can touch the
            // dialog.
            dialog.show();
        }
    }
}
