package com.tencent.etd.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The start: lays the engine's surface out through AnI2dUIKit and shows it. The native methods
 * are the engine's entry points, in its library.
 */
public class AnI2dActivity extends Activity
{
	public static AnI2dActivity i2dActivity;
	public static I2dTaskThread m_TaskThread;

	static
	{
		System.loadLibrary("i2d");
	}

	public static native void nativeOnKeyboardDone(int _id);
	public static native void nativeOnFocusEditor(int _id, boolean _focus);
	public static native void nativeOnKeyPressed(int _id);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		i2dActivity = this;
		if (m_TaskThread==null)
		{
			m_TaskThread = new I2dTaskThread();
			m_TaskThread.start();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AnI2dUIKit.getInstance().init(this, new I2dSurface(this), dm.widthPixels, dm.heightPixels, R.drawable.splash, R.string.back);
		setContentView(AnI2dUIKit.getInstance().getLayoutView());
	}
}
