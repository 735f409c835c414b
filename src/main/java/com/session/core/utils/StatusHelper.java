/*
 * Builds the small styled text items used in list rows: name lines, relative-date lines and status
 * lines. Each factory fills a UIItemSmall.DataItemSmall with text, font size, typeface, colour and
 * top padding. The status factories assemble the text through a CharsStyler, interleaving inline
 * 18x18 icons with plain strings. The short Status overloads all pass through the five-argument
 * Status, while StatusNew orders and gates its parts differently.
 */
package com.session.core.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.session.core.R;
import com.session.core.ui.UIItemSmall;
import com.garraria.CharsStyler;
import com.garraria.DrawableUtils;
import com.garraria.ImageDrawer2;
import com.garraria.RealSizes;
import com.garraria.image.ResourceBitmaps;

import java.util.Date;

public class StatusHelper {

	/**
	 * Text comes from FioHelper combining name and surname; it uses the default typeface at size
	 * 15 in black.
	 */
	public static UIItemSmall.DataItemSmall Name(final String name, final String surname) {
		return new UIItemSmall.DataItemSmall() {{
			this.text = FioHelper.INSTANCE.getFio(name, surname);
			fontsize = 15;
			fontcolor = Color.BLACK;
		}};
	}

	/**
	 * Same text and size as Name, but in the semi-bold typeface.
	 */
	public static UIItemSmall.DataItemSmall NameMedium(final String name, final String surname) {
		return new UIItemSmall.DataItemSmall() {{
			this.text = FioHelper.INSTANCE.getFio(name, surname);
			fontsize = 15;
			fonttypeface = "OpenSans-SemiBold.ttf";
			fontcolor = Color.BLACK;
		}};
	}

	/**
	 * Shows the date as a relative string from DateFormats at size 11, padded down by intSize5.
	 */
	public static UIItemSmall.DataItemSmall Date(final Date date) {
		return new UIItemSmall.DataItemSmall() {{
			fontsize = 11;
			paddingTop = RealSizes.intSize5;
			fontcolor = -7182620;
			this.text = DateFormats.getRelativeDate(date);
		}};
	}

	/**
	 * Unlike the one-argument Date, the relative date is passed through CheckNewDataHelper with
	 * domainNew, id and an intSize12 size, so the new-marker is built into the text; padding is
	 * the smaller intSize3.
	 */
	public static UIItemSmall.DataItemSmall Date(final Date date, final Integer domainNew, final Integer id) {
		return new UIItemSmall.DataItemSmall() {{
			fontsize = 11;
			paddingTop = RealSizes.intSize3;
			fonttypeface = "OpenSans-SemiBold.ttf";
			fontcolor = -7182620;
			this.text = CheckNewDataHelper.INSTANCE.createWithNewSymbol(domainNew, id, RealSizes.intSize12, DateFormats.getRelativeDate(date));
		}};
	}

	/**
	 * Delegates with black styling and no extra text, so the price follows the rating icon.
	 */
	public static UIItemSmall.DataItemSmall Status(String status_icon, String text, Double price) {
		return Status(status_icon, text, price, false, null);
	}

	/**
	 * Passes no price, so the extra text takes the slot after the rating icon.
	 */
	public static UIItemSmall.DataItemSmall Status(String status_icon, String text, String extraText) {
		return Status(status_icon, text, null, false, extraText);
	}

