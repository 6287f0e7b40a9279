/*
 * Shows a fixed about screen. Tapping the privacy policy card hands a web address to whichever app
 * handles ACTION_VIEW, and the version label is filled with a hard-coded string rather than one
 * read from the installed package.
 */
package com.solrator.drakormama.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solrator.drakormama.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<LinearLayout>(R.id.card_privacy_policy).setOnClickListener(object: View.OnClickListener{
            override fun onClick(it: View?) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://movie-portal.example/dmca/"))
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
        })

        val v = findViewById<TextView>(R.id.app_version)
        // This text is not updated automatically and has to be edited by hand when the version
        // changes.
        v.text = "1.0.0 (Build Number: 1)"
    }
}
