/*
 * Turns a cached post's HTML body into the ordered list of row items a post screen shows: a title
 * row, plain text blocks, embedded objects (images, galleries, quotes, app buttons), an optional
 * buyers row, a buttons row and two spacers. addPost normalizes the markup and converts it to
 * spanned text, with handleHtmlTag as the tag callback. That callback records TextSpan ranges
 * ("injects") for embedded objects and tracks list nesting through shared arrays and Ref holders
 * that addPost creates fresh for each call. addPost then removes stray line breaks after list
 * markers and cuts the spanned text at the inject ranges into rows.
 */
package com.session.posts

import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.InvokedOperation
import com.session.core.utils.Tests
import com.session.posts.api.PostsApi
import com.session.posts.data.DataItemPostButtons
import com.session.posts.data.DataItemPostText
import com.session.posts.data.DataItemPostTitle
import com.session.posts.data.DataItemTagAppButton
import com.session.posts.data.DataItemTagBlockquote
import com.session.posts.data.DataItemTagCheque
import com.session.posts.data.DataItemTagGallery
import com.session.posts.data.DataItemTagImage
import com.session.posts.data.DataItemTagImageAligned
import com.session.posts.data.ImageAlign
import com.session.posts.data.TextSpan
import com.session.posts.ui.DataItemPostBuyers
import com.session.posts.ui.UIScreenPosts
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.buildSpannedText
import com.garraria.getValue
import com.garraria.recycle.DataItemSpace
import kotlin.jvm.internal.Ref
import org.xml.sax.Attributes

object PostItemBuilder {
    /**
     * Optional hook that can rewrite the cleaned markup before parsing; it is shared by every
     * addPost call through this object.
     */
    @JvmField
    var operationFixText: InvokedOperation? = null
    
