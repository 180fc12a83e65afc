package com.tencent.etd.lib;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Started for result by AnI2dUIKit.openCamera: as AnI2dGalleryActivity, with the system's camera.
 */
public class AnI2dCameraActivity extends AnI2dGalleryActivity
{
	@Override
	protected Intent systemIntent()
	{
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}
}
