/*
 * Builds a UI page from an HTML-like markup stream by walking parser events and turning each start
 * tag into a widget appended to a TransferFlow. The tags handled are paragraphs, images, rules,
 * links, inputs, selects, marquees, loaded text, iframes and embedded widgets. Attribute values
 * are passed through AmuzeshAshpaziV1 resolve or runAction before use. The fields flow, listener
 * and styleClass hold the state of the page being built, and every add helper writes into them.
 * Nested pages run through runNested, which saves and restores that state so the outer page
 * continues where it left off.
 */
package ir.belvovik.toolkit.parser;

import app.ui.ButtonGroup;
import app.ui.CheckBox;
import app.ui.ComboBox;
import app.ui.ContentPage;
import app.ui.DigitFilter;
import app.ui.Divider;
import app.ui.ExcludeCharFilter;
import app.ui.FocusableView;
import app.ui.InputField;
import app.ui.ImageIcon;
import app.ui.CharFilter;
import app.ui.LanguageProperties;
import app.ui.Log;
import app.ui.NavigationBar;
import app.ui.NonAlphanumericFilter;
import app.ui.ComboItem;
import app.ui.Paintable;
import app.ui.AnimatedIcon;
import app.ui.Parser;
import app.ui.ScrollContainer;
import app.ui.TextLabel;
import app.ui.MarqueeLabel;
import app.ui.TransferFlow;
import app.ui.UiComponent;
import app.ui.UrlParser;
import app.ui.UrlResource;
import app.ui.WidgetActionRunner;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import belvovik.AmuzeshAshpaziV1;

public class HtmlParser extends UrlParser {
	/**
	 * Shared by every link, check box, radio button and combo on the page, so their actions go
	 * through one runner.
	 */
	private WidgetActionRunner listener;
	/**
	 * Recomputed from the class attribute at each start tag and read by addText and addLink when
	 * they create labels.
	 */
	private String styleClass;
	private TransferFlow flow;
	/**
	 * When set, parse appends into this flow instead of creating one, and the shortcuts map
	 * collected by parse is then not attached to any flow.
	 */
	private TransferFlow sharedFlow;

