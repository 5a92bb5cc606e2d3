package com.bravoria.test.ft.services;

/**
 * An image already saved in the log folder, known by its file name and size.
 */
public class ImageMetadata {
	/**
	 * A bare file name inside the log folder, such as rational_ft_user1.jpg. Width and height are
	 * in pixels.
	 */
	private final String name;
	private final int imageWidth;
	private final int imageHeight;

	public ImageMetadata(String name, int imageWidth, int imageHeight) {
		this.name = name;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public String getName() {
		return name;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/** @return the file name of the image */
	public String toString() {
		return name;
	}
}
