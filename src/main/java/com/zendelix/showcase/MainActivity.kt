package com.zendelix.showcase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.alpstein.alpregio.Trentino.R

/** The launcher: hosts the app's screens in one container. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