	/**
	 * Reads events until END_DOCUMENT and returns the filled flow, or null if any exception
	 * escapes the loop. params[0] equal to "true" requests the extra button on a new flow, and
	 * params[1] resolving to "true" appends a back link.
	 */
	@Override
	public UiComponent parse(Parser parser, Object[] params) {
		if (parser == null)
			throw new IllegalArgumentException("null input");

		boolean extraButton = params.length > 0
				&& "true".equals(resolveText(params[0]));
		Hashtable shortcuts = new Hashtable();
		if (sharedFlow != null)
			flow = sharedFlow;
		else
			flow = new TransferFlow(extraButton, false, shortcuts);
		listener = new WidgetActionRunner();
		// Radio groups are keyed by group name and live only for this parse, so radios with the
		// same name on different pages never share selection.
		Hashtable checkgroups = new Hashtable();
		boolean leave = false;
		// Holds the combo of an open select, so that option tags can add items to it until the
		// matching end tag.
		FocusableView customCombo = null;
		try {
			while (leave == false)
				switch (parser.next()) {
				case Parser.END_DOCUMENT:
					leave = true;
					break;
				case Parser.END_TAG:
					// The combo is added only when select closes, so it appears after its options
					// are filled; an unclosed select never reaches the page.
					if ("select".equals(parser.getName()) && customCombo != null) {
						addWidget(customCombo, null);
						customCombo = null;
					}
					break;
				case Parser.TEXT:
					break;
				case Parser.START_TAG:
					// Evaluated on every start tag, so a tag without a class resets styleClass to
					// null rather than inheriting the previous one.
					Object style = runAction(parser.getAttribute("", "class"));
					styleClass = style == null ? null : style.toString();
					if ("p".equals(parser.getName())) {
						String visible = parser.getAttribute("", "visible");
						String dir = parser.getAttribute("", "dir");
						// With parse="true" the paragraph text is resolved first; otherwise it is
						// shown literally.
						if ("true".equals(parser.getAttribute("", "parse")))
							addText(
									AmuzeshAshpaziV1.instance.resolve(parser
											.getText()), visible, dir);
						else
							addText(parser.getText(), visible, dir);
					} else if ("img".equals(parser.getName()))
						addImageSlideshow(parser.getAttribute("", "src"),
								parser.getAttribute("", "interval"));
					else if ("hr".equals(parser.getName())) {
						Divider line = new Divider(2);
						String visible = parser.getAttribute("", "visible");
						addWidget(line, visible);
					} else if ("a".equals(parser.getName())) {
						String href = parser.getAttribute("", "href");
						String visible = parser.getAttribute("", "visible");
						// Maps the shortcut key to the link label, but only inside the map handed
						// to a newly created flow.
						String shortcut = parser.getAttribute("", "shortcut");
						TextLabel link = addLink(parser.getText(), href,
								visible);
						if (shortcut != null)
							shortcuts.put(shortcut, link);
					} else if ("input".equals(parser.getName())) {
						String type = parser.getAttribute("", "type");
						String onclick = parser.getAttribute("", "onclick");
						String name = parser.getAttribute("", "name");
						String value = parser.getAttribute("", "value");
						String group = parser.getAttribute("", "group");
						String checked = parser.getAttribute("", "checked");
						String visible = parser.getAttribute("", "visible");
						String inputLayout = parser.getAttribute("", "layout");
						FocusableView widget = null;
						// Password differs from text only through setPassword; both share the
						// filter and orientation logic.
						if ("text".equals(type) || "password".equals(type)) {
							String filter = parser.getAttribute("", "filter");
							String filtermode = parser.getAttribute("",
									"filtermode");
							InputField input = new InputField();
							input
									.setText(value == null ? ""
											: AmuzeshAshpaziV1.instance
													.resolve(value));
							input.setPassword("password".equals(type));
							CharFilter inputFilter = null;
							// Numeric and alphabetic-en modes force orientation 0 regardless of
							// the UI layout; "number-en" passes true to DigitFilter and "number"
							// passes false.
							if ("number".equals(filtermode)
									|| "number-en".equals(filtermode)) {
								inputFilter = new DigitFilter(
										"number-en".equals(filtermode));
								input.setOrientation(0);
							} else if ("alphabetic-en".equals(filtermode)) {
								inputFilter = new NonAlphanumericFilter(this);
								input.setOrientation(0);
							} else {
								if (filter != null)
									inputFilter = new ExcludeCharFilter(this,
											filter);
								// With no recognised filtermode, orientation follows the first
								// result of the "c:layout" action: "fa" and "ar" give 1, "en"
								// gives 0, and any other value keeps the default.
								String layout = (String) AmuzeshAshpaziV1.instance
										.runAction("c:layout")[0];
								if ("fa".equals(layout))
									input.setOrientation(1);
								else if ("ar".equals(layout))
									input.setOrientation(1);
								else if ("en".equals(layout))
									input.setOrientation(0);
							}
							if (inputFilter != null)
								input.setFilter(inputFilter);
							widget = new FocusableView(input, name, flow,
									inputLayout);
							// When the flow enables a keyboard, space buttons are turned on and
							// the flow is invalidated so the layout is redone.
							if (flow.enableKeyboard()) {
								flow.setSpaceButtons(true);
								flow.invalidate();
							}
						} else if ("checkbox".equals(type)
								|| "radio".equals(type)) {
							// Check boxes and radios without a group share "default", but only
							// radios are added to the ButtonGroup, so check boxes stay
							// independent.
							if (group == null)
								group = "default";
							ButtonGroup buttonGroup = (ButtonGroup) checkgroups
									.get(group);
							if (buttonGroup == null) {
								buttonGroup = new ButtonGroup();
								checkgroups.put(group, buttonGroup);
							}
							// 2 = radio button, 1 = check box
							CheckBox button = new CheckBox(value,
									"radio".equals(type) ? 2 : 1);
							// The checked attribute is run as an action, and the box starts
							// checked only if the first result equals "true".
							button
									.setChecked(checked != null
											&& "true"
													.equals(AmuzeshAshpaziV1.instance
															.runAction(checked)[0]));
							button.addListener(listener);
							if (onclick != null)
								button.setUserData(onclick);
							if ("radio".equals(type))
								buttonGroup.add(button);
							widget = new FocusableView(button, name, flow,
									inputLayout);
						} else if ("number".equals(type)) {
							NavigationBar numberInput = new NavigationBar();
							String min = parser.getAttribute("", "min");
							// Missing min and max default to 0 and 100; a non-numeric value throws
							// out of the loop and makes parse return null.
							if (min == null)
								numberInput.setStartIndex(0);
							else
								numberInput.setStartIndex(Integer
										.parseInt(min));
							String max = parser.getAttribute("", "max");
							if (max == null)
								numberInput.setEndIndex(100);
							else
								numberInput.setEndIndex(Integer.parseInt(max));
							widget = new FocusableView(numberInput, name, flow,
									inputLayout);
						}
						if (widget != null)
							addWidget(widget, visible);
					} else if ("select".equals(parser.getName())) {
						ComboBox combo = new ComboBox();
						// Created with a null flow, unlike the input widgets, which receive the
						// page flow.
						customCombo = new FocusableView(combo, parser
								.getAttribute("", "name"), null, null);
						combo.addListener(listener);
						String onchange = parser.getAttribute("", "onchange");
						if (onchange != null)
							combo.setUserData(onchange);
					} else if ("option".equals(parser.getName())) {
						// An option outside a select is ignored.
						if (customCombo != null) {
							String selectedString = parser.getAttribute("",
									"selected");
							String value = parser.getAttribute("", "value");
							ComboItem item = new ComboItem(parser.getText(),
									value);
							boolean selected = selectedString != null
									&& "true"
											.equals(AmuzeshAshpaziV1.instance
													.runAction(selectedString)[0]);
							if (item != null) {
								ComboBox comboWidget = (ComboBox) customCombo
										.getWidget();
								comboWidget.addItem(item);
								// The new item is last, so size() - 1 is its index; with several
								// selected options, the last one wins.
								if (selected)
									comboWidget.selectIndex(comboWidget.size() - 1);
							}
						}
					} else if ("marque".equals(parser.getName())) {
						MarqueeLabel marquee = new MarqueeLabel(
								parser.getText());
						String visible = parser.getAttribute("", "visible");
						addWidget(marquee, visible);
					} else if ("text".equals(parser.getName()))
						try {
							String dir = parser.getAttribute("", "dir");
							// The src file is fetched and decoded as UTF-8; failures are only
							// logged and skip this tag.
							byte[] data = new UrlResource(resolveText(parser
									.getAttribute("", "src"))).getData();
							String s = new String(data, "UTF-8");
							addText(s, parser.getAttribute("", "visible"), dir);
						} catch (Exception ex) {
							Log.error("HtmlParser", null, ex);
						}
					else if ("iframe".equals(parser.getName())) {
						String src = parser.getAttribute("", "src");
						if (src != null)
							try {
								// Children of a returned flow are moved into this page by
								// repeatedly taking child 0, size times; a single component is
								// added as is. Errors here are only logged.
								Object target = runNested(src);
								if (target != null) {
									if (target instanceof TransferFlow) {
										TransferFlow frameFlow = (TransferFlow) target;
										int size = frameFlow.getContent()
												.getChildCount();
										for (int i = 0; i < size; i++)
											addWidget(frameFlow.getContent()
													.getChild(0), null);
									} else if (target instanceof UiComponent)
										addWidget((UiComponent) target, null);
								}
							} catch (Exception ex) {
								Log.error("HtmlParser", null, ex);
							}
					} else if ("widget".equals(parser.getName())) {
						String src = parser.getAttribute("", "src");
						if (src == null)
							src = parser.getAttribute("", "command");
						if (src != null) {
							// Unlike iframe, exceptions here are not caught locally, so a failing
							// widget aborts the whole parse.
							Object target = runNested(src);
							if (target != null)
								if (target instanceof TransferFlow) {
									ScrollContainer subFlow = (ScrollContainer) ((TransferFlow) target)
											.getContent();
									for (int i = subFlow
											.getChildCount(); i > 0; i--)
										addWidget(subFlow.getChild(0), null);
								} else if (target instanceof UiComponent)
									addWidget((UiComponent) target, null);
						}
					}
					break;
				}
		} catch (Exception ex) {
			// Any failure discards the partly built page, and the caller receives null.
			Log.error("HtmlParser", "Error in HTML", ex);
			return null;
		}
		if (params.length > 1
				&& "true"
						.equals(AmuzeshAshpaziV1.instance.resolve(params[1]))) {
			// The back link gets class "back" and href "c:back"; it is added after all parsed
			// content, so it is always last.
			styleClass = "back";
			addLink(LanguageProperties.getInstance().translate("back"),
					"c:back", null);
		}
		return flow;
	}

