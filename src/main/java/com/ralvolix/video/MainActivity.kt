/*
 * Hosts the app's screens: a bottom navigation bar picks which of four fragments fills
 * `container`, and each pick builds a new fragment instance. On a fresh start only, it also shows
 * Home, calls NewVideoNotifier.schedule and, from Android 13 on, asks for the notification
 * permission if it is not yet granted.
 */
package com.ralvolix.video

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvolix.video.notification.NewVideoNotifier
import com.ralvolix.video.ui.admin.AdminFragment
import com.ralvolix.video.ui.home.HomeFragment
import com.ralvolix.video.ui.search.SearchFragment
import com.ralvolix.video.ui.settings.SettingsFragment

/** The launcher: the bottom bar swaps the Home, Search, Settings and Admin screens in `container`. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Returning true marks the tapped item as selected; any id other than search, settings or
        // admin, including home, falls back to Home.
        findViewById<BottomNavigationView>(R.id.bottomNav).setOnItemSelectedListener { item ->
            show(
                when (item.itemId) {
                    R.id.nav_search -> SearchFragment()
                    R.id.nav_settings -> SettingsFragment()
                    R.id.nav_admin -> AdminFragment()
                    else -> HomeFragment()
                }
            )
            true
        }
        // A recreated activity keeps its fragment and the alarm already set.
        if (savedInstanceState == null) {
            show(HomeFragment())
            NewVideoNotifier.schedule(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            }
        }
    }

    /**
     * replace() removes whatever fragment the container held, so only one screen is attached at a
     * time.
     */
    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
