package com.ixdalio.rx.tangrammodule.lifecycle

import com.tmall.wireless.tangram.util.LifeCycleHelper
import com.tmall.wireless.tangram.util.LifecycleTransformer
import io.reactivex.subjects.BehaviorSubject

/** Emits the lifecycle events of one scope; bindUntil ends a stream when the given event comes. */
class LifeCycleProviderImpl<E>(val scope: E) {
    private val lifecycleSubject = BehaviorSubject.create<E>()

    fun emitNext(event: E) {
        lifecycleSubject.onNext(event)
    }

    fun <T> bindUntil(event: E): LifecycleTransformer<T> = LifeCycleHelper.bindUntilEvent(lifecycleSubject, event)
}
