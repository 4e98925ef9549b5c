package com.bh.talon;

/**
 * Clase que representa una actividad de negocio dentro de cualquier templete
 * web. Puede ser la ejecucion de una action, una pagina web o cualquier otro proceso
 * que genere un cambio de estado en el servidor.
 */
public interface Activity {
}
