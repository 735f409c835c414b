/*
 * Section title item rendered by UIItemTitle; each constructor sets some fields, and the rest keep
 * the defaults below.
 */
package com.session.core.data;

import android.view.View;

import com.session.core.ui.UIItemTitle;
import com.garraria.ArgumentHasher;
import com.garraria.RealSizes;
import com.garraria.updater.ListVisualizer;

@ListVisualizer.RegisteredView(view = UIItemTitle.class)
public class DataItemTitle
{

	public String title;

	public int leftPad = RealSizes.d16;

	public int fontSize = 12;
	/**
	 * Opaque background color in ARGB form; fontcolor defaults to opaque black.
	 */
	public int color = 0xfff5faff;
	public int fontcolor = 0xFF000000;
	public View.OnClickListener editListener;

	public DataItemTitle(String title)
	{
		this.title = title;
	}

	@Override
	public int hashCode()
	{
		// Hashes every display field except editListener, so two titles that differ only in
		// listener hash alike.
		return ArgumentHasher.Get(title, leftPad, fontSize, color, fontcolor);
	}

	public DataItemTitle(String title, int leftPad, int fontSize)
	{
		this.title = title;
		this.leftPad = leftPad;
		this.fontSize = fontSize;
	}

	public DataItemTitle(String title, int leftPad, int fontSize, int color)
	{
		this.title = title;
		this.leftPad = leftPad;
		this.fontSize = fontSize;
		this.color = color;
	}

	public DataItemTitle(String title, int leftPad, int fontSize, int color, int fontcolor)
	{
		this.title = title;
		this.leftPad = leftPad;
		this.fontSize = fontSize;
		this.color = color;
		this.fontcolor = fontcolor;
	}

	/**
	 * Sets only the text color; padding, size and background keep their defaults.
	 */
	public DataItemTitle(String title, int fontcolor)
	{
		this.title = title;
		this.fontcolor = fontcolor;
	}
}
