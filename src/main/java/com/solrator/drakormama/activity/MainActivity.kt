/*
 * Shows a fading splash view for 1.5 seconds, then replaces it with the main layout and fills that
 * layout's ViewPager with a home page and a genre page. The main layout is inflated at startup so
 * its banner ad can load while the splash is visible. The companion object holds one shared
 * interstitial that reloads itself after each close, plus a call counter that decides when
 * showIklan shows it. firstSetupAd must run before showIklan can show anything.
 */
package com.solrator.drakormama.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.solrator.drakormama.R
import com.solrator.drakormama.adapter.PagerAdapter
import com.solrator.drakormama.fragments.GenreFragment
import com.solrator.drakormama.fragments.HomeFragment

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by all callers and null until firstSetupAd runs.
         */
        var interstitialAd: InterstitialAd? = null
        /**
         * Between showIklan calls it stays in 0..2: it counts 1, 2, 3 and then resets to 0.
         */
        var current_index = 0

        const val ad_index = 2
        const val ad_cycle = 3

        fun firstSetupAd(context: Context, adRequest: AdRequest){
            interstitialAd = InterstitialAd(context)
            interstitialAd?.adUnitId = context.getString(R.string.admob_full_ad)

            interstitialAd?.loadAd(adRequest)

            // The listener reuses the same request to reload after each close, so a fresh ad is
            // ready for the next cycle.
            interstitialAd?.adListener = object : AdListener(){
                override fun onAdClosed() {
                    interstitialAd?.loadAd(adRequest)
                }
            }
        }

        // Shows the interstitial once per ad_cycle calls, on the ad_index-th call
        fun showIklan(){
            current_index++
            if(current_index == ad_index && interstitialAd != null && interstitialAd!!.isLoaded){
                interstitialAd!!.show()
            }

            if(current_index == ad_cycle){
                current_index = 0
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pager's fragments are made anew after the splash: the fragment manager is not to restore the old ones
        super.onCreate(null)

        //setup splash screen
        val splashScreen = layoutInflater.inflate(R.layout.splash_screen, null, false)

        splashScreen.findViewById<TextView>(R.id.splash_version).text = "Version: 1.0.0"
        splashScreen.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in))

        setContentView(splashScreen)

        // The main screen is inflated but not yet shown, so the banner below can start loading
        // during the splash.
        val mainScreen = loadScreen()

        //setup iklan
        val adRequest = AdRequest.Builder().build()
        mainScreen.findViewById<AdView>(R.id.banner_ad).loadAd(adRequest)

        firstSetupAd(this, adRequest)

        Handler().postDelayed({
            val outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
            outAnimation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The main screen is swapped in only after the fade-out ends, not when the
                    // delay fires.
                    setContentView(mainScreen)

                    val adapter = PagerAdapter(supportFragmentManager)

                    //genre fragment
                    val genreFrag = GenreFragment()

                    //home fragment
                    adapter.addFragment(HomeFragment(genreFrag))
                    adapter.addFragment(genreFrag)

                    findViewById<ViewPager>(R.id.main_pager).adapter = adapter
                }
            })

            splashScreen.startAnimation(outAnimation)

        }, 1500)
    }

    private fun loadScreen(): View {
        return layoutInflater.inflate(R.layout.activity_main, null, false)
    }
}
