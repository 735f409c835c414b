/*
 * Screen for signing in to and out of Google, showing the signed-in name. It starts from the
 * cached account, and checkAccount rebinds the text and button to match it. Login launches
 * sign-in. The result arrives through an activity component registered only while the screen is
 * attached to a window, which stores the account and refreshes the view. Logout clears the account
 * once sign-out succeeds.
 */
package com.session.google_auth.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIText

class UIScreenGoogleAuthTest(context: Context) : BaseScreen(context) {

    private val activity = context as BaseActivity
    private val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
    internal val rcSignIn = 1
    internal val mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
    /**
     * Reading the cached account lets a returning user appear signed in without a new flow.
     */
    private var account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)

    private val componentActivity = object : IComponentActivity(activity) {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == rcSignIn) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // On ApiException the previous account value stays and the view is not
                    // refreshed.
                    account = task.getResult(ApiException::class.java)
                    checkAccount()

                } catch (e: ApiException) {
                    e.printStackTrace()
                }
            }
        }
    }

    init {
        checkAccount()
    }

    override fun getTitle() = getStr("google auth")

    /**
     * With an account, the text shows its display name and the button reads exit. With none, the
     * text is blank and the button reads login.
     */
    private fun checkAccount() {
        if (account != null) {
            getUIText(this).text = account?.displayName
            getUIButton(this).apply {
                text = getStr("exit")
                click {
                    // The account is cleared only after sign-out succeeds, so a failed sign-out
                    // leaves the screen showing signed in.
                    mGoogleSignInClient.signOut()?.addOnSuccessListener {
                        account = null
                        checkAccount()
                    }

                }
            }
        }
        if (account == null) {
            getUIText(this).text = ""
            getUIButton(this).apply {
                text = getStr("login")
                // The result reaches componentActivity only if this screen is still attached when
                // it returns.
                click {
                    (context as Activity).startActivityForResult(mGoogleSignInClient.signInIntent, rcSignIn)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removal in onDetachedFromWindow, so results are only routed here while the
        // screen is on a window.
        activity.addComponent(componentActivity)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        activity.removeComponent(componentActivity)
    }

    /**
     * Matches the URL that ModuleLoader registers for this screen.
     */
    override fun getInAppUrl() = "/google/auth"

}
