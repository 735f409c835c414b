/*
 * Finds views or dialogs of a given class by walking the view tree: upward through parents, or
 * depth first from a view, falling back to the current activity's decor view when none is given.
 * Single-result searches return the first match in depth-first order. List searches collect
 * matches but never descend into a matched view, so matches nested inside a match are left out.
 */
package com.session.core.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.session.core.BaseApp
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.asInstance
import com.session.core.extensions.children

object ViewHelper {

    @JvmStatic
    fun <T> SearchParent(cl: Class<T>, child: View): T? {
        if (child.parent == null)
            return null

        child.parent.asInstance(cl)?.let {
            return it
        }

        val parent = child.parent as? View ?: return null
        return SearchParent(cl, parent)
    }

    @JvmStatic
    fun <T> SearchChild(cl: Class<T>, child: View? = null): T? {
        if (child == null) return SearchInCurrentActivity(cl)
        if (cl.isInstance(child))
            return child as? T

        if (child is ViewGroup) {
            for (index in 0 until child.childCount) {
                val searchChild = SearchChild(cl, child.getChildAt(index))
                if (searchChild != null)
                    return searchChild
            }
        }

        return null
    }

    @JvmStatic
    fun <T> SearchInCurrentActivity(cl: Class<T>): T? {
        val activity = BaseApp.currentActivity ?: return null
        return SearchChild(cl, activity.window.decorView)
    }

    @JvmStatic
    fun <T> SearchInActivity(context: Context, cl: Class<T>): T? {
        // Any non-Activity context, such as the application context, gives null.
        if (context !is Activity) return null
        return SearchChild(cl, context.window.decorView)
    }

    @JvmStatic
    fun <T> SearchDialog(cl: Class<T>): T? {
        // This returns the first instance in AllUI order, or null.
        AbstractDialogView.Dialog.AllUI.forEach { if (cl.isInstance(it)) return it as? T }
        return null
    }

    @JvmStatic
    fun <T> SearchChildren(cl: Class<T>, child: View?): List<T> {
        val result = ArrayList<T>()

        if (child == null) {
            val activity = BaseApp.currentActivity ?: return result
            SearchChildren(result, cl, activity.window.decorView)
        } else {
            SearchChildren(result, cl, child)
        }

        return result
    }

    @JvmStatic
    inline fun <reified T> SearchAllChildren(child: View? = null): List<T> {
        return SearchChildren(T::class.java, child)
    }

    @JvmStatic
    inline fun <reified T> SearchAllChildren(): List<T> {
        return SearchChildren(T::class.java, null)
    }

    @JvmStatic
    private fun <T> SearchChildren(collection: ArrayList<T>, c: Class<T>, child: View) {
        if (child is ViewGroup) {
            for (index in 0 until child.childCount) {
                val subChild = child.getChildAt(index)
                if (c.isInstance(subChild))
                    collection.add(subChild as T)
                else
                    SearchChildren(collection, c, subChild)
            }
        }
    }

    @JvmStatic
    fun SearchChildren(child: View?, filter: (View) -> Boolean): List<View> {
        val result = ArrayList<View>()
        if (child == null) {
            val activity = BaseApp.currentActivity ?: return result
            SearchChildren(result, activity.window.decorView, filter)
        } else {
            SearchChildren(result, child, filter)
        }

        return result
    }

    @JvmStatic
    private fun SearchChildren(collection: ArrayList<View>, child: View, filter: (View) -> Boolean) {
        if (child is ViewGroup) {
            child.children.forEach {
                if (filter(it))
                    collection.add(it)
                else
                    SearchChildren(collection, it, filter)
            }
        }
    }
}
