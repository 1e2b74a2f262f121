package com.veldanex.workoutsuspension.Tools.ComCorporal.Pliegue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.R;

/**
 * Information of the body-composition screen (its info action): what each of the nine measures is
 * used for and how the results are worked out.
 */
public class PliegueActivity extends AppCompatActivity {

    /**
     * All content lives in the layout. Nothing is passed in or computed here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_pliegue);
    }
}
