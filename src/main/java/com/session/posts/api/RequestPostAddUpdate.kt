/*
 * Sends a POST that creates a post when no id is given and updates the post with that id
 * otherwise. args packs the fields into a fixed positional array that getUrl and getContainer read
 * back by index. The body is a "posts" JSON object built from those same positions.
 */
package com.session.posts.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.jsonobj.JSONArray
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestPostAddUpdate : RequestDynamic() {
  init {
    setArrayName("items", true)
  }

  private fun getApiUrl(postId: Int?) = CoreConst.Domain() + "community/post/" + if (postId == null) "add" else "update/$postId"

  /**
   * The order here must match the indexes in getContainer, because index 0 is the id, 1 the title
   * and so on up to 11 for the files.
   */
  fun args(
    postId: Int?, title: String, text: String, community: Int, type: Int, datePublished: String?,
    calendarDateFrom: String?, calendarDateTo: String?, image: String?, isPublished: Boolean?, isShowAuthor: Boolean? = null,
    files: JSONArray?
  ) = arrayOf<Any?>(
    postId, title, text, community, type, datePublished, calendarDateFrom, calendarDateTo, image,
    isPublished, isShowAuthor, files
  )

  override fun getMethod(vararg args: Any?) = EMethod.Post
  /**
   * Any first argument that is not an Int, including null, selects the add endpoint.
   */
  override fun getUrl(vararg args: Any?) = getApiUrl(if (args[0] is Int) args[0] as Int else null)

  override fun getContainer(vararg args: Any?) =
    JsonBuilder.create().obj("posts").set("id", args[0]).set("title", args[1]).set("text", args[2])
      .set("community", args[3]).set("type", args[4]).set("datePublished", args[5])
      .set("calendarDateFrom", args[6]).set("calendarDateTo", args[7]).set("image", args[8])
      .set("isPublished", args[9]).set("isShowAuthor", args[10]).set("files", args[11])
      .toString()
}