	/**
	 * Runs the address of an embedded page. Its parse, if it is an HTML page too, goes through this
	 * parser: the page being built keeps its flow and listener.
	 */
	private Object runNested(String src) throws Exception {
		TransferFlow page = flow;
		WidgetActionRunner pageListener = listener;
		try {
			return AmuzeshAshpaziV1.instance.runActions(src, false)[0];
		} finally {
			// Restored in finally so that a failing nested run still leaves this page's flow and
			// listener in place.
			flow = page;
			listener = pageListener;
		}
	}

	/**
	 * Null text adds nothing; visibility and direction are resolved only when given.
	 */
	private void addText(String text, Object visible, Object dir) {
		if (text != null) {
			UiComponent widget = flow.addText(text, styleClass);
			if (visible != null) {
				String v = AmuzeshAshpaziV1.instance.resolve(visible);
				// Only a resolved value of exactly "false" hides the label; any other result,
				// including null, shows it.
				widget.setVisible(!"false".equals(v));
			}
			if (dir != null) {
				String v = AmuzeshAshpaziV1.instance.resolve(dir);
				// 1 = right to left, 0 = left to right
				if ("rtl".equals(v))
					widget.setOrientation(1);
				else if ("ltr".equals(v))
					widget.setOrientation(0);
			}
		}
	}

