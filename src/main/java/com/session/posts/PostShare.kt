/*
 * Shares a post or a community as plain text through the system chooser. Each method builds an
 * ACTION_SEND intent, fills its text from the item's sharing fields, and starts a chooser on the
 * given context. Any exception thrown while building or launching the intent is passed to
 * Logger.send and is not rethrown.
 */
package com.session.posts

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.session.core.data.DataPost
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

object PostShare{

    fun share(context: Context, post: DataPost){
        try{
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND

                val sharing_link = post.sharing_link
                // With a non-blank sharing_link, the message is the link plus a space and
                // sharing_text when that is non-null: link "L" and text "T" give "L T", and a null
                // text gives "L". Otherwise the subject is set to the title, and the body is the
                // title, a blank line and publicUrl, run through Uri.decode.
                val message = if (!sharing_link.isNullOrBlank()) "${sharing_link}${(post.sharing_text?.let { " $it" } ?: "")}" else{
                    putExtra(Intent.EXTRA_SUBJECT, post.title)
                    Uri.decode(post.title + "\n\n" + post.publicUrl)
                }

                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }

            // The chooser title is the "send" string from ScreenUtils.
            val shareIntent = Intent.createChooser(sendIntent, ScreenUtils.getStr("send"))
            context.startActivity(shareIntent)

        }catch (e: Exception){
            // A failure to start the chooser ends up here as well, so the caller never sees an
            // exception.
            Logger.send(e)
        }
    }

    fun shareCommunity(context: Context, community: DataResultDynamic){
        try{
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND

                val sharing_link = community.string("sharing_link");
                val sharing_text = community.string("sharing_text");

                // Unlike share, there is no blank check here: the message is always the link and
                // the text on two separate lines.
                val message = "${sharing_link}\n${sharing_text}";

                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(sendIntent, ScreenUtils.getStr("send"))
            context.startActivity(shareIntent)

        }catch (e: Exception){
            Logger.send(e)
        }
    }

}
