/*
 * Provides a small in-process event bus: post() hands each value to the current observers on the
 * main looper, and observe() drops an observer when its owner is destroyed. BusEvents holds the
 * app's two channels.
 */
package com.welvovel.base.util.bus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/** An app-wide event: observers get each value posted after they subscribe, on the main thread. */
class BusEvent<T> {
    private val observers = mutableListOf<Observer<T>>()
    private val main = Handler(Looper.getMainLooper())

    fun post(value: T) {
        // The list is copied when the message runs, not when post is called, so an observer may
        // remove itself during delivery.
        main.post { observers.toList().forEach { it.onChanged(value) } }
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        observers += observer
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) observers -= observer
        })
    }
}

object BusEvents {
    //网络是否可用
    val network = BusEvent<Boolean>()

    //登录状态
    val userLoginState = BusEvent<Boolean>()
}