	private TextLabel addLink(String text, String href, Object visible) {
		TextLabel widget = flow.addItem(text, styleClass);
		widget.addListener(listener);
		widget.setUserData(href);
		if (visible != null) {
			// Unlike addText and addWidget, the visible value is wrapped in braces before
			// resolving.
			String v = AmuzeshAshpaziV1.instance.resolve("{" + visible + "}");
			widget.setVisible(!"false".equals(v));
		}
		return widget;
	}

	/**
	 * Appends to the content of the current flow, so a call made during a nested parse targets
	 * whatever flow is current then.
	 */
	private void addWidget(UiComponent widget, Object visible) {
		flow.getContent().addChild(widget);
		if (visible != null) {
			String v = AmuzeshAshpaziV1.instance.resolve(visible);
			widget.setVisible(!"false".equals(v));
		}
	}

	/**
	 * Splits src on ';' and loads each part as an image; a part that fails is logged and skipped.
	 * For "a.png;b.png", two frames result, or one if b.png fails, or zero if both fail.
	 */
	private void addImageSlideshow(String src, String interval) {
		String[] parts = AmuzeshAshpaziV1.instance.split(resolveText(src),
				';');
		Vector images = new Vector();
		for (int i = 0; i < parts.length; i++) {
			InputStream stream = null;
			try {
				UrlResource resource = new UrlResource(resolveText(parts[i]));
				stream = resource.openInputStream();
				if (stream != null) {
					Image image = Image.createImage(stream);
					Paintable icon = new ImageIcon(image);
					images.addElement(icon);
				} else
					Log.error("HtmlParser", "Image not found", null);
			} catch (Exception ex) {
				Log.error("HtmlParser", "Error load image: " + src, ex);
			} finally {
				if (stream != null)
					try {
						stream.close();
					} catch (Exception ex2) {
					}
			}
		}
		// Defaults to 1000 and keeps that value when interval is not an integer; with interval
		// "500" the frames switch at 500.
		int effectRate = 1000;
		if (interval != null)
			try {
				effectRate = Integer.parseInt(interval);
			} catch (Exception ex) {
				Log.error("HtmlParser", null, ex);
			}
		Paintable[] array = new Paintable[images.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = (Paintable) images.elementAt(i);
		AnimatedIcon slideshow = new AnimatedIcon(array, effectRate);
		addWidget(slideshow, null);
	}
}
