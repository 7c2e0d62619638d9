package app.ui;

/**
 * Internal class for holding images in image types style.
 */
public class ImageSlot {

    /**
     * The image.
     */
    public Renderable image;

    /**
     * The index.
     */
    public int index = 0;

}
