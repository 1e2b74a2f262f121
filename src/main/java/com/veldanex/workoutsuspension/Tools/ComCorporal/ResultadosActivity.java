package com.veldanex.workoutsuspension.Tools.ComCorporal;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.R;

/**
 * Results of the body-composition screen, which passes them as strings under the keys textView_a
 * (ratio of measures 1 and 2), textView_b (body fat percentage), textView_c (fat mass) and
 * textView_d (lean mass).
 */
public class ResultadosActivity extends AppCompatActivity {

    /**
     * Each extra is read once, and its key matches the id of the view it fills. The values arrive
     * already formatted as strings, so nothing is converted here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_resultados);

        ((TextView) findViewById(R.id.textView_a)).setText(getIntent().getStringExtra("textView_a"));
        ((TextView) findViewById(R.id.textView_b)).setText(getIntent().getStringExtra("textView_b"));
        ((TextView) findViewById(R.id.textView_c)).setText(getIntent().getStringExtra("textView_c"));
        ((TextView) findViewById(R.id.textView_d)).setText(getIntent().getStringExtra("textView_d"));
    }
}
