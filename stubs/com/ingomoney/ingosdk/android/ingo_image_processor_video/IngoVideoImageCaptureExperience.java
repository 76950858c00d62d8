// Stand-in for the Ingo SDK (check deposit), which no registry serves: see README.
package com.ingomoney.ingosdk.android.ingo_image_processor_video;

/** The check image capture experience handed to the SDK at init. */
public class IngoVideoImageCaptureExperience {
}
