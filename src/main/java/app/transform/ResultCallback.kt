package app.transform

/**
 * An interface combining [Callback] and [Function]
 */
interface ResultCallback<R> : Callback<R>, Function<R>
