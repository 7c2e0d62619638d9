/*
 * Sprite sheet cut into equal tiles numbered row by row from the top-left, loaded from a URL and
 * drawn one tile at a time with anchor support. The image's width and height must be whole
 * multiples of the tile size, or setImage throws IllegalArgumentException.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSheet implements Renderable {

	private Image image;
	private int tilesPerRow;
	private int tilesPerColumn;
	private int tileWidth;
	private int tileHeight;

	public TileSheet(UrlResource url, int iconWidth, int iconHeight) throws IOException {
		if (iconWidth<1 || iconHeight<1)
			throw new IllegalArgumentException("illegal icon size: " + iconWidth + "," + iconHeight);
		this.tileWidth = iconWidth;
		this.tileHeight = iconHeight;
		// The stream is closed even when decoding the image fails.
		java.io.InputStream in = url.openInputStream();
		try {
			setImage(Image.createImage(in));
		} finally {
			in.close();
		}
	}
	
	public void setImage(Image image) {
		this.image = image;
		if (image.getWidth()%tileWidth!=0)
			throw new IllegalArgumentException("Illegal size of image with this tile size");
		if (image.getHeight()%tileHeight!=0)
			throw new IllegalArgumentException("Illegal size of image with this tile size");
		// E.g. a 64x32 image with 16x16 tiles gives 4 tiles per row and 2 rows, so indices 0 to 7.
		tilesPerRow = image.getWidth()/tileWidth;
		tilesPerColumn = image.getHeight()/tileHeight;
	}
	
	@Override
	public void draw(Graphics g, int index, int x, int y) {
		drawAligned(g, index, x, y, 0);
	}

	@Override
	public void drawAligned(Graphics g, int index, int x, int y, int anchor) {
		// Indices out of range draw nothing.
		if (index<0 || index>=tilesPerRow*tilesPerColumn)
			return;
		// E.g. index 5 with 4 tiles per row is column 1, row 1.
		int tile_x = index%tilesPerRow;
		int tile_y = index/tilesPerRow;
		// HCENTER centers horizontally, VCENTER centers vertically
		if ((anchor & Graphics.HCENTER)>0)
			x -= tileWidth>>1;
		else if ((anchor & Graphics.RIGHT)>0)
			x -= tileWidth;
		if ((anchor & Graphics.VCENTER)>0)
			y -= tileHeight>>1;
		else if ((anchor & Graphics.BOTTOM)>0)
			y -= tileHeight;
		if (tile_x<0 || tile_y<0 || tile_x>=tilesPerRow || tile_y>=tilesPerColumn)
			return;
		// Transform 0 and anchor 0 draw the tile unrotated with its top-left corner at the
		// adjusted x and y.
		g.drawRegion(image, tile_x*tileWidth, tile_y*tileHeight, tileWidth, tileHeight,
				0, x, y, 0);
	}

	@Override
	public int getWidth() {
		return tileWidth;
	}
	@Override
	public int getHeight() {
		return tileHeight;
	}
}
