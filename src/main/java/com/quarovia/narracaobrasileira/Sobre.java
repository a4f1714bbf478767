/*
 * Shows a fixed screen: onCreate only inflates activity_sobre, with no state or listeners of its
 * own.
 */
package com.quarovia.narracaobrasileira;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * About screen opened by the btSobre button; its layout shows the app's name.
 */
public class Sobre extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
    }
}
