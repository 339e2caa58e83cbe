// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;

    MetadataChangeSet(String title) {
        this.title = title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