    /**
     * Appends the rows for one post to outerList in display order; outerList is only appended to,
     * never cleared.
     */
    @JvmStatic
    fun addPost(screen: BaseScreen, outerList:ArrayList<Any>, post: DataPost) {
        // The feed type follows the topmost posts screen in the navigation stack: a screen with a
        // current group gives MyFeedAndCommunity, otherwise MyFeed; without such a screen the post
        // keeps its feed type.
        searchNavShell(screen)?.let { shell ->
            val posts = shell.searchInStack(UIScreenPosts::class.java)
            
            posts?.lastOrNull()?.let {
                post.feedType = if (it.currentGroup!=null) DataPost.FeedType.MyFeedAndCommunity else DataPost.FeedType.MyFeed
            }
        }

        var text = post.text
        // Only a single wrapping span at the very start and end is stripped; inner spans stay.
        text = text.replace("""^<span>""".toRegex(), "")
        text = text.replace("""</span>$""".toRegex(), "")

        text = text.replace("""<div>\s*<br\s*/>\s*</div>""".toRegex(), "")
        // This runs before the &nbsp; to space step below, which would otherwise turn these
        // paragraphs into whitespace-only ones for the next rule.
        text = text.replace("""<p>&nbsp;</p>""".toRegex(), "")
        text = text.replace("""&nbsp;""".toRegex(), " ")

        // Runs after the &nbsp; step, so "<p> </p>" produced there is also removed.
        text = text.replace("""<p>\s*</p>""".toRegex(), "")
        text = text.replace("<blockquote/>", "")
        // Raw newlines become explicit breaks and carriage returns are dropped, so "a\r\nb" ends
        // up as "a<br/>b".
        text = text.replace("\n", "<br/>")
        text = text.replace("\r", "")

        (operationFixText?.run(text, post) as? String)?.let {
            // The hook's result replaces the text only when it is a String; a null hook or any
            // other result keeps the cleaned text.
            text = it
        }

        // With this test flag on, sample markup covering every handled tag is appended to the real
        // body.
        if (Tests.PostAllFileAndAddon) {
            text += "<gallery id=\"4\">Галлерея в статье</gallery>"

            text += "Текст<left src=\"https://otvet.imgsmail.ru/download/6f91f9736f057f087d9219d38ed50fc1_i-23.jpg\">Имя Фамилия<br/>Предприниматель</left>Текст после left"
            text += "<right src=\"https://otvet.imgsmail.ru/download/6f91f9736f057f087d9219d38ed50fc1_i-23.jpg\">Имя Фамилия<br/>Сутенер</right>Текст после right"
            text += "<center src=\"https://otvet.imgsmail.ru/download/6f91f9736f057f087d9219d38ed50fc1_i-23.jpg\">Имя Фамилия<br/>Бьютиблогер\nВременно без работы</center>Текст после center"
            text += "<image src=\"https://bipbap.ru/wp-content/uploads/2017/04/1-6-1.jpg\"></image>"
            text += "<image src=\"https://bipbap.ru/wp-content/uploads/2017/04/1-6-1.jpg\">Переход на оригинал</image>Текст"
            text += "<image src=\"https://bipbap.ru/wp-content/uploads/2017/04/1-6-1.jpg\" href=\"http://ya.ru\">Переход на яндекс</image>Текст"
            text += "<image src=\"https://bipbap.ru/wp-content/uploads/2017/04/1-6-1.jpg?sswidth=4&ssheight=1\">Картинка с установленными размерами</image>Текст"
            text += "<appbutton value=\"/shop/cart/172\" label=\"Label\" price=\"Price 9 000.\" name=\"Sell\"/>"

            text += "<blockquote>Текст цитаты<br/>Текст цитаты<br/>Автор</blockquote><br/><a href=\"http://ya.ru\">Ссылка<a/><br/><br/>http://ya.ru<br/><br/>j.doe@mail.example<br/><br/>+7 (900) 000-00-00."
        }

        // Collects the ranges of embedded objects in output order; each range's text is left out
        // of the plain text rows.
        val injects = ArrayList<TextSpan>()
        // Current list nesting depth, also used as the index into the per-level arrays below.
        val currentIndex = Ref.IntRef()

        // Per-level state for up to 10 nested lists: item counter, start offset of the list in the
        // output, and whether the level is ordered.
        val listIndexes = Array(10) { 0 }
        val listStarts = Array(10) { 0 }
        val listIsOl = Array(10) { true }
        // Only one bullet glyph exists, so lookups for deeper unordered levels fall back to index
        // 0.
        val listBullets = arrayOf("•")

        // Starts at -1 so the first opened unordered list moves it to bullet index 0.
        val currentBullet = Ref.IntRef()
        currentBullet.element = -1
        
        // Output offsets right after each inserted list marker, in ascending order.
        val checkCurrent = arrayListOf<Int>()
        val okText = text.buildSpannedText { isStart, tagName, output, attributes ->
            handleHtmlTag(injects, currentIndex, listIndexes, currentBullet, listIsOl, post, listStarts, checkCurrent, listBullets, isStart, tagName, output, attributes)
        } as SpannableStringBuilder
        // Drop line breaks that directly follow an inserted list marker, shifting the inject ranges accordingly
        var offset = 0
        // Each removal shifts all later offsets left, which offset accumulates. For example, with
        // markers at 5 and 20 and two newlines after the first, index 5 is cleared twice, offset
        // reaches -2 and the second marker is checked at 18.
        checkCurrent.forEach {
            var index = it + offset
            while (okText.getOrNull(index)=='\n') {
                okText.replace(index, index+1, "")
                offset--
                injects.forEach { inject ->
                    if (inject.start > index) {
                        // Only injects lying after the removed char shift their start. An inject
                        // starting exactly at the marker keeps its start.
                        inject.start--
                    }
                    // The end also shifts for an inject that holds the removed char.
                    if (inject.end > index) inject.end--
                }
            }
        }
        
        // The title row always comes first, even when the body is empty.
        outerList.add(DataItemPostTitle(post))
        
        // `it` holds the end of the previous inject, so text between injects becomes a row and
        // text inside an inject does not; number counts only text rows.
        var it = 0
        var number = 0
        injects.forEach { injectLines ->
            okText.subSequence(it, injectLines.start).trim().let {
                if (it.isNotEmpty())
                    outerList.add(DataItemPostText(number++, it))
            }
            
            it = injectLines.end
            // Only a plain DataItemTagImage directly after another plain DataItemTagImage loses
            // its top padding, because the check compares exact classes. Aligned images and
            // cheques always get padding.
            injectLines.obj?.let { injectObject ->
                (injectObject as? DataItemTagImage)?.let { injectImage ->
                    injectImage.withTopPadding = outerList.lastOrNull()?.javaClass != DataItemTagImage::class.java
                }

                outerList.add(injectObject)
            }
        }

        // Any text after the last inject, or the whole text when there are no injects, becomes the
        // final text row if it is not blank after trimming.
        if (it < okText.length) {
            okText.subSequence(it, okText.length).trim().let {
                if (it.isNotEmpty())
                    outerList.add(DataItemPostText(number++, it))
            }
        }

        val space = RealSizes.d10
        outerList.add(DataItemSpace(0, space, -1))
        
        // The buyers row appears only when the post has an order with an id.
        post.order?.id?.let {
            outerList.add(DataItemPostBuyers(it))
        }
        outerList.add(DataItemPostButtons(post))

        outerList.add(DataItemSpace(1, space, 0))
    }

