package com.norvalia.callbacks;

import java.io.File;

/** Hands the saved receipt file to the caller. */
public interface FileCallback {

    void onFileReady(File file);
}
