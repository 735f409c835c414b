/*
 * Shows one image full screen, loaded by ImageLoader into a FitImageLayout from the string passed
 * in the intent's CoreStarter.ARGS extra.
 */
package com.session.core.activity;

import android.os.Bundle;

import com.session.core.ui.FitImageLayout;
import com.session.core.utils.CoreStarter;
import com.garraria.image.ImageLoader;

public class ActivityImage extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FitImageLayout frame = new FitImageLayout(this);
		ImageLoader.Load(frame, getIntent().getStringExtra(CoreStarter.ARGS));
		setContentView(frame);
	}
	
}
