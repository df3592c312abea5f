// Stand-in for sectionedrecyclerviewadapter (SectionParameters), not served by the registry.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** The layouts of a section's rows and of its header. */
public class SectionParameters {

    final int itemResourceId, headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private int itemResourceId, headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
