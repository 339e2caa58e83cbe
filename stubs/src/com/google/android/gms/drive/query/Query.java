// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive.query;

public class Query {
    public final String title;

    Query(String title) {
        this.title = title;
    }

    public static class Builder {
        private String title;

        public Builder addFilter(Filter filter) {
            title = filter.value;
            return this;
        }

        public Query build() {
            return new Query(title);
        }
    }
}
