package talrinia.talrinia.com.talrinia.modelo.server;

import java.io.Serializable;

/**
 * One row of an option list: its name, whether it is required, whether it is selected and the text
 * shown for the selection. Built by the screens, never exchanged with the server.
 */
public class Option implements Serializable {

    public String name;
    public boolean required;
    public boolean selected;
    public String selectedText;

    public Option(String name, boolean required, boolean selected, String selectedText) {
        this.name = name;
        this.required = required;
        this.selected = selected;
        this.selectedText = selectedText;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSelectedText() {
        return selectedText;
    }
}
