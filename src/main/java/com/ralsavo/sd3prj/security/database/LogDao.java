package com.ralsavo.sd3prj.security.database;

/**
 * Dao for {@link LogEntry}, the domains that web protection blocked.
 */
public interface LogDao {
    /**
     * One blocked domain (table LogEntry): the category id it was blocked for and the time.
     */
    class LogEntry {
        private int catId;
        private long time;
        private String domain;

        public LogEntry(int catId, long time, String domain) {
            this.catId = catId;
            this.time = time;
            this.domain = domain;
        }

        public int getCatId() {
            return catId;
        }

        public long getTime() {
            return time;
        }

        public String getDomain() {
            return domain;
        }
    }

    /**
     * Add a blocked domain to database.
     *
     * @param entry the block
     */
    void insert(LogEntry entry);
}
