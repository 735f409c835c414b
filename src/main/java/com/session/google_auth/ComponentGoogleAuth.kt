/*
 * Runs Google Sign-In for a screen and hands the resulting ID token to a callback. startAuth
 * stores the callback and launches the sign-in activity, first signing out any cached account. The
 * result comes back through an activity component that is registered only while this component is
 * attached to a screen. That component extracts the ID token, invokes the callback if a token was
 * obtained, and then clears it.
 */
package com.session.google_auth

import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.IComponentScreen
import com.session.core.interfaces.IComponentScreenGoogleAuth
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen

class ComponentGoogleAuth(parent: BaseScreen, clientId: String) : IComponentScreen(), IComponentScreenGoogleAuth {
    /**
     * The parent's context must be a BaseActivity, or this cast throws during construction.
     */
    private val activity = parent.context as BaseActivity
    private val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(clientId)
            .build()
    /**
     * Only results carrying this request code are handled in onActivityResult; all others are
     * ignored.
     */
    private val rcSignIn = 1
    private val mGoogleSignInClient = GoogleSignIn.getClient(parent.context, gso)
    /**
     * Pending callback for a single sign-in round.
     */
    private var callback: ((String) -> Unit)? = null

    private val componentActivity = object : IComponentActivity(activity) {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == rcSignIn) {
                var token: String? = null
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account = task.getResult(ApiException::class.java)
                    token = account?.idToken
                } catch (e: ApiException) {
                    e.printStackTrace()
                }

                if (token != null) callback?.invoke(token)
                // Cleared whether or not a token arrived, so a cancelled or failed sign-in drops
                // the callback without calling it.
                this@ComponentGoogleAuth.callback = null
            }
        }
    }

    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)
        activity.addComponent(componentActivity)

    }

    override fun onDetachScreen() {
        super.onDetachScreen()
        activity.removeComponent(componentActivity)
    }

    override fun startAuth(callback: (String) -> Unit) {
        // Returns without calling back when no screen is attached, because the result listener is
        // registered only while attached. The screen is cast to View to reach its context.
        val currentScreen = screen ?: return
        val account = GoogleSignIn.getLastSignedInAccount((currentScreen as View).context)
        this.callback = callback
        if (account == null) {
            activity.startActivityForResult(mGoogleSignInClient.signInIntent, rcSignIn)
        } else {
            // The sign-in intent is launched only after sign-out succeeds. If sign-out fails,
            // nothing starts and the callback stays pending until the next startAuth replaces it.
            mGoogleSignInClient.signOut()?.addOnSuccessListener {
                activity.startActivityForResult(mGoogleSignInClient.signInIntent, rcSignIn)
            }
        }
    }
}
