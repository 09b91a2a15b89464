// Stand-in for the retired Dropbox v1 SDK's DropboxAPI: the v1 service is gone, so every call fails as unreachable.
package com.dropbox.client2;

import java.io.InputStream;

import com.dropbox.client2.exception.DropboxException;

public class DropboxAPI<S> {
    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev, Object listener)
            throws DropboxException {
        throw new DropboxException("Dropbox API v1 unreachable: " + path);
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        throw new DropboxException("Dropbox API v1 unreachable: " + path);
    }

    public static class Entry {
        public String rev;
        public String path;
    }
}
