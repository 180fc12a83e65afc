package com.tencent.etd.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The view the native engine draws into. The renderer is not rebuilt here: this is a plain
 * SurfaceView that can take focus in touch mode, as AnI2dUIKit.resignKeyboard hands it focus.
 */
public class I2dSurface extends SurfaceView
{
	public I2dSurface(Context _context)
	{
		super(_context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
