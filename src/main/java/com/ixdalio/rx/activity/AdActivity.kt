package com.ixdalio.rx.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.qx.R
import com.longsichao.app.rx.base.image.BaseImage

/**
 * Full-screen start ad: shows the first cached full-screen ad for a 3 s countdown, then the main
 * screen. "跳过" goes on at once; tapping the ad opens the main screen and then the ad's target.
 */
class AdActivity : AppCompatActivity() {

    private var timer: CountDownTimer? = null
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)
        val ad = AdsUtil.fullscreenAd.firstOrNull()
        if (ad == null) {
            toMain()
            return
        }
        val image = findViewById<ImageView>(R.id.ad_image)
        val skip = findViewById<TextView>(R.id.ad_skip)
        BaseImage.showImage(ad.getImageUrl(), image)
        image.setOnClickListener {
            toMain()
            WelcomeActivity.adClick(ad, this)
        }
        skip.setOnClickListener { toMain() }
        timer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                skip.text = "跳过 ${(millisUntilFinished + 999) / 1000}"
            }

            override fun onFinish() = toMain()
        }.start()
    }

    private fun toMain() {
        if (done) return
        done = true
        timer?.cancel()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