	/**
	 * Output order is status icon, text, rating icon with price, then extra text. The rating icon
	 * appears only for a positive price, and extra text is appended whether or not a price is
	 * shown.
	 */
	public static UIItemSmall.DataItemSmall StatusNew(String status_icon, String text, Double price, String extraText) {

		// An empty string is treated as absent, so no text and no trailing space are appended for
		// it.
		if (text != null && text.length() == 0) {
			text = null;
		}

		UIItemSmall.DataItemSmall result = new UIItemSmall.DataItemSmall();
		Bitmap bitmap = StatusIcon.getByFilename(status_icon);

		CharsStyler styler = CharsStyler.create();
		if (bitmap != null) {
			// The icon is 18x18 and the canvas is shifted down by intSize4 so it lines up with the
			// text; save and restore keep that shift from leaking into later drawing. The bitmap
			// is looked up again by filename when the icon is drawn.
			styler.append(
				DrawableUtils.Icon((c, r) -> {
					c.save();
					c.translate(0, RealSizes.intSize4);
					ImageDrawer2.DrawImage(c, StatusIcon.getByFilename(status_icon), r, false);
					c.restore();
				}, RealSizes.intSize18, RealSizes.intSize18)
			);
		}
		if (bitmap != null) {
			styler.append(" ");
		}

		if (text != null) {
			styler.append(text);
			styler.append(" ");
		}

		//Цена
		if (price != null && price > 0) {
			// A price of 0 or below is treated like no price: for example 0.0 skips the icon and
			// appends a single space instead.
			styler.append(
				DrawableUtils.Icon((c, r) -> {
					c.save();
					c.translate(0, RealSizes.intSize4);
					ImageDrawer2.DrawImage(c, ResourceBitmaps.get(R.drawable.ic_ratingicon), r, false);
					c.restore();
				}, RealSizes.intSize18, RealSizes.intSize18)
			);
			styler.append(FormatHelper.INSTANCE.getPrice(price));
			styler.append("  ");
		} else {
			styler.append(" ");
		}

		// Extra text is appended unconditionally when present, so it can follow a shown price.
		if (extraText != null) {
			styler.append(extraText);
		}

		result.text = styler.get();
		result.paddingTop = 0;
		result.fontsize = 12;
		result.fontcolor = Color.BLACK;

		return result;
	}

	/**
	 * isWhite switches both the rating icon and the font colour to white, for use on dark
	 * backgrounds.
	 */
	public static UIItemSmall.DataItemSmall Status(String status_icon, String text, Double price, boolean isWhite, String extraText) {

		// Empty text is treated as absent, as in StatusNew.
		if (text != null && text.length() == 0) {
			text = null;
		}

		UIItemSmall.DataItemSmall result = new UIItemSmall.DataItemSmall();

		Bitmap bitmap = StatusIcon.getByFilename(status_icon);

		CharsStyler styler = CharsStyler.create();
		if (bitmap != null) {
			styler.append(
				DrawableUtils.Icon((c, r) -> {
					c.save();
					c.translate(0, RealSizes.intSize4);
					ImageDrawer2.DrawImage(c, StatusIcon.getByFilename(status_icon), r, false);
					c.restore();
				}, RealSizes.intSize18, RealSizes.intSize18)
			);
		}
		if (bitmap != null) {
			styler.append(" ");
		}

		if (text != null) {
			styler.append(text);
			styler.append("  ");
		}

		//Цена
		final Integer ic = isWhite ? R.drawable.ic_ratingicon_white : R.drawable.ic_ratingicon;

		// The rating icon is drawn whenever any of the four inputs is present, even with no price;
		// with all four null the result is a single space. For example, Status(null, null, 5.0)
		// gives the icon, a space, then the formatted price.
		if (bitmap != null || text != null || (price != null) || extraText != null) {
			styler.append(
				DrawableUtils.Icon((c, r) -> {
					c.save();
					c.translate(0, RealSizes.intSize4);
					ImageDrawer2.DrawImage(c, ResourceBitmaps.get(ic), r, false);
					c.restore();
				}, RealSizes.intSize18, RealSizes.intSize18));
		}
		styler.append(" ");

		// A price takes precedence: when both price and extraText are given, extraText is dropped.
		if (price != null) {
			styler.append(FormatHelper.INSTANCE.getPrice(price));
		} else if (extraText != null) {
			styler.append(extraText);
		}

		result.text = styler.get();
		result.paddingTop = 0;
		result.fontsize = 12;
		result.fontcolor = isWhite ? Color.WHITE : Color.BLACK;

		return result;
	}
}
