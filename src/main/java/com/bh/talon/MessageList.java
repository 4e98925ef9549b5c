package com.bh.talon;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de mensajes para ser usada dentro de un expecion.
 * Cada mensaje cuenta con un componente que puede ser
 * una propiedad de una forma, de un objeto persistente,
 * etc y un texto el mensaje en si mismo. Asi el usuario
 * final puede ver asociado un pequeño mensaje de error
 * en cada propiedad de su forma.
 */
public class MessageList extends ArrayList {
    public MessageList() {
        super();
    }

    /**
     * Wraps the pair in a Message, so a list filled this way holds only Message elements.
     */
    public void addMessage(String componentName, String message) {
        add(new Message(componentName, message));
    }

    public void addMessage(Message msg) {
        add(msg);
    }

    /**
     * Always returns a new list, which is empty when nothing matches. A null componentName throws
     * NullPointerException as soon as the list holds any message.
     */
    public List getMessage(String componentName) {
        List sub_list = new ArrayList();
        for (int i = 0; i < size(); i++) {
            // The cast assumes every element is a Message. Any other element added through the
            // ArrayList methods throws ClassCastException here.
            Message msg = (Message) get(i);
            // The comparison is made from the argument's side, so a message whose component name
            // is null never matches.
            if (componentName.equals(msg.getComponentName()))
                sub_list.add(msg);
        }
        return sub_list;
    }
}
