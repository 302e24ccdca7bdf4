/*
 * Describes one storage operation for reporting: the operation code, the database name and
 * version, and the row count and file size before and after. Values are collected in the Builder
 * and copied into the object by the constructor that takes a Builder, after build has validated
 * them. Fields are private and have only getters, so a report cannot change once it is built.
 */
package com.nornera.android.core.data.local.database;

import com.nornera.android.core.util.Validator;

public class StorageOperation {
    /**
     * Operation codes held in operation; DatabaseStorage switches a trim's report to TRIM_ERROR
     * when the trim throws.
     */
    public static final int INSERT = 1;
    public static final int TRIM = 2;
    public static final int DUMP = 3;
    public static final int CLEAN = 4;

    public static final int TRIM_ERROR = 5;

    private int operation;
    private int storageVersion;
    private String storageName;
    private long sizeBefore;
    private long sizeAfter;
    private long entriesBefore;
    private long entriesAfter;

    /**
     * -1 marks a value that was not measured, whereas Builder fields start at Java's defaults of 0
     * and null.
     */
    public StorageOperation() {
        storageVersion = -1;
        sizeBefore = -1;
        sizeAfter = - 1;
        entriesBefore = -1;
        entriesAfter = -1;
    }

    public StorageOperation(Builder builder) {
        this.operation = builder.operation;
        this.storageName = builder.storageName;
        this.storageVersion = builder.storageVersion;
        this.sizeBefore = builder.sizeBefore;
        this.sizeAfter = builder.sizeAfter;
        this.entriesBefore = builder.entriesBefore;
        this.entriesAfter = builder.entriesAfter;
    }

    public int getOperation() { return operation; }

    public String getStorageName() {
        return storageName;
    }
    public int getStorageVersion() { return storageVersion; }
    public long getSizeBefore() { return sizeBefore; }
    public long getSizeAfter() { return sizeAfter; }
    public long getEntriesBefore() { return entriesBefore; }
    public long getEntriesAfter() { return entriesAfter; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StorageOperation storageOperation = (StorageOperation) o;

        if (storageVersion != storageOperation.storageVersion) return false;
        if (sizeBefore != storageOperation.sizeBefore) return false;
        if (sizeAfter != storageOperation.sizeAfter) return false;
        if (entriesBefore != storageOperation.entriesBefore) return false;
        if (entriesAfter != storageOperation.entriesAfter) return false;

        return storageName != null ? storageName.equals(storageOperation.storageName) : storageOperation.storageName == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash; each long is folded to an int by XORing its upper and
        // lower 32 bits.
        int result = storageName != null ? storageName.hashCode() : 0;
        result = 31 * result + operation;
        result = 31 * result + storageVersion;
        result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
        result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
        result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
        result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
        return result;
    }

    /**
     * Each setter returns the builder so calls can be chained, as DatabaseStorage does when it
     * fills in a trim report.
     */
    public static class Builder {
        private int operation;
        private String storageName;
        private int storageVersion;
        private long sizeBefore;
        private long sizeAfter;
        private long entriesBefore;
        private long entriesAfter;

        public Builder setOperation(int operation) {
            this.operation = operation;
            return this;
        }

        public Builder setStorageName(String storageName) {
            this.storageName = storageName;
            return this;
        }

        public Builder setStorageVersion(int storageVersion){
            this.storageVersion = storageVersion;
            return this;
        }

        public Builder setSizeBefore(long sizeBefore){
            this.sizeBefore = sizeBefore;
            return  this;
        }

        public Builder setSizeAfter(long sizeAfter){
            this.sizeAfter = sizeAfter;
            return this;
        }

        public Builder setEntriesBefore(long entriesBefore){
            this.entriesBefore = entriesBefore;
            return this;
        }

        public Builder setEntriesAfter(long entriesAfter){
            this.entriesAfter = entriesAfter;
            return this;
        }

        public StorageOperation build() {
            // Checks through Validator that the name is set and that the version, sizes and counts
            // are not negative; numeric fields that were never set stay 0.
            Validator.notNull(storageName, "Context");
            Validator.isNotNegative(storageVersion, "Storage version");
            Validator.isNotNegative(sizeBefore, "Size before");
            Validator.isNotNegative(sizeAfter, "Size after");
            Validator.isNotNegative(entriesBefore, "Entries before");
            Validator.isNotNegative(entriesAfter, "Entries after");

            return new StorageOperation(this);
        }
    }
}
