package com.tencent.etd.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native engine, which is not rebuilt: a Robolectric shadow of AnI2dActivity
 * whose native entry points record each call, in order, for tests to read.
 */
@Implements(AnI2dActivity.class)
public class ShadowAnI2dActivity extends ShadowActivity
{
	public static final List<String> m_Calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void nativeOnKeyboardDone(int _id)
	{
		m_Calls.add("KeyboardDone " + _id);
	}

	@Implementation
	protected static void nativeOnFocusEditor(int _id, boolean _focus)
	{
		m_Calls.add("FocusEditor " + _id + " " + _focus);
	}

	@Implementation
	protected static void nativeOnKeyPressed(int _id)
	{
		m_Calls.add("KeyPressed " + _id);
	}
}
