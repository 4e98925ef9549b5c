package com.bh.talon;

/**
 * Mensaje asociado a un componente (una propiedad de una forma, de un
 * objeto persistente, etc). Ver {@link MessageList}.
 */
public class Message {
    private String componentName;
    private String message;

    /**
     * There are no setters, so the name and text are fixed here. MessageList files messages under
     * componentName.
     */
    public Message(String componentName, String message) {
        this.componentName = componentName;
        this.message = message;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getMessage() {
        return message;
    }
}
