/*
 * UI component that stacks an optional video area above a button-styled navigator link one font
 * line tall. On event 8 it gives the link the bottom line of its inner bounds and the video area
 * the rest. Event 11 moves focus to the link and sets the LINK border, and event 12 sets the
 * LINK:SELECT border.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

/**
 * Link, useful for embedding videos. Link navigator is displayed below videoWidget.
 */
public class MediaLink extends UiComponent {
	
	private UiComponent videoWidget;
	private Navigator link;
	
	/**
	 * @param videoMode if true, a video widget is created to be displayed above the link
	 */
	public MediaLink(UrlResource url, boolean videoMode) {
		if (videoMode) {
			videoWidget = new UiComponent();
			addChild(videoWidget);
		}
		// The video widget is null when videoMode is false and is passed to the navigator as is.
		link = new Navigator(url, videoWidget, AmuzeshAshpaziV1.instance.getCanvas(), true);
		addChild(link);
		link.normalStyle = "BUTTON";
		link.pressedStyle = "BUTTON-DOWN";
		link.applyTheme();
	}
	
	@Override
	public void onEvent(int eventType, Object source) {
		Rectangle ib = getInnerBounds();
		if (eventType==8) {
			link.setBounds(ib.getX(), ib.getY()+ib.getHeight()-getFont().getHeight(), ib.getWidth(), getFont().getHeight());
			if (videoWidget!=null)
				videoWidget.setBounds(ib.getX(), ib.getY(), ib.getWidth(), ib.getHeight()-getFont().getHeight());
		}
		else
			if (eventType==11) {
				link.requestFocus();
				setBorder(getTheme().getBorder("LINK", true));
			}
		else
			if (eventType==12)
				setBorder(getTheme().getBorder("LINK:SELECT", true));
	}
	
	@Override
	public int getPreferredHeight(int width) {
		// In video mode the video area is as tall as the component is wide; e.g. width 120 with a
		// 16-pixel font gives 136.
		return videoWidget!=null? getFont().getHeight() + width : getFont().getHeight();
	}
	
	@Override
	public void setBounds(Rectangle bounds) {
		super.setBounds(bounds);
		// A bounds change also refreshes the link's own layout.
		link.refreshLayout();
	}
	
	public Navigator getLink() {
		return link;
	}
}
