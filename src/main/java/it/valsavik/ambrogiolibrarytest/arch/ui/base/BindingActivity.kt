/*
 * Base for data-binding screens: a subclass names its layout through getLayoutResId, and onCreate
 * inflates that layout as the content view.
 */
package it.valsavik.ambrogiolibrarytest.arch.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** An activity whose content is the layout of getLayoutResId, bound in onCreate. */
abstract class BindingActivity<B : ViewDataBinding> : AppCompatActivity() {

    /**
     * Subclasses may read this only after super.onCreate has run; an earlier read throws, as the
     * property is lateinit.
     */
    lateinit var binding: B

    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutResId())
    }
}
