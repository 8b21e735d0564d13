/*
 * Immutable value holding three install identifiers. The Crashlytics id is required and the other
 * two may be null. equals, hashCode and toString all treat the two optional fields null-safely, so
 * instances can serve as map keys or be compared after a refresh.
 */
package unnamed;

public final class InstallIds {

    public final String crashlyticsInstallId;
    public final String firebaseInstallationId;
    public final String firebaseAuthenticationToken;

    public InstallIds(String str, String str2, String str3) {
        // Precondition: the first argument must be non-null, otherwise construction fails with
        // "Null crashlyticsInstallId"; the trailing throw null only ends the path for the
        // compiler.
        if (str != null) {
            this.crashlyticsInstallId = str;
            this.firebaseInstallationId = str2;
            this.firebaseAuthenticationToken = str3;
            return;
        }
        ExceptionHelper.throwNullPointer("Null crashlyticsInstallId");
        throw null;
    }

    @Override
    public final boolean equals(Object obj) {
        String str;
        if (obj == this) {
            return true;
        }
        if (obj instanceof InstallIds) {
            InstallIds installIds = (InstallIds) obj;
            // crashlyticsInstallId is never null after construction, so it is compared directly;
            // the two optional fields count as equal when both are null.
            if (this.crashlyticsInstallId.equals(installIds.crashlyticsInstallId) && ((str = this.firebaseInstallationId) != null ? str.equals(installIds.firebaseInstallationId) : installIds.firebaseInstallationId == null)) {
                String str2 = this.firebaseAuthenticationToken;
                String str3 = installIds.firebaseAuthenticationToken;
                return str2 != null ? str2.equals(str3) : str3 == null;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds each field in turn by XOR and multiplies by 1000003, with a null field
        // contributing 0, so objects that are equal under equals() get the same hash.
        int iHashCode = (this.crashlyticsInstallId.hashCode() ^ 1000003) * 1000003;
        String str = this.firebaseInstallationId;
        int iHashCode2 = (iHashCode ^ (str == null ? 0 : str.hashCode())) * 1000003;
        String str2 = this.firebaseAuthenticationToken;
        return iHashCode2 ^ (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallIds{crashlyticsInstallId=");
        sb.append(this.crashlyticsInstallId);
        sb.append(", firebaseInstallationId=");
        sb.append(this.firebaseInstallationId);
        sb.append(", firebaseAuthenticationToken=");
        return StringJoinHelper.appendAll(sb, this.firebaseAuthenticationToken, "}");
    }
}
