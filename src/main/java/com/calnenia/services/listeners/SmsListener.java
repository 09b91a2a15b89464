/*
 * Callback that hands its implementer one boolean SMS-related result.
 */
package com.calnenia.services.listeners;

public interface SmsListener {

   void listenSmsResult(boolean result);

}
