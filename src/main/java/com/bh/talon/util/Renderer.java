/*
 * Declares user-level formatting calls that turn numbers, strings and dates into display text,
 * with a primitive and a Number form for each numeric kind.
 */
package com.bh.talon.util;

import java.util.Date;

/**
 * La interfase para definir renderers a nivel de usuario.
 */
public interface Renderer {
    
    String formatDec(double n);
    
    String formatInt(long n);
    
    String formatMoney(double n);
    
    String formatDec(Number n);
    
    String formatInt(Number n);
    
    String formatMoney(Number n);
    
    String formatString(String n);
    
    String formatStringEx(String n);
    
    String formatDatetime(Date n);
    
    String formatDate(Date n);
    
    String formatTime(Date n);
}
