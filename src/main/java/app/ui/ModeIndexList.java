/*
 * Mode 1 forces right-to-left, mode 0 left-to-right, and any other mode inherits the default.
 */
package app.ui;

class ModeIndexList extends IndexList {

	private final int mode;

	ModeIndexList(UrlResource url, String encoding, int mode) {
		super(url, encoding);
		this.mode = mode;
	}

	@Override
	public boolean isRightToLeft() {
		return mode == 1 ? true : mode == 0 ? false : super.isRightToLeft();
	}


}
