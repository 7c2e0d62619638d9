package app.ui;

/**
 * Page cursor wrapping one dictionary popup entry, always enabled and selectable and labeled with
 * the entry's title. Asking for the primary or secondary widget scrolls the index list one step
 * forward or back, rebuilds the entry's content and returns it, so each call also moves the list.
 */
class PagerItem implements PageCursor {
	
	private final DictionaryPopupAction.DictionaryPopup item;
	private final IndexList controller;
	private final DictionaryPopupAction group;
	
	PagerItem(DictionaryPopupAction.DictionaryPopup item, DictionaryPopupAction group, IndexList controller) {
		this.item = item;
		this.group = group;
		this.controller = controller;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
	
	@Override
	public UiComponent getPrimaryWidget() {
		controller.scrollBy(1);
		item.buildContent();
		return item.content;
	}
	
	@Override
	public UiComponent getSecondaryWidget() {
		controller.scrollBy(-1);
		item.buildContent();
		return item.content;
	}
	
	@Override
	public String getLabel() {
		return item.title;
	}
}
