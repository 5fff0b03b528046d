package com.ixdalio.rx.tangrammodule.lifecycle

/** Activity lifecycle events emitted through LifeCycleProviderImpl; ACTIVITY_LIFECYCLE names the scope. */
enum class ActivityLFEvent {
    ACTIVITY_LIFECYCLE, CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
