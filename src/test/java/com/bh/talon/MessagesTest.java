/*
 * Tests that MessageList groups messages by component, that RuntimeVarSupport values are per
 * thread, and that UnauthorizedException carries its code in the message.
 */
package com.bh.talon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bh.talon.util.RuntimeVarSupport;

import java.util.List;

import org.junit.Test;

public class MessagesTest {
    @Test
    public void messageListByComponent() {
        MessageList ml = new MessageList();
        ml.addMessage("login", "Falta el usuario");
        ml.addMessage(new Message("password", "Falta la clave"));
        ml.addMessage("login", "Usuario bloqueado");
        // Both "login" messages come back in insertion order, and the "password" one is left out.
        List l = ml.getMessage("login");
        assertEquals(2, l.size());
        assertEquals("Usuario bloqueado", ((Message) l.get(1)).getMessage());
        // An unknown component gives an empty list, not null.
        assertTrue(ml.getMessage("correo").isEmpty());
    }

    @Test
    public void runtimeVarsArePerThread() throws Exception {
        RuntimeVarSupport.setAttribute("usuario", "ana");
        Object[] other = new Object[1];
        // The one-slot array lets the lambda hand its value back; join makes sure it has been
        // written before the assertion.
        Thread t = new Thread(() -> other[0] = RuntimeVarSupport.getAttribute("usuario"));
        t.start();
        t.join();
        assertNull(other[0]);
        assertEquals("ana", RuntimeVarSupport.getAttribute("usuario"));
    }

    @Test
    public void unauthorizedCarriesCode() {
        // The code "A1" must appear at the end as "[COD:A1]".
        assertTrue(new UnauthorizedException("A1").getMessage().endsWith("[COD:A1]"));
    }
}
