package androidx.databinding

import android.view.View

/** Stand-in for the data binding runtime, which no registry here serves: a binding holds its layout's root. */
abstract class ViewDataBinding(val root: View)
