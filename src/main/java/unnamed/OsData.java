/*
 * Describes the device OS by its release string, codename and a rooted flag. Release and codename
 * are read from Build.VERSION each time equals, hashCode or toString runs rather than being
 * stored, so isRooted is the only per-instance state.
 */
package unnamed;

import android.os.Build;

public final class OsData {
    
    public final boolean isRooted;
    
    public OsData(boolean isRooted) {
        String def = Build.VERSION.RELEASE;
        String def2 = Build.VERSION.CODENAME;
        // Construction fails through NullErrors.fail when either Build value is null; if fail
        // returns normally, throw null raises a NullPointerException instead.
        if (def == null) {
            NullErrors.fail("Null osRelease");
            throw null;
        }
        if (def2 == null) {
            NullErrors.fail("Null osCodeName");
            throw null;
        }
        this.isRooted = isRooted;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OsData) {
            OsData other = (OsData) obj;
            if ((Build.VERSION.RELEASE.equals(Build.VERSION.RELEASE)) && (Build.VERSION.CODENAME.equals(Build.VERSION.CODENAME))
                    && this.isRooted == other.isRooted) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Each term is xored in and then multiplied by 1000003; 1231 and 1237 are the values
        // Boolean.hashCode gives for true and false.
        return ((((Build.VERSION.RELEASE.hashCode() ^ 1000003) * 1000003) ^ Build.VERSION.CODENAME.hashCode()) * 1000003) ^ (this.isRooted ? 1231 : 1237);
    }
    
    @Override
    public String toString() {
        return "OsData{osRelease=" + Build.VERSION.RELEASE + ", osCodeName=" + Build.VERSION.CODENAME + ", isRooted="
                + this.isRooted + "}";
    }
}