    /**
     * Builds the rows only for a post already in the posts cache; returns false and leaves
     * outerList untouched when the id is not cached.
     */
    @JvmStatic
    fun tryAddPost(screen: BaseScreen, outerList:ArrayList<Any>, id: Int): Boolean {
        var result = false
        val post = PostsApi.post.getCacheData(id) as DataPost?
        post?.let {
            addPost(screen, outerList, it)
            result = true
        }
        return result
    }

    /**
     * Tag callback for the spanned-text builder. It returns true for the tags handled here and
     * false for any other name, including null. It fills injects, list state and marker offsets in
     * place, and it may append list markers and line breaks to output.
     */
    @JvmStatic
    fun handleHtmlTag(
            injects: ArrayList<TextSpan>,
            currentIndex: Ref.IntRef,
            listIndexes: Array<Int>,
            currentBullet: Ref.IntRef,
            listIsOl: Array<Boolean>,
            post: DataPost,
            listStarts: Array<Int>,
            checkCurrent: ArrayList<Int>,
            listBullets: Array<String>,
            isStart: Boolean, tagName: String?, output: Editable, attributes: Attributes
    ): Boolean = when (tagName) {
        "center", "right", "left", "file", "image" -> {
            // Each image-like tag opens an empty range at the current output end; the closing tag
            // extends it over the caption text.
            if (isStart) {
                val inject = TextSpan()
                inject.start = output.length
                inject.end = inject.start

                var file: DataPosts.DataPostFile? = null
                // A missing or non-numeric id is swallowed, leaving no file and falling through to
                // the src path.
                try {
                    val id = getValue(attributes, "id").toInt()

                    // Matches either the file's own id or its group, taking the first hit in
                    // post.files order.
                    file = post.files.firstOrNull { it.id == id || it.group == id }
                } catch (e: Throwable) {
                }

                // Alignment tags win over file type; only an unaligned file marked as a cheque
                // becomes DataItemTagCheque.
                var obj: DataItemTagImage? = file?.let {
                    when {
                        tagName == "left" -> DataItemTagImageAligned(ImageAlign.Left)
                        tagName == "right" -> DataItemTagImageAligned(ImageAlign.Right)
                        tagName == "center" -> DataItemTagImageAligned(ImageAlign.Center)
                        it.isCheque() -> DataItemTagCheque()
                        else -> DataItemTagImage()
                    }.apply { this.file = it }
                }

                // Without a matching file the tag can still show an image by URL, with an optional
                // href link; a "file" or "image" tag here becomes a plain DataItemTagImage.
                if (obj == null) {
                    var src: String? = null
                    try {
                        src = getValue(attributes, "src")
                    } catch (e: Throwable) {
                    }

                    if (src != null) {
                        obj = when (tagName) {
                            "right" -> DataItemTagImageAligned(ImageAlign.Right)
                            "left" -> DataItemTagImageAligned(ImageAlign.Left)
                            "center" -> DataItemTagImageAligned(ImageAlign.Center)
                            else -> DataItemTagImage()
                        }

                        obj?.let {
                            it.src = src

                            var link: String? = null
                            try {
                                link = getValue(attributes, "href")
                            } catch (e: Throwable) {
                            }
                            it.link = link

                            it.convertIfNeed()
                        }
                    }
                }

                // When neither a file nor a src is found, nothing is injected and the tag's text
                // stays in the plain text.
                obj?.let {
                    it.post = post
                    inject.obj = it
                    injects.add(inject)
                }

            } else {
                // The close tag updates the latest inject only if it holds an image; its caption
                // is the text written since the open tag.
                injects.lastOrNull()?.let {
                    (it.obj as? DataItemTagImage)?.let { image ->
                        it.end = output.length
                        image.text = output.subSequence(it.start, it.end)
                    }
                }
            }
            true
        }
        "blockquote" -> {
            // A quote always gets an inject, even without attributes.
            if (isStart) {
                val inject = TextSpan()
                inject.start = output.length
                inject.end = inject.start
                inject.obj = DataItemTagBlockquote().apply {
                    // An unparsable or missing color attribute leaves the color null.
                    color = try {
                        Color.parseColor(getValue(attributes, "color"))
                    } catch (e: Throwable) {
                        null
                    }
                }

                injects.add(inject)
            } else {
                // The closing tag sets the end of whatever inject is last and copies the enclosed
                // text as the quote body.
                injects.lastOrNull()?.let {
                    it.end = output.length

                    (it.obj as? DataItemTagBlockquote)?.let { blockquote ->
                        blockquote.text = output.subSequence(it.start, it.end)
                    }
                }
            }

            true
        }
        "gallery" -> {
            // The gallery is injected only when its id parses and the post has a non-empty gallery
            // for it; otherwise its title stays as plain text.
            if (isStart) {
                val inject = TextSpan()
                inject.start = output.length
                inject.end = inject.start

                var obj = DataItemTagGallery()
                var galleryId: Int? = null

                try {
                    galleryId = getValue(attributes, "id").toInt()
                } catch (e: Throwable) {
                }

                galleryId?.let { id ->
                    val list = post.files?.getPostGallery(id)
                    list?.let {
                        if (it.isNotEmpty()) {
                            obj.files = it
                            obj.post = post
                            injects.add(inject)
                        }
                    }
                }
                
                // Assigned after injects.add, which still works because the list holds the same
                // TextSpan object.
                inject.obj = obj
            } else {
                // The gallery title is the text between the open and close tags.
                injects.lastOrNull()?.let {
                    (it.obj as? DataItemTagGallery)?.let { gallery ->
                        it.end = output.length
                        gallery.title = output.subSequence(it.start, it.end)
                    }
                }
            }
            true
        }
        "ol" -> {
            // Each list starts on a new line; its level is recorded at the current depth before
            // the depth is raised.
            if (isStart) {
                if (output.lastOrNull()?.equals('\n')!=true)
                    output.append('\n')

                try {
                    listIsOl[currentIndex.element] = true
                    listStarts[currentIndex.element] = output.length
                } catch (e: Throwable) {
                    Logger.send("ErrorHtml", e)
                }

                // The depth is capped at 9, so lists nested more than 10 deep share the deepest
                // level.
                currentIndex.element++
                if (currentIndex.element>=listIndexes.size) currentIndex.element = listIndexes.size-1
            } else {
                // Closing resets the counter of the level being left, so a later sibling list
                // restarts at 1. The leading margin covers the whole list including nested ones,
                // so nested margins overlap.
                try {
                    listIndexes[--currentIndex.element] = 0
                    if (output.last()!='\n') output.append('\n')
                    output.setSpan(LeadingMarginSpan.Standard(RealSizes.d16), listStarts[currentIndex.element], output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Throwable) {
                    Logger.send("ErrorHtml", e)
                }
            }
            true
        }
        "ul" -> {
            if (isStart) {
                if (output.lastOrNull()?.equals('\n')!=true)
                    output.append('\n')

                try {
                    listIsOl[currentIndex.element] = false
                    listStarts[currentIndex.element] = output.length
                } catch (e: Throwable) {
                    Logger.send("ErrorHtml", e)
                }

                currentIndex.element++
                if (currentIndex.element>=listIndexes.size) currentIndex.element = listIndexes.size-1
                // Only unordered lists move the bullet level; ordered lists keep it.
                currentBullet.element++
            } else {
                currentBullet.element--

                try {
                    listIndexes[--currentIndex.element] = 0
                    if (output.last()!='\n') output.append('\n')
                    output.setSpan(LeadingMarginSpan.Standard(RealSizes.d16), listStarts[currentIndex.element], output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Throwable) {
                    Logger.send("ErrorHtml", e)
                }
            }
            true
        }
        "li" -> {
            // Items at depth 0 take the ordered branch because getOrNull(-1) is null. There
            // listIndexes[-1] throws, and the error is logged with no marker added.
            if (listIsOl.getOrNull(currentIndex.element-1)!=false) {
                if (isStart) try {

                    // Raises the counter of the innermost list before its number is printed.
                    listIndexes[currentIndex.element-1] = listIndexes[currentIndex.element-1]+1

                    // Adds line breaks until the character before or two before the last one is a
                    // newline. For example, "abc" becomes "abc\n\n".
                    while (output.getOrNull(output.lastIndex-1)!='\n' && output.getOrNull(output.lastIndex-2)!='\n') {
                        output.append("\n")
                    }

                    // Joins the counters of all open levels. joinToString with limit and empty
                    // truncated leaves a trailing dot, so counters [2,3,0,…] at depth 2 give "2.3.
                    // ".
                    output.append(listIndexes.joinToString(".", limit = currentIndex.element, truncated = "") + "  ")
                    
                    // Records the marker end so addPost can remove newlines that directly follow
                    // it.
                    checkCurrent.add(output.length)
                } catch (e: Throwable) {
                    Logger.send("ErrorHtml", e)
                }
            } else if (isStart) try {
                while (output.getOrNull(output.lastIndex-1)!='\n' && output.getOrNull(output.lastIndex-2)!='\n') {
                    output.append("\n")
                }

                // Unordered items use a bullet glyph instead of a number; closing li tags add
                // nothing.
                output.append((listBullets.getOrNull(currentBullet.element) ?: listBullets[0]) + "  ")

                checkCurrent.add(output.length)
            } catch (e: Throwable) {
                Logger.send("ErrorHtml", e)
            }
            true
        }
        "appbutton" -> {
            // The app button's attributes are read without a try block, unlike the other tags.
            if (isStart) {
                val inject = TextSpan()
                inject.start = output.length
                inject.obj = DataItemTagAppButton().apply {
                    value = getValue(attributes, "value")
                    label = getValue(attributes, "label")
                    price = getValue(attributes, "price")
                    name = getValue(attributes, "name")
                }
                inject.end = inject.start
                injects.add(inject)
            } else {
                // The closing tag extends the last inject, of any type, to cover the button's
                // inner text.
                injects.lastOrNull()?.let {
                    it.end = output.length
                }
            }
            true
        }
        else -> false
    }
}
