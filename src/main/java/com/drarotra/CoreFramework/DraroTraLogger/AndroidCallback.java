package com.drarotra.CoreFramework.DraroTraLogger;

/**
 * Handed in by the game through Logger.initialize.
 */
public interface AndroidCallback {

	/**
	 * Receives each warning or error as a JSON object with GC_LOG_LEVEL and GC_ERROR_MESSAGE.
	 */
	void native_logic_error_log_callback(String json);
}
