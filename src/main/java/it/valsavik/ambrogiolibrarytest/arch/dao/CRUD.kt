/*
 * Groups the success and error callbacks through which repository methods report their results.
 */
package it.valsavik.ambrogiolibrarytest.arch.dao

interface CRUD {
    /** The outcome of a data operation. */
    interface LoaderCallbacks<T, E> {
        fun onSuccess(data: T)
        fun onError(error: E)
    }
}
