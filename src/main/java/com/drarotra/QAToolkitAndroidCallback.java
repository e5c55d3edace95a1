package com.drarotra;

/**
 * Handed in by the game through QAToolkitFileHandler.initialize.
 */
public interface QAToolkitAndroidCallback {

    /**
     * Receives the game's file paths from the QA toolkit, without the /QAToolkit/ prefix.
     */
    void                files_loaded_callback (String[] file_paths);
}
