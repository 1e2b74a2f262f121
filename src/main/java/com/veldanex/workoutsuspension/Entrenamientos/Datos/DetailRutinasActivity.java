/*
 * Shows one routine exercise read back from the "spWords" preferences: title, description, two
 * value-and-hint pairs, an animated gif from assets and a button that opens its video. All values
 * are read once in onCreate, so the screen shows whatever the caller wrote before starting it.
 */
package com.veldanex.workoutsuspension.Entrenamientos.Datos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;

/**
 * Detail of one exercise of a routine. The routine screens hand the tapped exercise over in the
 * "spWords" preferences ("titulo", "texto", "gif", "video", "cantidad", "cantidad_a", "series",
 * "series_a"), not in Intent extras.
 */
public class DetailRutinasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrenamientos_activity_detalle_rutina);

        SharedPreferences sp = getSharedPreferences("spWords", MODE_PRIVATE);
        // titulo, texto, cantidad and series are string resource ids; setText(int) and
        // setTitle(int) look them up, so each must name an existing string resource.
        int titulo = sp.getInt("titulo", 0);
        int texto = sp.getInt("texto", 0);
        int cantidad = sp.getInt("cantidad", 0);
        int series = sp.getInt("series", 0);
        String gif = sp.getString("gif", "");
        final String video = sp.getString("video", "");

        setTitle(titulo);

        ((TextView) findViewById(R.id.entrenamientos_titulo)).setText(titulo);
        ((TextView) findViewById(R.id.entrenamientos_cantidad)).setText(cantidad);
        ((TextView) findViewById(R.id.entrenamientos_cantidad_a)).setText(sp.getString("cantidad_a", ""));
        ((TextView) findViewById(R.id.entrenamientos_series)).setText(series);
        ((TextView) findViewById(R.id.entrenamientos_series_a)).setText(sp.getString("series_a", ""));
        ((TextView) findViewById(R.id.entrenamientos_texto)).setText(texto);

        GifImageView gifImageView = (GifImageView) findViewById(R.id.entrenamientos_gif);
        try {
            // Reads the whole gif asset into memory; if it cannot be opened, the IOException is
            // caught and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        Button verVideo = (Button) findViewById(R.id.entrenamientos_video);
        verVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored video id is appended to a YouTube watch URL and handed to
                // ACTION_VIEW, so whichever app handles that link plays it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + video)));
            }
        });
    }
}
