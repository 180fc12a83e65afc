package com.tencent.etd.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Started for result by AnI2dUIKit.openGallery: hands on to the system's image picker and
 * returns what comes back as its own result.
 */
public class AnI2dGalleryActivity extends Activity
{
	protected Intent systemIntent()
	{
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// recreated from saved state, the system's picker is still open and its result comes here
		if (savedInstanceState == null)
			startActivityForResult(systemIntent(), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setResult(resultCode, data);
		finish();
	}
}
