/*
 * Wraps one named widget and gives it a single string value for its form. For an InputField it
 * installs keyboard layouts: those named in the comma-separated language pack, or every layout
 * from the app instance when the pack is null. With a pack, the first language also picks the text
 * orientation. getValue reads the widget by its concrete type, and a size event stretches the
 * widget over the whole view.
 */
package app.ui;

import belvovik.AmuzeshAshpaziV1;

public class FocusableView extends UiComponent{

        private UiComponent widget;
        private String name;

        public FocusableView(UiComponent widget,String name,ContentPage form, String langPack) {
            this.widget = widget;
            this.name=name;
            if (widget instanceof InputField){
            	InputField tf = (InputField)widget;
                if (langPack != null){
                	String[] langs = TextUtils.splitBySeparator(langPack, ",");                    
                    KeyboardLayout keyboard;
                    
                    // Each language code in the pack is looked up in the app instance, so the
                    // field's layouts follow the pack's order.
                    for (int i = 0; i < langs.length; i++) {
                    	keyboard = AmuzeshAshpaziV1.instance.getLayout(langs[i]);
                    	tf.addLayout(keyboard);
                    }
                    
                    // The binding receives the view, its form and the parsed codes, and is added
                    // only when a pack was given.
                    addListener(new FocusBinding(this, form, langs));
                    // Only the first code sets orientation: "en" gives 0, "fa" or "ar" gives 1,
                    // and any other code leaves the field's orientation unchanged.
                    if ("en".equals(langs[0])){
                    	tf.setOrientation(0);                    	
                    }else if ("fa".equals(langs[0]) || "ar".equals(langs[0])) {
                    	tf.setOrientation(1);                    	
                    }                    
                }else{
                	// With no pack, the field gets all layouts the app instance holds, and no
                	// focus binding is added.
                	KeyboardLayout[] keyboards = AmuzeshAshpaziV1.instance.getLayouts();
                	for (int i = 0; i < keyboards.length; i++) {
                    	tf.addLayout(keyboards[i]);
                    }
                }                
            }
            
            // The widget is added as a child for every widget type, not only for input fields.
            addChild(widget);

        }

        /**
         * @return the widget
         */
        public UiComponent getWidget() {
            return widget;
        }
        
        /**
         * The result is null for any widget type not handled here, for a combo with no selection,
         * and for a checkbox in mode 0.
         */
        public String getValue() {
        	
        	String text = null;
            if (widget instanceof InputField) {
                text = ( (InputField) widget).getText();
            }
            else if (widget instanceof NavigationBar) {
                // A navigation bar reports the text of its inner field.
                text = ( (NavigationBar) widget).field.getText();
            }
            else if (widget instanceof ComboBox) {
                if ( ( (ComboBox) widget).getValue() != null) {
                	// The combo's selection is cast to ComboItem, and its value field, not its
                	// label, becomes the result.
                	text = ( (ComboItem) ( (ComboBox) widget).getValue()).value;
                }
            }
            else if (widget instanceof CheckBox) {
                if ( ( (CheckBox) widget).getCheckedMode() == 0) {
                	// mode 0 leaves the value unset
                }
                else if ( ( (CheckBox) widget).isChecked()) {
                	text = "true";
                }
                else {
                	text = "false";
                }
            }
        	
            return text;
        	
        }
        
        public String getName() {
			return name;
		}
        
        @Override
        public int getPreferredHeight(int w) {
            // Height is delegated, so the view is exactly as tall as its widget at that width.
            return widget.getPreferredHeight(w);
        }
        
        @Override
        public void onEvent (int eventType, Object eventParam) {
            // event 8: bounds changed, stretch the wrapped widget over this field
            if (eventType == 8) {
                widget.setBounds(new Point (0, 0), this.getSize());
            }
        }
    
}
