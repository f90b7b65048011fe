/*
 * Hosts the app's Compose UI and passes it any NotificationInfo carried in the launching or newly
 * delivered intent. The activity also observes the process lifecycle, so it can write launch and
 * legal-document flags to shared preferences. onCreate registers the observer and onDestroy
 * removes it. Both intent paths feed setComposeContent. That method either reuses the ComposeView
 * already in the content frame or creates and attaches a new one.
 */
package com.elsadex.commonapp

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup

import androidx.activity.n_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.compose.rememberNavController

import b.i_2

import base.BaseActivity

import com.elsadex.common.model.NotificationInfo

import d1.v_2

import javax.inject.Inject

import n2.c_2

import oa.q0_2

import preferences.AppPreferences

class MainActivity : BaseActivity(1), LifecycleEventObserver {
    @Inject
    lateinit var appPreferences: AppPreferences

    /**
     * The observer is registered on ProcessLifecycleOwner, so these events describe the whole app
     * rather than this activity. ON_CREATE is dispatched once per process, and ON_START is
     * dispatched each time the app returns to the foreground.
     */
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Marks the launch as cold; the code here only ever writes true.
                appPreferences.sharedPreferences.edit { putBoolean("key_cold_launch", true) }
            }

            Lifecycle.Event.ON_START -> {
                // Setting both flags on each foreground entry asks for the legal documents to be
                // checked and fetched again.
                appPreferences.sharedPreferences.edit { putBoolean("key_should_check_legal_docs", true) }
                appPreferences.setShouldFetchLegalDocs(true)
            }

            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            n2.b_2(this)
        } else {
            c_2(this)
        }).a()
        // ProcessLifecycleOwner outlives the activity, so without the matching removal in
        // onDestroy it would keep a reference to a destroyed activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        val extras = intent?.extras
        val notificationInfo =
            if (extras != null) {
                if (i5.a_2.t(33)) {
                    n_2.h(extras)
                } else {
                    // This branch falls back to reading the Serializable stored under
                    // "key_notification_info". The cast gives null when the key is absent.
                    extras.getSerializable("key_notification_info") as NotificationInfo?
                }
            } else {
                null
            }
        setComposeContent(notificationInfo as NotificationInfo?)
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This repeats the extraction from onCreate for an intent delivered to the running
        // activity, and rebuilds the content around the new notification.
        val extras = intent?.extras
        val notificationInfo =
            if (extras != null) {
                if (i5.a_2.t(33)) {
                    n_2.h(extras)
                } else {
                    extras.getSerializable("key_notification_info") as NotificationInfo?
                }
            } else {
                null
            }
        setComposeContent(notificationInfo as NotificationInfo?)
    }

    /**
     * The notification is held in remembered state, and notificationInfoConsumed clears it to
     * null. AppState therefore receives a given notification only until it reports that it has
     * consumed it.
     */
    fun setComposeContent(notificationInfo: NotificationInfo?) {
        val content: @Composable () -> Unit = {
            val navController = rememberNavController()
            val notificationState = remember { mutableStateOf(notificationInfo) }
            AppState(
                navController,
                notificationInfo = notificationState.value,
                notificationInfoConsumed = { notificationState.value = null },
            )
        }
        // Reuse the compose view already attached to the content frame, if any.
        val existingComposeView =
            window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ComposeView
        // Calling setContent on the existing view replaces its composition, so a new intent resets
        // navigation and notification state instead of stacking a second view.
        if (existingComposeView != null) {
            existingComposeView.setParentCompositionContext(null)
            existingComposeView.setContent(content)
        } else {
            val composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(content)
            val decorView = window.decorView
            if (v_2.X(decorView) == null) {
                v_2.G0(decorView, this)
            }
            if (v_2.Y(decorView) == null) {
                v_2.H0(decorView, this)
            }
            if (q0_2.f0(decorView) == null) {
                q0_2.D0(decorView, this)
            }
            setContentView(composeView, i_2.a)
        }
    }
}
