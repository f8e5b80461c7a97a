/*
 * MessageManager treats any type name but ACTIONBAR, in any case, as CHAT.
 */
package me.selsarel.upgradeablehoppers.core.language.type;

/**
 * How a message is shown.
 */
public enum MessageType {
   CHAT,
   ACTIONBAR
}
