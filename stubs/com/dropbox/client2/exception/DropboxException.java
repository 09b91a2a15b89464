// Stand-in for the retired Dropbox v1 SDK's DropboxException.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
