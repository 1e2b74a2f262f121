/*
 * Runs one timed exercise of a workout: onCreate loads the exercise texts and a GIF from assets,
 * wires the controls, and starts a countdown of duration seconds that updates the centre number
 * and a circular progress bar. Pause, info, share and close actions only set isPaused. The running
 * countdown sees that flag on its next tick and cancels itself, keeping the remaining milliseconds
 * in timeRemaining, and the continue button builds a new countdown from that value. When a
 * countdown finishes unpaused, onCountdownFinish plays a whistle and speech according to
 * preferences and replaces this screen with Pause_2. Banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.DialogInfoClases6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {


    /**
     * Added as a test device to both AdRequests built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
 
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Assigned in onCreate after the click listeners are registered; the listeners only read it
     * when clicked, by which point it is set.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref; //pref de la clase
    private TextView textView; //numero en centro del reloj
    private ProgressBar progressBar; //Progressbar del reloj
    private GifImageView gifImageView; //Instructional image

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set from a fixed 35 in onCreate; also the base of the divisor that turns remaining
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration; //tiempo que dura el ejercicio en segundos
    /**
     * True while the exercise is halted; checked by every tick and by onFinish, so a paused
     * countdown stops itself and never moves on to the rest screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the exercise is being left (next, previous, exit); it stops the countdown in the
     * same way as isPaused, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick, in milliseconds; the continue button restarts
     * the countdown from it. Stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//fija las orientacion vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Para mostrar el diálogo con información es necesario pausar el cronómetro
                gifImageView.stopAnimation();
                // Setting the flag is enough to stop timing: the running countdown cancels itself
                // on its next tick and keeps timeRemaining, so the continue button can resume
                // after the dialog closes.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno21(MainActivity1.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name opened below through getAssets(), and also passed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "z55.gif";
        // Not used on this screen; it is only sent to the detail screen as the "video" extra.
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z63);

        //Iconos de ejercicios que no se usan en este entreno
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //ImageView ID
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        //Entreno ID
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Aquí se carga el gif desde assets en gifImageView.
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view stays
        // without an image while the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory because GifImageView takes the animation as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Valores que se pasan a la activity de detalle
        final String title = ejercicioName;
        // Final copies so that the anonymous click listener below can capture them.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView tool1 = findViewById(R.id.ejer1);
        tool1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para mostrar el detalle es necesario pausar el cronómetro
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                // Keys under which the title, description, GIF name and video id are handed to the
                // detail screen.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Obtener las preferencias compartidas de ajustes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duración del ejercicio
        String time = "35";
        // With "35" the exercise lasts 35 s, so the first countdown runs 35000 ms.
        duration = Integer.parseInt(time);

        //LLAMADA E INICIALIZACIÓN BANNER ADMOB
        //Enlace anuncio Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Inicializar el anuncio
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns while the exercise is already running, so pressing continue twice cannot
                // start a second countdown beside the first.
                if (!isPaused) return;
                // Reanudar el ejercicio
                gifImageView.startAnimation();
                isPaused = false;
                // Clears the cancel flag too, so an exercise stopped through the previous-exercise
                // dialog can still be resumed.
                isCanceled = false;

                // Iniciar el contador
                long time = timeRemaining;
                // The earlier countdown object is cancelled before it is replaced, so only the new
                // one drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time, not the full duration; e.g. paused with
                // 12400 ms left, the new countdown starts at 12400 ms and the centre shows 12
                // until it drops below 12000.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Si el cronómetro está en pausa o cancelado se detiene el contador
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining share on a 0 to 100 scale: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on unless the user turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el ejercicio
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

                // The flag is set after the speech is queued; the countdown stops on its next
                // tick. Pressing pause again only repeats the same flag and speech.
                isPaused = true;
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Para mostrar el diálogo es necesario pausar el cronómetro
                DialogCerrarRutina miDialogo = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Marks the run as cancelled as well as paused; if the user stays, the continue
                // button clears both.
                isCanceled = true;

            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current countdown before this screen finishes, so a pending
                // tick or finish cannot open Pause_2 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    // Speaks the pause string followed directly by the next exercise name, with
                    // nothing inserted between them.
                    ttsManager.initQueue(s + n);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                //Evita animación de transicion (efecto de barrido) de una Interfaz a otra.
                overridePendingTransition(0, 0);
                // Finishing takes this exercise off the back stack, so going back from the rest
                // screen does not return here.
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para mostrar el diálogo es necesario pausar el cronómetro
                DialogCerrarRutina miDialogo = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only pauses; leaving happens through the dialog's exit button.
                isPaused = true;
            }
        });

        //SHAREBUTTON
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para compartir es necesario pausar el cronómetro
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String mimeType = "text/plain";
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType(mimeType);
                // The chooser lets the user pick the sharing app; on return the countdown stays
                // paused until continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);//Iniciar progressbar en sentido contrario a las agujas del reloj
        textView = findViewById(R.id.timer);


        // Initiate Text To Speech
        ttsManager = new TTSManager();
        // Created before the first countdown starts, so the speech calls in the buttons and in
        // onCountdownFinish find it initialised.
        ttsManager.init(this);


        // 35 s becomes 35000 ms.
        int durationInMillis = (duration * 1000);

        // In a fresh onCreate countDownTimer is still null here; the check mirrors the one used
        // when resuming.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First countdown over the full duration; textView and progressBar are looked up just
        // above, which must happen before any tick writes to them.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Si el cronómetro está en pausa o cancelado se detiene el contador
                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick stops further ticks; timeRemaining keeps the
                    // value from the last unpaused tick.
                    cancel();
                } else {
                    // Integer division truncates, so 34950 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                // A finish that arrives while paused or cancelled is ignored, so the rest screen
                // opens only after an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        //--------------- INICIO ANUNCIO ------------//

        // Inicializacion y llamado a interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Obtener la identificación del bloque de anuncios
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Implementando Listener
        // Al cerrar el anuncio, cargar uno nuevo
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio en segundo plano
                requestNewInterstitial();
            }
        });
        // Cargar el primer anuncio en segundo plano
        requestNewInterstitial();

        //--------------------FIN ANUNCIO-----------------------------------//


    } // FIN CREATE

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible; the countdown is left alone here.
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead, and super.onBackPressed is not called, so the back key
     * alone never closes the screen.
     */
    @Override
    public void onBackPressed() {
        //Acción al apretar el botón de retroceso: se muestra el diálogo de cierre en lugar de volver atrás
        DialogCerrarRutina miDialogo = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CuadroDialogo
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only create an instance
         * and never use it afterwards.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog closes on back, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Quitar fondo blanco/negro
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuan = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout plan screen, shows the interstitial, marks the run
                    // cancelled so no later finish opens Pause_2, then closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });
            buttonContinuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the exercise stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from an onFinish that found neither flag set.
     */
    private void onCountdownFinish() {
        // Forces the bar empty, since the last tick can leave it slightly above zero.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the user disabled it.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(s + n);
        }

        // Same switch to Pause_2 as the next button, without a transition animation, and this
        // screen finishes.
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }


    // Se llama a SetUpBottomBanner desde onCreate
    // Bottom Banner Adview
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The banner loads once from onCreate; onResume, onPause and onDestroy forward the
        // lifecycle to it.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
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
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that no tick or finish touches the views or opens Pause_2 after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Solicitar un nuevo Interstitial
    private void requestNewInterstitial() {
        // Called once in onCreate and again whenever an interstitial is closed, so a new ad keeps
        // loading for the next exit.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
