// Stand-in for sectionedrecyclerviewadapter (SectionParameters), not served by the registry.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** The layouts of a section's rows and of its optional header. */
public class SectionParameters {

    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private int itemResourceId;
        private Integer headerResourceId;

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
