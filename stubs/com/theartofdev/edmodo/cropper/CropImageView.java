// Stand-in for Android Image Cropper's CropImageView; only its Guidelines options are used.
package com.theartofdev.edmodo.cropper;

/**
 * Not a View here, unlike the library.
 */
public class CropImageView {

    public enum Guidelines {
        ON, OFF, ON_TOUCH
    }
}
