/*
 * Renders an order receipt as a 400-pixel-wide bitmap. From top to bottom it draws the store name,
 * a row of asterisks, the goods count, the total (with an optional extra value line), a second
 * asterisk row, and then a QR code with the order title to its right. Both overloads first measure
 * every text block as a StaticLayout and add up the heights to size the bitmap. They then draw by
 * moving the canvas down block by block, so the height sum and the sequence of translations must
 * change together.
 */
package com.session.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getStr
import com.session.core.interfaces.IZxingHelper
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.ScreenUtils
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

object ICOHelper {

    /**
     * Returns null when Helpers has no IZxingHelper registered; callers then skip the QR image but
     * still keep its row height.
     */
    private fun encodeAsBitmap(text: String, size: Int): Bitmap?
    {
        return Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(text, size, Color.WHITE, Color.TRANSPARENT)
    }

    /**
     * Builds the receipt from a typed order: missing currency, store name, quantity or sum fall
     * back to empty text or zero, and the post's publish date wins over the order's creation date.
     */
    fun getCheckBitmap(order: DataPosts.DataPostOrder, post: DataPost): Bitmap
    {
        // Sizes are written for a 300-wide design and scaled to 400: dp = (20*1.333).toInt() = 26,
        // margin 13, qrCodeSize 133, qrCodeScale 6, so maxWidth = 400 - 52 = 348.
        val scale = 400f / 300f
        val dp = (20 * scale).toInt()
        val margin = (10 * scale).toInt()
        val qrCodeSize = (100 * scale).toInt()
        val qrCodeScale = (5 * scale).toInt()
        val maxWidth = 400 - dp * 2
        // Text sizes are divided by screen density, e.g. at density 2.0 textPixels1 = (27*1.333)/2
        // = 36/2 = 18.
        val textPixels1 = (27 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels2 = (25 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels3 = (20 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels4 = (23 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels5 = (21 * scale / ScreenUtils.getDensity()).toInt()
        val currency = order.currency ?: "";
        val storeName = order.store_name ?: "";
        val quantity = order.quantity ?: 0;
        val sum = order.order_sum ?: 0.0;
        val orderId = order.id;
        val description = getStr("ico_check_goods_count").replace("%@", quantity.toString());
        val qrCodeText = "$orderId $sum"

        val storeNameSL = Paints.GetSL(storeName, maxWidth, Layout.Alignment.ALIGN_CENTER, "InputSerifCondensedRegularFont", textPixels1, Color.WHITE);
        // A fixed run of asterisks serves as a separator; if it wraps at maxWidth it is cut to its
        // first line so the separator is always one line high, and the same layout is drawn twice.
        var replicateSL = Paints.GetSL("************************************", maxWidth, Layout.Alignment.ALIGN_CENTER, "InputSerifCondensedRegularFont", textPixels3, Color.WHITE);
        if (replicateSL.lineCount > 1)
        {
            // getLineEnd(0) is the character offset where the first line ends, so the substring
            // keeps exactly the characters that fit on one line.
            val text = replicateSL.text.toString().substring(0, replicateSL.getLineEnd(0))
            replicateSL = Paints.GetSL(text, maxWidth, Layout.Alignment.ALIGN_CENTER, "InputSerifCondensedRegularFont", textPixels3, Color.WHITE);
        }
        val descriptionSL = Paints.GetSL(description, maxWidth, Layout.Alignment.ALIGN_NORMAL, "InputSerifCondensedRegularFont", textPixels4, Color.WHITE);
        val sumTitleSL = Paints.GetSL(getStr("market_product_total"), maxWidth, Layout.Alignment.ALIGN_NORMAL, "InputSerifCondensedRegularFont", textPixels1, Color.WHITE);
        val styler = CharsStyler.create();
        // The total is right-aligned over the full width so it can share a line with the
        // left-aligned title when both fit.
        val sumSL = Paints.GetSL(styler.appendPriceText(sum, currency, textPixels2, Color.WHITE).get(), maxWidth, Layout.Alignment.ALIGN_OPPOSITE, "InputSerifCondensedRegularFont", textPixels2, Color.WHITE);
        val sumTitleWidth = sumTitleSL.getMaxLineWidth();
        val sumWidth = sumSL.getMaxLineWidth();

        var sumTopOffset = 0;

        // The sum moves below its title when both don't fit on one line
        if (maxWidth < sumTitleWidth + sumWidth)
        {
            // E.g. title width 150 plus sum width 220 is 370 > 348, so the sum is pushed down by
            // one title height.
            sumTopOffset = sumTitleSL.height;
        }

        val qrCodeHeight = qrCodeSize;
        // On one line (offset 0) the block is the taller of the title and margin + sum; when split
        // it is title + margin + sum, and the trailing margin acts as padding before the
        // separator.
        val sumBlockHeight = maxOf(sumTitleSL.height, sumTopOffset + margin + sumSL.height + 0);
        val qrCodeBitmap = encodeAsBitmap(qrCodeText, qrCodeSize);
        var dateString = order.create_date
        if (post.date_published != null)
        {
            dateString = post.date_published
        }
        // With no date at all the title starts as an empty string.
        var orderTitle = dateString?.let { DateFormats.dateToString(it, "dd/MM/yyyy") } ?: "";
        if (orderId != null)
        {
            // Placeholders are filled by plain text replacement, not String.format, so the
            // template must contain %d and %s literally.
            orderTitle = getStr("market_order_title_short").replace("%d", orderId.toString()).replace("%s", orderTitle);
        }
        // Laid out at half width and right-aligned, so it occupies the right half of the QR row.
        val orderSL = Paints.GetSL(orderTitle, maxWidth / 2, Layout.Alignment.ALIGN_OPPOSITE, "InputSerifCondensedRegularFont", textPixels5, Color.WHITE);
        // The last row counts only qrCodeHeight; orderSL is centered inside that row and is not
        // added, so a tall order title can overflow the bitmap.
        val height = storeNameSL.height + dp + replicateSL.height + dp + descriptionSL.height + dp + sumBlockHeight + dp + replicateSL.height + qrCodeHeight;
        val bitmap = Bitmap.createBitmap(400, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        // Each block uses save, then a horizontal dp inset, then draw, then restore, so only the
        // vertical translations after restore accumulate.
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        storeNameSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (storeNameSL.height + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        replicateSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (replicateSL.height + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        descriptionSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (descriptionSL.height + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        sumTitleSL.draw(canvas);
        // This shift happens inside the saved state, so restore undoes it and the next move uses
        // sumBlockHeight instead.
        canvas.translate(0.0f, sumTopOffset.toFloat());
        sumSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (sumBlockHeight + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        replicateSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, replicateSL.height.toFloat());
        if (qrCodeBitmap != null)
            // The QR image is placed at x 6..139 from the left edge, not at the dp inset, and
            // fills the full row height.
            ImageDrawer2.DrawImage(canvas, qrCodeBitmap, Rect(qrCodeScale, 0, qrCodeScale + qrCodeSize, qrCodeHeight), false);
        canvas.save();
        // x = 26 + 174 = 200 puts the title in the right half; dividing the leftover height by 2.1
        // rather than 2 sets it slightly above vertical center.
        canvas.translate((dp + maxWidth / 2).toFloat(), (qrCodeHeight - orderSL.height) / 2.1f);
        orderSL.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Same layout built from a dynamic key-path result; post is optional and is used only for its
     * publish date.
     */
    fun getCheckBitmap(order: DataResultDynamic, post: DataPost? = null): Bitmap
    {
        val scale = 400f / 300f
        val dp = (20 * scale).toInt()
        val margin = (10 * scale).toInt()
        val qrCodeSize = (100 * scale).toInt()
        val qrCodeScale = (5 * scale).toInt()
        val maxWidth = 400 - dp * 2
        val textPixels1 = (27 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels2 = (25 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels3 = (20 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels4 = (23 * scale / ScreenUtils.getDensity()).toInt()
        val textPixels5 = (21 * scale / ScreenUtils.getDensity()).toInt()
        // Currency and name come from the nested store object and default to empty strings.
        val currency = order.getString("", "store", "currency");
        val storeName = order.getString("", "store", "name");
        var quantity = 0;
        // The goods count is the sum of every content entry's quantity, with missing values
        // counted as 0.
        order.itterate("content") { quantity += it.getInteger(0, "quantity").toInt(); }
        // The bank transaction sum is preferred; without it order_sum is used, defaulting to 0.0.
        val sum = order.getDouble(null, "bank_transaction_sum") ?: order.getDouble(0.0, "order_sum");
        val orderId = order.getInteger(null, "id")
        // A positive cv_sum adds an extra right-aligned line under the total; zero or negative
        // adds nothing.
        val cvSum = order.getDouble(0.0, "cv_sum");
        val description = getStr("ico_check_goods_count").replace("%@", quantity.toString())
        val qrCodeText = "$orderId $sum"

        val storeNameSL = Paints.GetSL(storeName, maxWidth, Layout.Alignment.ALIGN_CENTER, "InputSerifCondensedRegularFont", textPixels1, Color.WHITE);
        var replicateSL = Paints.GetSL("************************************", maxWidth, Layout.Alignment.ALIGN_CENTER, "InputSerifCondensedRegularFont", textPixels3, Color.WHITE);
        if (replicateSL.lineCount > 1)
        {
            val text = replicateSL.text.toString().substring(0, replicateSL.getLineEnd(0))
            replicateSL = Paints.GetSL(text, maxWidth, Layout.Alignment.ALIGN_CENTER, "InputSerifCondensedRegularFont", textPixels3, Color.WHITE);
        }
        val descriptionSL = Paints.GetSL(description, maxWidth, Layout.Alignment.ALIGN_NORMAL, "InputSerifCondensedRegularFont", textPixels4, Color.WHITE);
        val sumTitleSL = Paints.GetSL(getStr("market_product_total"), maxWidth, Layout.Alignment.ALIGN_NORMAL, "InputSerifCondensedRegularFont", textPixels1, Color.WHITE);
        val sumSL = Paints.GetSL(CharsStyler.create().appendPriceText(sum, currency, textPixels2, Color.WHITE).get(), maxWidth, Layout.Alignment.ALIGN_OPPOSITE, "InputSerifCondensedRegularFont", textPixels2, Color.WHITE);
        val cvSumSL = if (cvSum > 0.0) Paints.GetSL(FormatHelper.getPrice(cvSum) +" " + getStr("market_cv"), maxWidth, Layout.Alignment.ALIGN_OPPOSITE, "InputSerifCondensedRegularFont", textPixels4, Color.WHITE) else null;

        val sumTitleWidth = sumTitleSL.getMaxLineWidth();
        val sumWidth = sumSL.getMaxLineWidth();

        var sumTopOffset = 0;

        // The sum moves below its title when both don't fit on one line
        if (maxWidth < sumTitleWidth + sumWidth)
        {
            sumTopOffset = sumTitleSL.height;
        }

        val qrCodeHeight = qrCodeSize;

        // The cv line's height joins the block, and the margin counted here is the gap drawn
        // between the sum and the cv line.
        val sumBlockHeight = maxOf(sumTitleSL.height, sumTopOffset + margin + sumSL.height + (cvSumSL?.height?: 0));

        val qrCodeBitmap = encodeAsBitmap(qrCodeText, qrCodeSize);

        // Date fallback: publish date, payment date, then creation date
        var dateString = post?.publishDate?.let { DateFormats.DayMonthYearTime.format(it) }
        // Server-provided date strings are used verbatim, while parsed dates are reformatted with
        // DayMonthYearTime, so the title's date format depends on which source matched.
        if (dateString == null) dateString = order.getString(null, "server_payment_date")
        if (dateString == null) dateString = order.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "payment_date")?.let { DateFormats.DayMonthYearTime.format(it) }
        if (dateString == null) dateString = order.getString(null, "server_create_date")
        // Only this last fallback supplies an empty string, which guarantees dateString is
        // non-null for the String assignment below.
        if (dateString == null) dateString = order.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "create_date")?.let { DateFormats.DayMonthYearTime.format(it) } ?: ""
        var orderTitle: String = dateString
        if (orderId != null)
        {
            orderTitle = getStr("market_order_title_short").replace("%d", orderId.toString()).replace("%s", orderTitle);
        }
        val orderSL = Paints.GetSL(orderTitle, maxWidth / 2, Layout.Alignment.ALIGN_OPPOSITE, "InputSerifCondensedRegularFont", textPixels5, Color.WHITE);
        val height = storeNameSL.height + dp + replicateSL.height + dp + descriptionSL.height + dp + sumBlockHeight + dp + replicateSL.height + qrCodeHeight;
        val bitmap = Bitmap.createBitmap(400, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        storeNameSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (storeNameSL.height + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        replicateSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (replicateSL.height + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        descriptionSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, (descriptionSL.height + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        sumTitleSL.draw(canvas);
        canvas.translate(0.0f, sumTopOffset.toFloat());
        sumSL.draw(canvas);
        if (cvSumSL != null)
        {
            // The cv line sits one margin below the sum, still inside the saved state, so restore
            // drops both this shift and sumTopOffset.
            canvas.translate(0.0f, sumSL.height + margin.toFloat());
            cvSumSL.draw(canvas);
        }
        canvas.restore();
        canvas.translate(0.0f, (sumBlockHeight + dp).toFloat());
        canvas.save();
        canvas.translate(dp.toFloat(), 0.0f);
        replicateSL.draw(canvas);
        canvas.restore();
        canvas.translate(0.0f, replicateSL.height.toFloat());
        if (qrCodeBitmap != null)
            // If encoding fails the row stays empty, but the order title is still drawn at the
            // same place.
            ImageDrawer2.DrawImage(canvas, qrCodeBitmap, Rect(qrCodeScale, 0, qrCodeScale + qrCodeSize, qrCodeHeight), false);
        canvas.save();
        canvas.translate((dp + maxWidth / 2).toFloat(), (qrCodeHeight - orderSL.height) / 2.1f);
        orderSL.draw(canvas);
        canvas.restore();
        return bitmap;
    }
}
