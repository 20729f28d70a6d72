package com.theartofdev.edmodo.cropper;

/**
 * Stand-in: the image cropper library's output size option (its short name); c scales the
 * output down to fit inside the asked size.
 */
public enum y {
	c
}
