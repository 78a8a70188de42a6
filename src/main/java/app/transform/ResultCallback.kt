package app.transform

import kotlin.reflect.KCallable as Callback

/**
 * An interface combining [Callback] and [Function]
 */
interface ResultCallback<R> : Callback<R>, Function<R>
